package kn.uni.inf.niagarino.operator.eatd.evaluation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.operator.eatd.evaluation.bicod.CrawlReutersStories;
import kn.uni.inf.niagarino.operator.eatd.evaluation.bicod.NYTimesPrecision;
import kn.uni.inf.niagarino.operator.eatd.evaluation.caise.CrawlBloombergStories;
import stubs.web.WebStandIn;

/**
 * Runs the programs that query web services (Scholar counts, Google and NYTimes precision, the
 * Reuters and Businessweek crawls) through their mains against the local web stand-in, which
 * answers from stubs/web/articles.txt, and checks what they write or print.
 */
public class WebProgramsTest {

	@BeforeClass
	public static void startWeb() throws Exception {
		WebStandIn.start();
	}

	@AfterClass
	public static void stopWeb() {
		WebStandIn.stop();
	}

	/** The article list has xquery headlines in 2001 to 2008, 2010, 2012 and 2014. */
	@Test
	public void scholarCountPrintsXqueryTitlesPerYear() throws Exception {
		int[] counts = { 0, 1, 2, 3, 2, 1, 2, 1, 1, 0, 1, 0, 1, 0, 1, 0 };
		List<String> expected = new ArrayList<>(Arrays.asList("YEAR\txquery\t"));
		for (int i = 0; i < counts.length; i++) {
			expected.add((2000 + i) + "\t" + counts[i] + "\t");
		}
		assertEquals(expected, TestFiles.lines(TestFiles.captureOut(() -> ScholarCount.main(null))));
	}

	/**
	 * Lines after the first 590 are searched from 2015-02-21 to 2015-02-26: of the five harbor
	 * bridge stories the businessweek one is no news site; of the snow storm stories the ten in
	 * nytimes count (that of 02-26 too), the businessweek one of 02-20 does not.
	 */
	@Test
	public void googlePrecisionAppendsNewsSiteHitsPerLine() throws Exception {
		String in = "/Users/user/Desktop/ENB/ds2/ENB_ds2_c3.txt";
		String out = "/Users/user/Desktop/ENB/ds2/ENB_ds2_c3_google.txt";
		String[] lines = new String[593];
		Arrays.fill(lines, "0\t0\tskipped");
		lines[590] = "1\t2\tharbor,bridge,reopens";
		lines[591] = "3\t4\tsnow, storm";
		lines[592] = "5\tshort";
		try {
			TestFiles.write(in, lines);
			TestFiles.write(out, "earlier");
			GooglePrecision.main(null);
			assertEquals(Arrays.asList("earlier", lines[590] + "\t4", lines[591] + "\t10"), TestFiles.read(out));
		} finally {
			TestFiles.clean();
		}
	}

	/** Of the nytimes stories from 2015-02-21 to 2015-02-26, one is on the harbor bridge and ten on the snow storm. */
	@Test
	public void nyTimesPrecisionPrintsHitsPerLine() throws Exception {
		String in = "/Users/researcher/Desktop/ENB_ds2_c3.txt";
		try {
			TestFiles.write(in, "1\t2\tharbor,bridge", "3\t4\tsnow, storm", "5\tshort");
			assertEquals(Arrays.asList("1\t2\tharbor,bridge\t1", "3\t4\tsnow, storm\t10"),
					TestFiles.lines(TestFiles.captureOut(() -> NYTimesPrecision.main(null))));
		} finally {
			TestFiles.clean();
		}
	}

	/** Runs the crawl into an existing folder and returns the lines it wrote. */
	private static List<String> crawl(String out, TestFiles.Task main) throws Exception {
		TestFiles.createFolders(new File(out).getParentFile());
		try {
			main.run();
			return TestFiles.read(out);
		} finally {
			TestFiles.clean(out);
		}
	}

	/** The five reuters headlines of 2015-02-05, without stopwords and short or vowelless tokens. */
	@Test
	public void crawlReutersWritesTermsOfTheDaysHeadlines() throws Exception {
		assertEquals(Arrays.asList("0\tstorm, closes, harbor, bridge, second, time, month", "0\tcentral, bank, holds, rates, warns, inflation, outlook",
				"0\tpilots, union, threatens, strike, new, flight, schedules", "0\trover, team, picks, crater, landing, site, next, mission",
				"0\tfilm, festival, opens, debut, young, director"),
				crawl("/Users/researcher/Desktop/results/reuters/RT_ds0_d5.txt", () -> CrawlReutersStories.main(null)));
	}

	/** The four businessweek headlines of 2015-01-19. */
	@Test
	public void crawlBloombergWritesTermsOfTheDaysHeadlines() throws Exception {
		assertEquals(Arrays.asList("0\tharbor, operators, expect, record, container, volumes, year",
				"0\tcentral, bank, signals, patience, rates, inflation, stays, low", "0\tairline, shares, climb, fuel, costs, drop",
				"0\tsmall, rover, maker, wins, contract, crater, mission"),
				crawl("/Users/jdoe/Desktop/debs2015/evaluation/bloomberg/day3.txt", () -> CrawlBloombergStories.main(null)));
	}
}
