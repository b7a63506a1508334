/*
 * Rewrites a detector output file into lines of its first two columns plus a comma-separated term
 * list that contains the event term from the third column. It keeps only lists of more than four
 * comma-separated terms. Lines without exactly four tab fields, or with an empty bracketed list,
 * are skipped.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.bicod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public final class ResultCleaner {

	public static void main(String[] args) {
		try {
			new ResultCleaner();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ResultCleaner() throws Exception {
		File check=new File("/Users/researcher/Desktop/results/ds0/SHIFTY_day0_30.txt");
		BufferedWriter bw=new BufferedWriter(new FileWriter(new File("/Users/researcher/Desktop/results/ds0/SHIFTY_30_ds0_c.txt")));

		BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(check)));
		String line;

		while ((line=in.readLine())!=null) {
			String[] items=line.split("\t");
			if (items.length!=4) continue;
			String event=items[2];
			String ttmp=items[3].replace("[","").replace("]","");
			if (ttmp.isEmpty()) continue;
			
			// Swapping the event for $ and back leaves the list unchanged when it already contains
			// the event.
			ttmp=ttmp.replace(event, "$");
			if (ttmp.contains("$")) ttmp=ttmp.replace("$", event);
			else {
				// Otherwise the event goes first and the last term is dropped, so event x with
				// list "a, b, c" gives "x, a, b".
				ttmp=event+", "+ttmp;	
				ttmp=ttmp.substring(0,ttmp.lastIndexOf(","));
			}
			
			// More than four comma-separated pieces means at least five terms.
			if (ttmp.split(",").length>4) bw.write(items[0]+"\t"+items[1]+"\t"+ttmp+"\n");
		}

		bw.close();
		in.close();
	}


}
