/*
 * Copies lines of a fixed input file to a clean file, keeping only lines whose third tab-separated
 * column has at least five space-separated terms. DEDREvaluation reads the result. Every input
 * line needs at least three columns.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.bicod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public final class ResultCleaner5Terms {

	public static void main(String[] args) {
		try {
			new ResultCleaner5Terms();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ResultCleaner5Terms() throws Exception {
		File check=new File("/Users/researcher/Desktop/ENB/ds2/ENB_ds2.txt");
		BufferedWriter bw=new BufferedWriter(new FileWriter("/Users/researcher/Desktop/ENB/ds2/ENB_ds2_clean.txt"));

		BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(check)));
		String line;

		while ((line=in.readLine())!=null) {
			String[] items=line.split("\t");
			String eventTerms=items[2];
			
			// Terms are counted by spaces only, so "a b c d e" passes while "a,b,c,d,e" counts as
			// one term.
			if (eventTerms.split(" ").length>=5) {
				bw.write(line+"\n");
			}
		}

		bw.close();
		in.close();
	}


}
