/*
 * Measures how well detected topics cover a ground-truth list of news items, for each file in a
 * fixed folder ending in c3.txt. Each ground-truth topic is scored against every detected topic,
 * and the best graded score is averaged over the ground truth. Both files go through readTopics,
 * whose Topic keeps every comma- or space-separated term of the last column in a sorted set.
 * compareTopics counts shared terms, and the average prints with a comma decimal separator.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.bicod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

import uk.ac.shef.wit.simmetrics.similaritymetrics.AbstractStringMetric;
import uk.ac.shef.wit.simmetrics.similaritymetrics.Levenshtein;

public final class RecallEvaluation {
	private AbstractStringMetric metric=new Levenshtein();
	private double minSimilarityScorePerTermPair=1.0;
	
	private String newsItems="/Users/researcher/Desktop/Dissertation/publications/articles/ComputJ2015/figures/results/reuters/RT_ds2_d.txt";
	
	public static void main(String[] args) {
		File f=new File("/Users/researcher/Desktop/ENB/ds2/");
		for (String fs:f.list()) {
			if (fs.endsWith("c3.txt")) {
				try {
					// Each file gets its own instance, so an exception is printed and the loop
					// continues with the next file.
					new RecallEvaluation(f.getAbsolutePath()+"/"+fs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	private RecallEvaluation(String events) throws Exception {
		ArrayList<Topic> gtTopics=readTopics(newsItems);
		ArrayList<Topic> chTopics=readTopics(events);

		double recall=0;
		for (int i=0;i<gtTopics.size();i++) {
			double max=0;
			for (int j=0;j<chTopics.size();j++) {
				double cv=compareTopics(gtTopics.get(i),chTopics.get(j));
				double curr=0;
				// Shared-term counts of 2 to 5 score half the count: 2 gives 1, 3 gives 1.5, 4
				// gives 2 and 5 gives 2.5. Counts of 0, 1 or above 5 score 0.
				if (cv==2) curr=1;
				else if (cv==3) curr=1.5;
				else if (cv==4) curr=2;
				else if (cv==5) curr=2.5;
				// Only the best detected topic counts for each ground-truth topic, so sharing 3
				// terms with one topic and 5 with another contributes 2.5.
				max=Double.max(max,curr);
			}
			recall+=max;
		}
		
		// Average per ground-truth topic, so scores summing to 6 over 8 items print 0,75.
		System.out.println(events+"\t"+String.valueOf(recall/Double.valueOf(gtTopics.size())).replace(".", ","));
	}
	
	// counts the keywords of the first topic that have a matching keyword in the second topic
	private double compareTopics(final Topic gttopic, final Topic atopic) {
		double hits=0;

		for (String s:gttopic.sortedKeywords) {
			for (String s1:atopic.sortedKeywords) {	
				double score=metric.getSimilarity(s,s1);
				if (score>=minSimilarityScorePerTermPair) {
					hits++;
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
			// Unlike the capped Topic in DEDREvaluation, all terms are kept, and commas with or
			// without a following space act as separators.
			keywords=items[items.length-1].toLowerCase().replace(", ", " ").replace(",", " ");
			sortedKeywords=new TreeSet<String>(); 
			String[] toks=keywords.split(" ");
			for (String t:toks) sortedKeywords.add(t);
		}
	}

}
