/*
 * Prints a tab-separated table comparing five result files pairwise. For each ordered pair of
 * distinct files it averages, over four values substituted for '#', the share of all topic pairs
 * across the two lists that match, scaled to percent. Both thresholds are 1.0: a keyword pair
 * counts only with similarity 1, and a topic pair only when every reference keyword has such a
 * partner. Pairs of a file with itself get a fixed placeholder row instead of a computed value.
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

public final class PlotCEDREvaluation {

	// tuning parameters
	private AbstractStringMetric metric = new Levenshtein();
	private double minSimilarityScorePerTermPair = 1.0, minSimilarityScorePerTopics = 1.0;
	
	// paths
	private String edcow = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/EDCOW_2014_#_01_10_32_google.txt";
	private String lda = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/LDA_2014_#_01_500_google.txt";
	private String shifty = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/SHIFTY_2014_#_01_36_google.txt";
	private String topn = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/TOPN_2014_#_01_16_google.txt";
	private String watis = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/WATIS_2014_#_01_85_5_5_google.txt";
	
	
	// ********************************************************************* //
	
	
	
	public static void main(String[] args) {
		try {
			new PlotCEDREvaluation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private PlotCEDREvaluation() throws Exception {
		
		String[] technique = {topn, lda, shifty, edcow, watis};
		String[] types = {"07", "08", "09", "10"};
		
		
		// print column headers
		System.out.print("Type");
		for(String tech: technique) {
			
			// The column label is the file name up to its first underscore, such as TOPN.
			String sub1 = tech.substring(tech.lastIndexOf("/")+1);
			
			System.out.print("\t"+sub1.substring(0, sub1.indexOf("_")));
		}
		System.out.println();
		
		for(String tech: technique) {
			
			for(String tech2: technique) {
				
				String sub1 = tech.substring(tech.lastIndexOf("/")+1);
				String sub2 = tech2.substring(tech.lastIndexOf("/")+1);
				System.out.print(sub1.substring(0, sub1.indexOf("_"))+":"+
									sub2.substring(0, sub2.indexOf("_"))+"\t");
				
				// Pairs are ordered, so A:B and B:A are both computed, each time with the shorter
				// list as the reference.
				if(!tech.equals(tech2)) {
				
					double total = 0f;
					for(String t: types) {
						
						ArrayList<Topic> topics1 = readTopics(tech.replace("#", t));
						ArrayList<Topic> topics2 = readTopics(tech2.replace("#", t));
						total += checkTopicLists(t, topics1, topics2);
					}
					// The four fractions are summed, divided by four and scaled: 0.1, 0.2, 0.0 and
					// 0.1 average to 10 percent.
					System.out.print(total/4*100);
					System.out.println();
				}
				else System.out.println("0,0\t0,0\t0,0\t0,0");
			}
		}		
	}
	
	
	/**
	 * Counts every reference-by-other topic pair rather than per-topic matches: 2 reference topics
	 * against 3 others make 6 comparisons, and one full match returns 1/6, about 0.167. Two empty
	 * lists give 0/0, which is NaN.
	 */
	private double checkTopicLists(String type, ArrayList<Topic> topics1, 
			ArrayList<Topic> topics2)  {
		
		ArrayList<Topic> gtTopics = topics1, chTopics = topics2;
		if(topics1.size() > topics2.size()) {
			gtTopics = topics2;
			chTopics = topics1;
		}

		HashSet<Topic> hhits = new HashSet<Topic>();
		int comparissons = 0, hits = 0;
		for(int i = 0; i < gtTopics.size(); i++) {
			
			for(int j = 0; j < chTopics.size(); j++) {
				
				double cv = compareTopics(gtTopics.get(i)	, chTopics.get(j));
				comparissons++;
				if(cv >= minSimilarityScorePerTopics) hits++;
			}
		}
		
		return hits/Double.valueOf(comparissons);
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
	
	/**
	 * Returns the share of gttopic's keywords that have at least one partner at or above the
	 * per-pair threshold; the break keeps each reference keyword from counting twice.
	 */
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
		
		return hits/gttopic.sortedKeywords.size();
	}
	
	
	/**
	 * Builds one Topic per line in file order; each line needs a tab followed by an integer field,
	 * which Topic parses on construction.
	 */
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
