/*
 * Writes small input files at the fixed paths the evaluation programs read, runs each program's
 * main and compares the files it writes or the text it prints, captured through TestFiles. Some
 * programs chain, so one test can run a cleaner and then the evaluations that read its output.
 * After every test the files listed in PRODUCED are deleted. The expected strings show some
 * programs printing a comma as decimal separator and others a dot.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.operator.eatd.evaluation.bicod.DEDREvaluation;
import kn.uni.inf.niagarino.operator.eatd.evaluation.bicod.PrecisionEvaluation;
import kn.uni.inf.niagarino.operator.eatd.evaluation.bicod.PrecisionMerger;
import kn.uni.inf.niagarino.operator.eatd.evaluation.bicod.RecallEvaluation;
import kn.uni.inf.niagarino.operator.eatd.evaluation.bicod.ResultCleaner;
import kn.uni.inf.niagarino.operator.eatd.evaluation.bicod.ResultCleaner5Terms;
import kn.uni.inf.niagarino.operator.eatd.evaluation.caise.BloombergAndCEDREvaluation;
import kn.uni.inf.niagarino.operator.eatd.evaluation.caise.CEDREvaluation;
import kn.uni.inf.niagarino.operator.eatd.evaluation.caise.DBPediaCreator;
import kn.uni.inf.niagarino.operator.eatd.evaluation.caise.PlotCEDREvaluation;

/**
 * Runs the result-file evaluation programs (bicod, caise and the survey evaluation) through their
 * mains on small result files written where they read them, and checks the files and figures they
 * compute.
 */
public class EvaluationProgramsTest {

	/**
	 * Folder shared by the bicod programs' inputs and outputs.
	 */
	private static final String ENB = "/Users/researcher/Desktop/ENB/ds2/";
	/**
	 * Folder of the per-technique, per-day result files the caise programs read.
	 */
	private static final String CAISE = "/Users/jdoe/Desktop/Dissertation/evaluationCAiSE/dec2014/results_google/";
	/**
	 * Prefix for both the turtle input, with "_en.ttl" appended, and the XML output, with ".xml"
	 * appended.
	 */
	private static final String DBPEDIA = "/Users/jdoe/Desktop/debs2015/evaluation/long_abstracts";
	/** The files the programs produce from the files the tests write. */
	private static final String[] PRODUCED = { "/Users/researcher/Desktop/results/ds0/SHIFTY_30_ds0_c.txt",
			ENB + "ENB_ds2_clean.txt", ENB + "ENB_ds2_c1.txt", ENB + "ENB_ds2_c2.txt", ENB + "ENB_ds2_c3.txt",
			ENB + "ENB_ds2_c4.txt", ENB + "ENB_ds2_c5.txt", ENB + "ENB_ds2_c3_final.txt", DBPEDIA + ".xml" };

	@After
	public void clean() {
		// Removes only what the programs wrote.
		TestFiles.clean(PRODUCED);
	}

	@Test
	public void resultCleanerPutsTheEventFirstAndKeepsFiveTerms() throws Exception {
		// The rain line has two terms and the last line has two fields; neither appears in the
		// output. The quake line gets its event first, followed by the first four listed terms.
		TestFiles.write("/Users/researcher/Desktop/results/ds0/SHIFTY_day0_30.txt",
				"1\t2\tfire\t[fire, smoke, city, news, alarm]", "3\t4\tquake\t[tsunami, coast, wave, alert, japan]",
				"5\t6\train\t[rain, wet]", "7\tshort line");
		ResultCleaner.main(null);
		assertEquals(Arrays.asList("1\t2\tfire, smoke, city, news, alarm", "3\t4\tquake, tsunami, coast, wave, alert"),
				TestFiles.read("/Users/researcher/Desktop/results/ds0/SHIFTY_30_ds0_c.txt"));
	}

	/** ResultCleaner5Terms feeds DEDREvaluation, whose c3 file RecallEvaluation scores. */
	@Test
	public void dedrDropsDuplicateTopicsAndRecallScoresSharedKeywords() throws Exception {
		// The two fire topics differ only in their last term.
		TestFiles.write(ENB + "ENB_ds2.txt", "0\t0\tfire smoke city news alarm", "0\t0\tfire smoke city news alert",
				"0\t0\train wet", "0\t0\tquake tsunami coast wave japan");
		TestFiles.write("/Users/researcher/Desktop/Dissertation/publications/articles/ComputJ2015/figures/results/reuters/RT_ds2_d.txt",
				"0\tfire, smoke, city, police", "0\tquake, wave", "0\tstocks, bonds");
		ResultCleaner5Terms.main(null);
		String dedr = TestFiles.captureOut(() -> DEDREvaluation.main(null));
		String row = ENB + "ENB_ds2_clean.txt\t3\t";
		assertEquals(Arrays.asList(row + "1\t0,3333333333333333", row + "1\t0,3333333333333333",
				row + "1\t0,3333333333333333", row + "1\t0,3333333333333333", row + "0\t0,0"), TestFiles.lines(dedr));
		// Only the first fire topic and the quake topic reach c4, with their terms joined by bare
		// commas.
		assertEquals(Arrays.asList("0\t0\tfire,smoke,city,news,alarm", "0\t0\tquake,tsunami,coast,wave,japan"),
				TestFiles.read(ENB + "ENB_ds2_c4.txt"));
		// Only the line count of c5 is checked.
		assertEquals(3, TestFiles.read(ENB + "ENB_ds2_c5.txt").size());
		// 3 shared keywords score 1.5, 2 score 1 and none 0: (1.5 + 1 + 0) / 3
		assertEquals(ENB + "ENB_ds2_c3.txt\t0,8333333333333334\n",
				TestFiles.captureOut(() -> RecallEvaluation.main(null)));
	}

	@Test
	public void precisionMergesTheNYTimesHitsAndAveragesBothCounts() throws Exception {
		// fire,smoke has hits in both files; quake,wave only in the google one.
		TestFiles.write(ENB + "ENB_ds2_c3_google.txt", "0\t0\tfire,smoke\t3", "0\t0\tquake,wave\t1");
		TestFiles.write(ENB + "ENB_ds2_c3_nytimes.txt", "0\t0\tfire,smoke\t2");
		PrecisionMerger.main(null);
		// The nytimes count is appended to each google line, with 0 where the nytimes file has no
		// such line.
		assertEquals(Arrays.asList("0\t0\tfire,smoke\t3\t2", "0\t0\tquake,wave\t1\t0"),
				TestFiles.read(ENB + "ENB_ds2_c3_final.txt"));
		// Both counts of each line are summed and averaged over the lines: (3 + 2 + 1 + 0) / 2 =
		// 3.
		assertEquals("ENB_ds2_c3_final.txt\t3,0\n", TestFiles.captureOut(() -> PrecisionEvaluation.main(null)));
	}

	/** "markets" and "stocks" match "market" and "stock" only through the 0.8 Levenshtein threshold. */
	@Test
	public void cedrEvaluationsCompareTechniquesPerDay() throws Exception {
		String[] types = { "07", "08", "09", "10" };
		// Per day: markets, stocks, stocks, and then stock and trade plus bonds.
		String[][] watis = { { "markets\t1" }, { "stocks\t1" }, { "stocks\t1" }, { "stock, trade\t1", "bonds\t0" } };
		for (int t = 0; t < 4; t++) {
			// The other four techniques report market on every day.
			for (String name : new String[] { "EDCOW_2014_#_01_10_32", "LDA_2014_#_01_500", "SHIFTY_2014_#_01_36",
					"TOPN_2014_#_01_16" }) {
				TestFiles.write(CAISE + name.replace("#", types[t]) + "_google.txt", "market\t1");
			}
			TestFiles.write(CAISE + "WATIS_2014_" + types[t] + "_01_85_5_5_google.txt", watis[t]);
		}
		List<String> cedr = TestFiles.lines(TestFiles.captureOut(() -> CEDREvaluation.main(null)));
		// Five techniques compared pairwise give 5 × 5 = 25 lines.
		assertEquals(25, cedr.size());
		// Only day 07's markets matches market, so topn and watis agree on one day of four, 0.25
		// either way.
		assertTrue(cedr.containsAll(Arrays.asList("topn : lda\t1.0", "topn : watis\t0.25", "watis : topn\t0.25",
				"watis : watis\t1.0")));
		List<String> plot = TestFiles.lines(TestFiles.captureOut(() -> PlotCEDREvaluation.main(null)));
		assertEquals("Type\tTOPN\tLDA\tSHIFTY\tEDCOW\tWATIS", plot.get(0));
		assertTrue(plot.containsAll(Arrays.asList("TOPN:LDA\t100.0", "TOPN:WATIS\t0.0", "WATIS:WATIS\t0,0\t0,0\t0,0\t0,0")));
		// the single day-09 topic matches one of the two day-10 topics, the only hit of both lists
		assertEquals(Arrays.asList("50,0", "33,33"),
				TestFiles.lines(TestFiles.captureOut(() -> BloombergAndCEDREvaluation.main(null))));
	}

	@Test
	public void dbpediaCreatorWritesEscapedEntries() throws Exception {
		// The abstract contains angle brackets and the resource name contains an ampersand.
		TestFiles.write(DBPEDIA + "_en.ttl",
				"<http://dbpedia.org/resource/Ben_&_Jerry> <http://dbpedia.org/ontology/abstract> \"Ice <cream> maker.\"@en .");
		DBPediaCreator.main(null);
		// The title is the resource name; &, < and > are escaped.
		assertEquals(Arrays.asList("<entries>",
				"<entry><title>Ben_&amp;_Jerry</title><content>Ice &lt;cream&gt; maker.</content></entry>", "</entries>"),
				TestFiles.read(DBPEDIA + ".xml"));
	}

	/**
	 * Builds one tab-separated survey row of 61 fields, each "1" except the fixed positions the
	 * arguments fill.
	 */
	private static String participant(int seconds, int daltonism, String explanation, int female, int age, int design) {
		String[] items = new String[61];
		Arrays.fill(items, "1");
		items[36] = "2";
		items[60] = String.valueOf(seconds);
		items[33] = String.valueOf(daltonism);
		items[39] = explanation;
		items[32] = String.valueOf(female);
		items[34] = String.valueOf(age);
		items[23] = String.valueOf(design);
		return String.join("\t", items);
	}

	@Test
	public void siciEvaluationFiltersShortAndDaltonicParticipants() throws Exception {
		// After the header come four rows. The second is 299 seconds long and the third has
		// daltonism 1, so neither survives the filter. The two that remain give female 1 of 2
		// (50%), average age (30 + 40) / 2 = 35, and average time (300 + 900) / 2 = 600 seconds,
		// or 10 minutes.
		TestFiles.write("/Users/user/Desktop/data_sici.csv", "header", participant(300, 2, "", 1, 30, 2),
				participant(299, 2, "", 1, 99, 5), participant(600, 1, "", 1, 99, 5), participant(900, 2, "2", 0, 40, 4));
		List<String> out = TestFiles.lines(TestFiles.captureOut(() -> SiciEvaluation.main(null)));
		assertEquals("1", out.get(0));
		assertTrue(out.get(3), out.get(3).startsWith("\\item The survey was done by 4 participants. 1 of them"));
		assertTrue(out.get(3), out.get(3).endsWith("After the filtering 2 participants were left, from them 50\\% got an "
				+ "explanation, whereat 100\\% marked that they didn't understand the explanation."));
		assertEquals(Arrays.asList("\\item 50\\% were female.", "\\item Average age was 35.0.",
				"\\item 0\\% have background in computer science, 100\\% in visualization, and 0\\% in data analysis.",
				"\\item The average time taken for the survey was 10 minutes."), out.subList(4, 8));
		// two of seven topic questions are right with every answer 1
		assertTrue(out.contains("\\item Topic recognition (total): A total of 29\\% was correctly recognized."));
		assertTrue(out.containsAll(Arrays.asList("DS1\twithout\t2\t2.0\t2.0", "DS1\ttotal\t2\t4\t3.0")));
	}
}
