/*
 * Averages, for every ordered pair of five result files, the share of hit-flagged reference topics
 * that find a counterpart in the other file. For each pair the constructor reads both files once
 * for each of four values substituted into the '#' placeholder. Each checkTopicLists call adds one
 * ratio into the shared field total, and after the four values the average is printed and total
 * reset. Topic parsing and keyword matching use the same thresholds, 0.8 per keyword pair and 0.5
 * per topic.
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

public final class CEDREvaluation {

	// tuning parameters
	private AbstractStringMetric metric = new Levenshtein();
	private double minSimilarityScorePerTermPair = 0.8, minSimilarityScorePerTopics = 0.5;
	
	// paths
	private String edcow = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/EDCOW_2014_#_01_10_32_google.txt";
	private String lda = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/LDA_2014_#_01_500_google.txt";
	private String shifty = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/SHIFTY_2014_#_01_36_google.txt";
	private String topn = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/TOPN_2014_#_01_16_google.txt";
	private String watis = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/WATIS_2014_#_01_85_5_5_google.txt"; 
	
	/**
	 * Holds the running sum for the current pair only; it must be reset after each print, or sums
	 * leak into the next pair's average.
	 */
	private double total = 0;
	
	
	// ********************************************************************* //
	
	
	
	public static void main(String[] args) {
		try {
			new CEDREvaluation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private CEDREvaluation() throws Exception {
		
		// The divisor 4 in the printed average matches these four entries, so both must change
		// together.
		String[] types = {"07", "08", "09", "10"};
		String[] technique = {topn, lda, shifty, edcow, watis};
		// Labels are looked up through the counters one and two, so this array must keep the order
		// of technique.
		String[] technique2 = {"topn", "lda", "shifty", "edcow", "watis"};
		int one = 0, two;

		for(String tech: technique) {
			two = 0;
			for(String tech2: technique) {
				
				for(String t: types) {
		
					// '#' is replaced by each entry of types.
					ArrayList<Topic> topics1 = readTopics(tech.replace("#", t));
					ArrayList<Topic> topics2 = readTopics(tech2.replace("#", t));
					checkTopicLists(t, topics1, topics2);
				}
				
				// For example, ratios 1.0, 0.5, 0.75 and 0.75 over the four values print 0.75.
				System.out.println(technique2[one]+" : "+technique2[two]+"\t"+String.valueOf(total/4));
				total = 0.0;
				two++;
			}
			one++;
		}
	}
	
	

	private void checkTopicLists(String type, ArrayList<Topic> topics1, ArrayList<Topic> topics2)  {
		
		ArrayList<Topic> gtTopics = topics1, chTopics = topics2;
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
		
		// hits counts a subset of the reference list's flagged topics, so the ratio lies between 0
		// and 1. For example, 3 of 4 flagged topics matched adds 0.75. With no flagged reference
		// topic it is 0/0, and total becomes NaN for that pair.
		total += (double)hits/ahits;
		return;
	}
	
	
	private final class Topic {
		
		private SortedSet<String> sortedKeywords;
		private String keywords;
		private boolean hit;

		private Topic(String[] items) {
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
		
		// Percentage with a comma as decimal mark, cut to five characters: 1 of 3 gives 33,33.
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
		
		// Share of the first topic's keywords with a partner scoring at least 0.8; the inner break
		// keeps a keyword from counting twice.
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
