/*
 * Compares two topic lists read from tab-separated files and prints two overlap percentages. Each
 * file line holds comma-separated keywords and an integer hit count. readTopics turns every line
 * into a Topic, checkTopicLists takes the shorter list as the reference and asks compareTopics
 * whether each reference topic has a counterpart in the other list, and goodNum formats the
 * results. A topic matches when enough of its keywords find a similar term in the other topic, by
 * Levenshtein similarity.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.caise;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

import uk.ac.shef.wit.simmetrics.similaritymetrics.AbstractStringMetric;
import uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein;

public final class BloombergAndCEDREvaluation {

	// tuning parameters
	private AbstractStringMetric metric = new Levenshtein();
	/**
	 * Similarity scores run from 0 to 1; the first bound applies to one keyword pair, the second
	 * to the share of a topic's keywords that found a partner.
	 */
	private double minSimilarityScorePerTermPair = 0.8, minSimilarityScorePerTopics = 0.5;
	
	// paths
	private String input1 = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/WATIS_2014_09_01_85_5_5_google.txt";
	private String input2 = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/WATIS_2014_10_01_85_5_5_google.txt";
	
	
	
	// ********************************************************************* //
	
	
	
	public static void main(String[] args) {
		try {
			new BloombergAndCEDREvaluation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private BloombergAndCEDREvaluation() throws Exception {
		
		ArrayList<Topic> topics1 = readTopics(input1);
		ArrayList<Topic> topics2 = readTopics(input2);
		
		checkTopicLists("78", topics1, topics2);
	}
	
	
	
	private void checkTopicLists(String type, ArrayList<Topic> topics1, ArrayList<Topic> topics2)  {
		
		ArrayList<Topic> gtTopics = topics1, chTopics = topics2;
		// The shorter list becomes the reference; on equal sizes the first list stays the
		// reference.
		if(topics1.size() > topics2.size()) {
			gtTopics = topics2;
			chTopics = topics1;
		}
		
		int ahits = 0;
		for(Topic t : gtTopics) 
			if(t.isHit()) ahits++;
		
		int bhits = 0;
		for(Topic t : chTopics) 
			if(t.isHit()) bhits++;
		
		// Topic does not override equals or hashCode, so the set holds each reference topic object
		// at most once, and the break stops at its first counterpart.
		HashSet<Topic> hhits = new HashSet<Topic>();
		for(int i = 0; i < gtTopics.size(); i++) {
			
			for(int j = 0; j < chTopics.size(); j++) {
				
				double cv = compareTopics(gtTopics.get(i)	, chTopics.get(j));
				if(cv >= minSimilarityScorePerTopics) {
					hhits.add(gtTopics.get(i));
					break;
				}
			}
		}
		
		int hits = 0;
		for(Topic t : hhits) 
			if(t.isHit()) hits++;
		
		// First line: matched reference topics flagged as hits over the hit flags of both lists;
		// second: matched topics over all topics of both lists. For example, 3 matched hits
		// against 4 plus 4 flags prints 37,5.
		System.out.println(goodNum(hits, ahits+bhits));
		System.out.println(goodNum(hhits.size(), chTopics.size()+gtTopics.size()));
		
		return;
	}
	
	
	private final class Topic {
		
		private SortedSet<String> sortedKeywords;
		private String keywords;
		private boolean hit;

		private Topic(String[] items) {
			// Commas with or without a following space become single spaces, so "Apple,
			// iPhone,Watch" yields apple, iphone and watch; a line without a tab or with a
			// non-integer second field throws.
			this.keywords = items[0].toLowerCase().replace(", ", " ").replace(",", " ");
			this.hit = Integer.valueOf(items[1]) > 0;
			
			this.sortedKeywords = new TreeSet<String>();
			for(String t: keywords.split(" "))
				this.sortedKeywords.add(t);
		}

		public boolean isHit() {
			return hit;
		}
	}
	
	private String goodNum(int top, int bottom) {
		
		// Percentage with a comma as decimal mark, cut to five characters: goodNum(1, 3) turns
		// 33.333... into 33,33.
		String res = String.valueOf(top/Double.valueOf(bottom)*100).replace(".",",");
		
		return res.substring(0, Math.min(5,res.length()));
	}
	
	
	private double compareTopics(Topic gttopic, Topic atopic) {
		
		double hits = 0;
		for(String s: gttopic.sortedKeywords) {
			
			for(String s1: atopic.sortedKeywords) {
				
				double score = metric.getSimilarity(s, s1);
				
				if(score >= minSimilarityScorePerTermPair) {
					hits++;
					break;
				}
			}
		}
		
		// The score is relative to the first topic's keywords only, so it is not symmetric: with
		// one of two reference keywords matched it is 1/2 = 0.5, which just meets
		// minSimilarityScorePerTopics.
		return hits/gttopic.sortedKeywords.size();
	}
	
	
	private ArrayList<Topic> readTopics(String file) throws Exception {
		
		ArrayList<Topic> topics = new ArrayList<Topic>();
		
		FileReader input = new FileReader(file);
		BufferedReader br = new BufferedReader(input);
		
		String line;
		while((line = br.readLine()) != null) {
			
			String[] items = line.split("\t");
			
			Topic t = new Topic(items);
			topics.add(t);			
		}
		
		br.close();
		input.close();
		
		return topics;
	}
}
