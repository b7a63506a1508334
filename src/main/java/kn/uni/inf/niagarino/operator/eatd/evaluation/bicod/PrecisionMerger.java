/*
 * Joins two line-aligned result files by appending the fourth column of each line of the second
 * file to the matching line of the first, and writes the merged file. The first file sets the
 * number of output lines. When the second file runs out, or one of its lines has fewer than four
 * fields, 0 is appended instead.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.bicod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public final class PrecisionMerger {

	public static void main(String[] args) {
		try {
			new PrecisionMerger();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private PrecisionMerger() throws Exception {
		BufferedReader in1=new BufferedReader(new InputStreamReader(new FileInputStream("/Users/researcher/Desktop/ENB/ds2/ENB_ds2_c3_google.txt")));
		BufferedReader in2=new BufferedReader(new InputStreamReader(new FileInputStream("/Users/researcher/Desktop/ENB/ds2/ENB_ds2_c3_nytimes.txt")));
		BufferedWriter out=new BufferedWriter(new FileWriter(new File("/Users/researcher/Desktop/ENB/ds2/ENB_ds2_c3_final.txt")));

		
		String line;
		
		while ((line=in1.readLine())!=null) {
			String line2=in2.readLine();
			// A missing line becomes empty, which splits into a single empty field and so falls to
			// the 0 default below.
			line2=line2==null?"":line2;
			String[] items=line2.split("\t");
			
			// The fourth field of the second file (the hit count) is appended as a new last column
			// of the first file's line.
			String nyhits=items.length<4?"0":items[3];

			
			out.write(line+"\t"+nyhits+"\n");
		}
		
		in1.close();in2.close();out.close();
	}

}
