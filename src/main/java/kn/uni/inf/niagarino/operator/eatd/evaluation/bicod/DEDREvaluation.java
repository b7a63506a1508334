/*
 * Removes near-duplicate topics from a tab-separated topic file, once for each threshold from 1 to
 * 5, and writes the surviving topics' keywords to one output file per threshold. readTopics builds
 * a Topic from the last column of each line, keeping its first noKeywords tokens. The constructor
 * then compares every pair and marks the later topic whenever compareTopics reaches the threshold.
 * Unmarked topics are written out, and the marked count and ratio go to standard output with a
 * comma as decimal separator.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.bicod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

import uk.ac.shef.wit.simmetrics.similaritymetrics.AbstractStringMetric;
import uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein;

public final class DEDREvaluation {
	private AbstractStringMetric metric=new Levenshtein();
	/**
	 * A term pair counts only at a score of 1.0, which for Levenshtein similarity means equal
	 * strings.
	 */
	private double minSimilarityScorePerTermPair=1.0;
	private double minSimilarityScorePerTopics=0;
	private int noKeywords=5;
	
	public static void main(String[] args) {
		try {
			for (int i=1;i<=5;i++) new DEDREvaluation("/Users/researcher/Desktop/ENB/ds2/ENB_ds2_clean.txt","/Users/researcher/Desktop/ENB/ds2/ENB_ds2_c"+i+".txt",i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DEDREvaluation(String input, String outputf, int ms) throws Exception {
		minSimilarityScorePerTopics=ms;
		
		BufferedWriter output=new BufferedWriter(new FileWriter(new File(outputf)));
		ArrayList<Topic> topics=readTopics(input);
		
		int[] hits=new int[topics.size()];
		Arrays.fill(hits,0);
		
		for (int i=0;i<topics.size();i++) {
			for (int j=i+1;j<topics.size();j++) {
				double cv=compareTopics(topics.get(i),topics.get(j));
				// Only the later index j is marked, so the first topic of a similar group is kept.
				// For example, with threshold 3, if topics 0 and 4 share three keywords, topic 4
				// is dropped and topic 0 stays unless an earlier topic matches it.
				if (cv>=minSimilarityScorePerTopics) hits[j]=1;
			}
		}
		
		int ones=0;
		for (int i=0;i<hits.length;i++) {
			int entry=hits[i];
			if (entry>0) ones++;
			else output.write("0\t0\t"+topics.get(i).keywords.replace(" ",",")+"\n");
		}
		
		// Prints the share of dropped topics, so 12 of 48 prints 0,25.
		System.out.println(input+"\t"+topics.size()+"\t"+ones+"\t"+String.valueOf(ones/Double.valueOf(topics.size())).replace(".", ","));
		
		output.close();
	}
	
	// counts the keywords of the first topic that have a matching keyword in the second topic
	private double compareTopics(final Topic gttopic, final Topic atopic) {
		double hits=0;

		for (String s:gttopic.sortedKeywords) {
			for (String s1:atopic.sortedKeywords) {	
				double score=metric.getSimilarity(s,s1);
				if (score>=minSimilarityScorePerTermPair) {
					hits++;
					// The break counts each keyword of the first topic at most once, so the result
					// lies between 0 and the size of its keyword set.
					break;
				}
			}			
		}
		
		return hits;
	}
	
	private ArrayList<Topic> readTopics(String file) throws Exception {
		ArrayList<Topic> topics=new ArrayList<Topic>();
		
		FileReader input = new FileReader(file);
		BufferedReader br = new BufferedReader(input);
		String line;
		while ((line=br.readLine())!=null) {
			String[] items=line.split("\t");
			
			Topic t=new Topic(items);
			topics.add(t);
		}
		br.close();
		input.close();
		
		return topics;
	}
	
	private final class Topic {
		private SortedSet<String> sortedKeywords;
		private String keywords;

		private Topic(final String[] items) {
			// Commas with or without a following space become single spaces, so "A, B,C" yields
			// the tokens a, b and c.
			keywords=items[items.length-1].toLowerCase().replace(", ", " ").replace(",", " ");
			sortedKeywords=new TreeSet<String>(); 
			String[] toks=keywords.split(" ");
			keywords="";
			// Needs at least noKeywords tokens. ResultCleaner5Terms writes this input, keeping
			// only lines whose third column has five or more space-separated terms. Repeated
			// tokens shrink the sorted set but stay in keywords.
			for (int i=0;i<noKeywords;i++) {
				sortedKeywords.add(toks[i]);
				keywords+=toks[i]+" ";
			}
			// Strips the trailing space left by the loop.
			keywords=keywords.substring(0,keywords.length()-1);
		}
	}
}
