/*
 * Feeds generated tweet lines through a stream plan and compares what the plan prints. Each test
 * fills the shared input list with add, which writes tab-separated id, epoch-millisecond time and
 * text lines. run then writes those lines to a temporary file and scans them into SCHEMA. The
 * lines pass through a window, a Derive that appends the token list, and the operator built by the
 * test's Block. run returns the printed lines with timestamps stripped. A few tests instead
 * capture the tokenised tuples in a MemoryStream and call an algorithm's methods on them directly.
 */
package kn.uni.inf.niagarino.operator.eatd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.pdx.cs.niagarino.operator.Derive;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.TupleWindow;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.operator.Window;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.TestPlans;
import kn.uni.inf.niagarino.operator.MemoryStream;
import kn.uni.inf.niagarino.operator.Unnest;
import kn.uni.inf.niagarino.operator.eatd.edcow.IntervalCreation;
import kn.uni.inf.niagarino.operator.eatd.edcow.SignalCreation;
import kn.uni.inf.niagarino.util.TokensDerivationFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Runs each event-detection block, Distinct and Unnest in a plan built as the programs build them:
 * Scan, a window setting the segment ids, TokensDerivationFunction on the content (tokens at
 * position 3), the block, Print. Input is generated per test.
 */
public class EventDetectionTest {

	/**
	 * Three columns; content sits at index 2, which the Derive in run tokenises, so the token list
	 * becomes index 3, the column every Block here passes on.
	 */
	private static final Schema SCHEMA = new Schema(1, new Attribute("id", Long.class), new Attribute("time", Date.class),
			new Attribute("content", String.class));
	/**
	 * Base time in milliseconds; every generated line is stamped T0 plus a whole number of
	 * seconds.
	 */
	private static final long T0 = 1400000000000L;

	/**
	 * A plan that stalls makes the test fail after 20 seconds instead of hanging the build.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(20);

	/**
	 * Lines of the current scenario; cleared by hand when one test runs a second scenario.
	 */
	private final List<String> input = new ArrayList<String>();

	/**
	 * Receives the schema after tokenising, so the operator's column indices match the tuples it
	 * will see; lambdas may also keep a reference to the operator they build.
	 */
	private interface Block {
		Operator of(Schema schema) throws Exception;
	}

	/** Adds count lines with the given text at T0 plus the given seconds. */
	private void add(int count, int second, String text) {
		// The id is the list size at the moment of adding, so ids run 0, 1, 2 across all calls;
		// add(2, 5, "quake") on an empty list gives ids 0 and 1, both at 1400000005000.
		for (int i = 0; i < count; i++) {
			input.add(input.size() + "\t" + (T0 + second * 1000L) + "\t" + text);
		}
	}

	private static Window seconds(long seconds) {
		// Passes the length in milliseconds for both window arguments, so seconds(10) gives 10000
		// and 10000.
		return new ValueWindow(SCHEMA, seconds * 1000, seconds * 1000);
	}

	/** Runs the plan over the input and returns the printed lines with their dates removed. */
	private List<String> run(Window window, Block block) throws Exception {
		// nanoTime keeps the file names of successive runs within one test apart.
		String path = System.getProperty("java.io.tmpdir") + "/eventdetection-" + System.nanoTime() + ".csv";
		TestFiles.write(path, input.toArray(new String[0]));
		try {
			Operator scan = new Scan("scan", SCHEMA, path, "\t");
			// Splits column 2 on whitespace and cleans each piece with getCleanTerm.
			Operator tokens = new Derive(SCHEMA, new TokensDerivationFunction(2, "\\s", TokensDerivationFunction::getCleanTerm));
			Operator operator = block.of(tokens.getOutputSchema());
			List<String> lines = new ArrayList<String>();
			// The -1 limit keeps trailing empty strings; the isEmpty check then drops them along
			// with blank lines.
			for (String line : TestPlans.print(false, scan, window, tokens, operator).split("\n", -1)) {
				if (!line.isEmpty()) {
					// Drops only the first timestamp and its comma, so expected lines read id,
					// content, tokens and any added columns.
					lines.add(line.replaceFirst("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,", ""));
				}
			}
			return lines;
		} finally {
			// In finally so the file is removed even when the plan throws.
			TestFiles.clean();
		}
	}

	/** The distinct words of a comma-separated event, sorted. */
	private static List<String> words(String event) {
		// Splitting on a comma plus optional spaces, deduplicating and sorting makes comparisons
		// ignore term order and repeats, so "quake, tsunami, quake" becomes [quake, tsunami].
		List<String> words = new ArrayList<String>(new HashSet<String>(Arrays.asList(event.split(",\\s*"))));
		Collections.sort(words);
		return words;
	}

	@Test
	public void edcowFindsTermsBurstingTogether() throws Exception {
		// 32 one-second intervals; quake and tsunami burst together in intervals 20 to 23. The
		// segment ends with the stream.
		for (int t = 0; t < 32; t++) {
			// Background counts cycle with periods 4, 3 and 2, so no background term rises
			// steadily.
			add(1 + t % 4, t, "market price");
			add(1 + t % 3, t, "quake tsunami");
			add(1 + t % 2, t, "goal coast");
			// Ten extra lines per second only in seconds 20 to 23; coast also appears every second
			// in the goal line.
			add(t >= 20 && t < 24 ? 10 : 0, t, "quake tsunami coast");
		}
		// A 100-second window holds all 32 seconds in one segment.
		assertEquals(Arrays.asList("quake,tsunami"), run(seconds(100), s -> new EDCoW("edcow", s, 3, 1, 2, 0, 0)));
	}

	@Test
	public void edcowFindsABurstOverARandomBackground() throws Exception {
		// 64 one-second intervals of tweets whose words recur at random; flood, dam and river burst
		// together in intervals 41 to 44.
		String[] background = { "market", "price", "goal", "coast", "match", "final", "stock", "bank" };
		// A fixed seed makes the random background the same on every run.
		Random random = new Random(7);
		for (int t = 0; t < 64; t++) {
			// Starting at 0 to 3 gives between three and six background lines per second.
			for (int i = random.nextInt(4); i < 6; i++) {
				add(1, t, background[random.nextInt(8)] + " " + background[random.nextInt(8)]);
			}
			// 3t - 117 gives 6, 9, 12 and 15 lines in seconds 41 to 44, and zero elsewhere.
			add(t > 40 && t < 45 ? 3 * t - 117 : 0, t, "flood dam river");
		}
		// One line past seconds 0 to 63 of the others.
		add(1, 64, "market");
		List<String> events = run(seconds(64), s -> new EDCoW("edcow", s, 3, 1, 2, 0, 0));
		// contains rather than equals, since the random background may yield further events; the
		// message shows them all.
		assertTrue(events.toString(), events.contains("dam,flood,river"));
	}

	@Test
	public void edcowSignalRisesFromAWindowWithAnEmptyScale() throws Exception {
		// Counts 1, 1, 2, 2 leave the finest scale without energy; its entropy is still defined.
		int[] counts = { 1, 1, 2, 2, 3, 4, 1, 1 };
		for (int t = 0; t < counts.length; t++) {
			add(counts[t], t, "quake");
		}
		// A one-element array lets the lambda hand the operator it builds back out.
		MemoryStream[] memory = new MemoryStream[1];
		// MemoryStream prints nothing; the run only fills it with the tokenised tuples.
		run(seconds(10), s -> memory[0] = new MemoryStream("memory", s));
		ArrayList<Tuple> tuples = new ArrayList<Tuple>();
		memory[0].getTupleIterator().forEachRemaining(tuples::add);
		double[] signal = new SignalCreation(SignalCreation.SignalType.WithApproximationCoefficients, SignalCreation.Wavelets.Haar1, 4,
				new IntervalCreation(tuples, 1, 3, false, true)).computeSignal("quake");
		// The signal must hold exactly one value, and that value must be positive.
		assertTrue(Arrays.toString(signal), signal.length == 1 && signal[0] > 0);
	}

	@Test
	public void watisFindsTheBurstingTerm() throws Exception {
		for (int t = 0; t < 100; t++) {
			// market and price repeat with periods 2 and 3; quake adds five lines per second only
			// in seconds 50 to 55.
			add(1 + t % 2, t, "market");
			add(1 + t % 3, t, "price");
			add(t >= 50 && t < 56 ? 5 : 0, t, "quake");
		}
		assertEquals(Arrays.asList("quake"), run(seconds(200), s -> new Watis("watis", s, 3, 1, 2, 1)));
		// A term missing from a few seconds has no burst there.
		input.clear();
		for (int t = 0; t < 100; t++) {
			add(1, t, "market");
			// quake is absent in seconds 30 to 32, 70 and 71 and appears once per second
			// otherwise, so it only dips.
			add(t >= 30 && t < 33 || t == 70 || t == 71 ? 0 : 1, t, "quake");
		}
		assertEquals(Collections.emptyList(), run(seconds(200), s -> new Watis("watis", s, 3, 1, 2, 1)));
	}

	@Test
	public void ldaModelsSegmentsOfMoreThan1000Documents() throws Exception {
		// 501 pairs give 1002 lines at second 0, exactly one window of 1002 tuples.
		for (int i = 0; i < 501; i++) {
			add(1, 0, "quake tsunami coast");
			add(1, 0, "goal match final");
		}
		// The 1003rd tuple, which falls outside the first 1002-tuple window.
		add(1, 1, "market");
		Set<List<String>> topics = new HashSet<List<String>>();
		// Topic lines are compared as sorted word sets, so term order and repeats do not matter.
		for (String topic : run(new TupleWindow(SCHEMA, 1002, 1002), s -> new LDA("lda", s, 3, 20, 2, 3))) {
			topics.add(words(topic));
		}
		assertEquals(new HashSet<List<String>>(Arrays.asList(Arrays.asList("coast", "quake", "tsunami"),
				Arrays.asList("final", "goal", "match"))), topics);
	}

	@Test
	public void ldaRunOnTuplesLeadsEachTopicWithTheEvent() throws Exception {
		for (int i = 0; i < 50; i++) {
			add(1, 0, "quake tsunami coast");
			add(1, 0, "goal match final");
		}
		MemoryStream[] memory = new MemoryStream[1];
		// Nothing is printed because the block is only a MemoryStream.
		assertEquals(Collections.emptyList(), run(seconds(10), s -> memory[0] = new MemoryStream("memory", s)));
		Set<Tuple> tuples = new HashSet<Tuple>();
		memory[0].getTupleIterator().forEachRemaining(tuples::add);
		Set<List<String>> topics = new HashSet<List<String>>();
		// runLDA gets the event term quake; the goal topic therefore gains quake as a fourth word
		// in the expected set.
		for (Tuple topic : new LDA("lda", memory[0].getOutputSchema(), 3, 20, 2, 3).runLDA(tuples, "quake")) {
			assertTrue(((String) topic.getAttributeValue(1)).startsWith("quake, "));
			topics.add(words((String) topic.getAttributeValue(1)));
		}
		assertEquals(new HashSet<List<String>>(Arrays.asList(Arrays.asList("coast", "quake", "tsunami"),
				Arrays.asList("final", "goal", "match", "quake"))), topics);
	}

	@Test
	public void llhScoresASegmentAgainstTheEarlierOnes() throws Exception {
		// Twenty lines at second 0, then twenty at second 10, half of which add quake, the only
		// term the first segment lacks.
		add(20, 0, "market price");
		add(10, 10, "market price");
		add(10, 10, "market price quake");
		assertEquals(Arrays.asList("quake"), run(seconds(10), s -> new LLH("llh", s, 3, 1)));
	}

	@Test
	public void enBlogueEmitsTheSeedOfAShiftingTagPair() throws Exception {
		// 20 tags give one seed tag; quake (78) and its pair with tsunami (60) reach the minimum 50.
		add(60, 0, "quake tsunami");
		// Characters a to r give 18 distinct tags, wordaing to wordring.
		for (char c = 'a'; c < 'a' + 18; c++) {
			add(1, 1, "quake word" + c + "ing");
		}
		add(1, 10, "market");
		assertEquals(Arrays.asList("quake"), run(seconds(10), s -> new EnBlogue("enblogue", s, 3, 1)));
	}

	@Test
	public void randomEventsDrawsTermsOfEachSegment() throws Exception {
		add(3, 0, "quake");
		add(3, 10, "goal match");
		List<String> events = run(seconds(10), s -> new RandomEvents("random", s, 3, 3));
		// The first segment holds only quake, so each of its three draws is quake.
		assertEquals(Arrays.asList("quake", "quake", "quake"), events.subList(0, 3));
		// The remaining draws come from the second segment; there are exactly three of them.
		assertEquals(3, events.size() - 3);
		assertTrue(Arrays.asList("goal", "match").containsAll(events.subList(3, events.size())));
	}

	@Test
	public void fullRandomDrawsFiveTermEventsOfEachSegment() throws Exception {
		add(3, 0, "quake");
		add(3, 10, "goal match");
		List<String> events = run(seconds(10), s -> new FullRandom("fullrandom", s, 3, 2));
		// Two events per segment, each a string of five comma-separated terms.
		assertEquals(4, events.size());
		assertEquals(Arrays.asList("quake, quake, quake, quake, quake", "quake, quake, quake, quake, quake"), events.subList(0, 2));
		for (String event : events.subList(2, 4)) {
			assertEquals(5, event.split(", ").length);
			assertTrue(Arrays.asList("goal", "match").containsAll(words(event)));
		}
	}

	@Test
	public void approachClassPassesEofWithoutEvents() throws Exception {
		// Two one-line segments; the operator emits nothing for either.
		add(1, 0, "quake");
		add(1, 10, "quake");
		assertEquals(Collections.emptyList(), run(seconds(10), s -> new ApproachClass("approach", s, 3)));
	}

	@Test
	public void distinctForgetsSeenValuesEveryResetSegments() throws Exception {
		// Ids run 0 to 11: per second, two quake lines and then one goal. The output keeps 0 and 2
		// from second 0, drops seconds 1 and 3, and keeps 6 and 8 from second 2.
		for (int s = 0; s < 4; s++) {
			add(2, s, "quake");
			add(1, s, "goal");
		}
		assertEquals(Arrays.asList("0,quake,[quake]", "2,goal,[goal]", "6,quake,[quake]", "8,goal,[goal]"),
				run(seconds(1), s -> new Distinct("distinct", s, 2, 2)));
	}

	@Test
	public void unnestEmitsOneTuplePerTokenOrSplitPiece() throws Exception {
		// The empty line yields an empty token list.
		add(1, 0, "quake hits coast");
		add(1, 0, "");
		// The first form emits one tuple per token, with that token as term and the others as the
		// list; the empty line still yields one tuple with an empty list and an empty term.
		assertEquals(Arrays.asList("0,quake hits coast,[hits, coast],quake", "0,quake hits coast,[quake, coast],hits",
				"0,quake hits coast,[quake, hits],coast", "1,,[],"), run(seconds(1), s -> new Unnest(s, 3, "term")));
		// Splitting column 2 on a space replaces the content with the other pieces and keeps the
		// full token list; the empty line yields no tuple.
		assertEquals(Arrays.asList("0,[hits, coast],[quake, hits, coast],quake", "0,[quake, coast],[quake, hits, coast],hits",
				"0,[quake, hits],[quake, hits, coast],coast"), run(seconds(1), s -> new Unnest("unnest", s, 2, "term", " ")));
	}
}
