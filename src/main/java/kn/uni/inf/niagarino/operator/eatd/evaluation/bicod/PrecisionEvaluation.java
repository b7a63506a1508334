/*
 * Scores each file in a fixed folder whose name ends in final.txt by summing, over its lines, half
 * the fourth column plus half the fifth. It prints the file name and the sum with a comma as
 * decimal separator.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.bicod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class PrecisionEvaluation {

	public static void main(String[] args) {
		try {
			new PrecisionEvaluation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private PrecisionEvaluation() throws Exception {
		String folder="/Users/researcher/Desktop/ENB/ds2/";
		File folderf=new File(folder);
		for (String f:folderf.list()) {
			if (f.endsWith("final.txt")) {
				File file=new File(folder+f);
				BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line;
				
				double end=0;
				
				while ((line=in.readLine())!=null) {
					String[] items=line.split("\t");
					
					int ghits=Integer.valueOf(items[3]);
					// A line without a fifth column counts 0 there, so fields 10 and 4 add 7.0,
					// and 10 alone adds 5.0.
					int nyhits=items.length<5?0:Integer.valueOf(items[4]);
					end=0.5*ghits+0.5*nyhits+end;
				}
				
				System.out.println(f+"\t"+String.valueOf(end).replace(".", ","));
				in.close();
			}
		}
	}

}
