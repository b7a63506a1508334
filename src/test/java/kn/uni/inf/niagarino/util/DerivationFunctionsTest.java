/*
 * Writes the given lines to FILE and scans them with a one- or two-column schema. Each test runs a
 * derivation function through Derive, sometimes behind a window and an aggregate. Print output,
 * header line included, is compared as one string. Each test rewrites the same file, and the file
 * is deleted after every test.
 */
package kn.uni.inf.niagarino.util;

import static org.junit.Assert.assertEquals;

import edu.pdx.cs.niagarino.operator.AggregationFunction;
import edu.pdx.cs.niagarino.operator.AggregationType;
import edu.pdx.cs.niagarino.operator.Derive;
import edu.pdx.cs.niagarino.operator.DerivationFunction;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.OrderedAggregate;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.util.AccumulatorFunction;
import edu.pdx.cs.niagarino.util.SegmentRateDerivationFunction;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.TestPlans;
import kn.uni.inf.niagarino.operator.debs.DEBSCellDerivationFunction;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The derivation functions in a plan of Scan, Derive (behind a window and an aggregate for the
 * segment rate) and Print.
 */
public class DerivationFunctionsTest {

	/**
	 * One fixed file, overwritten by each test.
	 */
	private static final String FILE = "target/derivation-test.csv";
	private static final Schema TEXT = new Schema(0, new Attribute("text", String.class));
	private static final Schema XY = new Schema(0, new Attribute("x", String.class), new Attribute("y", String.class));
	/**
	 * Time and value columns, used where a window must assign segment ids.
	 */
	private static final Schema TV = new Schema(0, new Attribute("t", Long.class), new Attribute("v", Integer.class));

	/** A function that throws stops its Derive, and the plan would wait for it. */
	@Rule
	public Timeout timeout = Timeout.seconds(20);

	@After
	public void deleteInput() {
		TestFiles.clean();
	}

	/** Scans the lines, runs them through the operators in a row and returns what Print wrote. */
	private static String run(Schema schema, String[] lines, Operator... operators) throws Exception {
		TestFiles.write(FILE, lines);
		// print(true, ...) puts the header line first in the output.
		return TestPlans.print(true, new Scan("scan", schema, FILE, "\t"), operators);
	}

	private static String derive(Schema schema, DerivationFunction function, String... lines) throws Exception {
		return run(schema, lines, new Derive(schema, function));
	}

	@Test
	public void testTokensDerivationFunction() throws Exception {
		// The expected output lower-cases terms and drops "Harry" through the given list; "the" is
		// gone as well.
		TokensDerivationFunction tokens = new TokensDerivationFunction(0, "\\s", TokensDerivationFunction::getCleanTerm,
				new String[] { "harry" });
		assertEquals("text,tokens\nHarry waves the Magic wand,[waves, magic, wand]\n",
				derive(TEXT, tokens, "Harry waves the Magic wand"));
	}

	@Test
	public void testSentimentDerivationFunction() throws Exception {
		String[] lines = { "I love this", "I hate this", "a table" };
		assertEquals("text,sentiment\nI love this,3\nI hate this,-3\na table,0\n",
				derive(TEXT, new SentimentDerivationFunction(0, false), lines));
		// With true, each line gets three comma-separated numbers instead of a single score.
		assertEquals("text,sentiment\nI love this,49,163,84\nI hate this,222,45,38\na table,255,255,178\n",
				derive(TEXT, new SentimentDerivationFunction(0, true), lines));
	}

	@Test
	public void testLanguageDerivationFunction() throws Exception {
		assertEquals("text,language\nThis is a short sentence about the weather today,en\n"
				+ "Das ist ein kurzer Satz über das Wetter von heute,de\n",
				derive(TEXT, new LanguageDerivationFunction(0), "This is a short sentence about the weather today",
						"Das ist ein kurzer Satz über das Wetter von heute"));
	}

	@Test
	public void testCellDerivationFunction() throws Exception {
		// steps 2 on x and 4 on y: (10 - 7) / 2 and (20 - 13) / 4 give cell "1;1"
		assertEquals("x,y,cellNumber\n7,13,1;1\n7,null,null\n",
				derive(XY, new CellDerivationFunction(0, 1, 5, new double[] { 10, 20 }, new double[] { 0, 0 }), "7\t13", "7"));
	}

	@Test
	public void testDEBSCellDerivationFunction() throws Exception {
		// steps 0.1 and -0.1: (10 - 9.95) / 0.1 and (0 - 0.25) / -0.1 give column 1, row 3
		DEBSCellDerivationFunction cell = new DEBSCellDerivationFunction(0, 1, 10, new double[] { 10, 0 },
				new double[] { 9, 1 }, "startCell");
		// The first line maps to column 1 and row 3, printed as 1.3. Each later line changes one
		// value of the first line, and each gives NULL.
		assertEquals("x,y,startCell\n9.95,0.25,1.3\n0.000000,0.25,NULL\n9.95,NULL,NULL\n5,0.25,NULL\n9.95,-0.25,NULL\n",
				derive(XY, cell, "9.95\t0.25", "0.000000\t0.25", "9.95\tNULL", "5\t0.25", "9.95\t-0.25"));
	}

	@Test
	public void testLambdaDerivationFunction() throws Exception {
		assertEquals("text,upper\nabc,ABC\n", derive(TEXT, new LambdaDerivationFunction(0, "upper", String::toUpperCase), "abc"));
	}

	@Test
	public void testAccumulatorFunction() throws Exception {
		Schema schema = new Schema(0, new Attribute("v", Integer.class));
		// SUM accumulates across tuples: 3, then 3 + 4 = 7, then 7 + 5 = 12.
		assertEquals("v,SUM(v)\n3,3\n4,7\n5,12\n",
				derive(schema, new AccumulatorFunction(0, AggregationFunction.SUM), "3", "4", "5"));
		// SHIFT reads the segment ids that the window gives: 100 - 100 / 4 * 5 after the first value.
		assertEquals("t,v,SHIFT(v)\n0,4,0\n1,5,-25\n", run(TV, new String[] { "0\t4", "1\t5" }, new ValueWindow(TV, 10L, 10L),
				new Derive(TV, new AccumulatorFunction(1, new AggregationFunction(AggregationType.SHIFT)))));
	}

	@Test
	public void testSegmentRateDerivationFunction() throws Exception {
		// Ten-unit windows put times 0, 1 and 5 in the first segment, 12 and 15 in the second, and
		// 27 in the third.
		ValueWindow window = new ValueWindow(TV, 10L, 10L);
		// COUNT over column 1 with no grouping columns gives one count per segment: 3, 2 and 1.
		OrderedAggregate count = new OrderedAggregate(TV, new int[] {}, new int[] { 1 }, AggregationFunction.COUNT);
		// The derivation reads the aggregate's output schema; its segment-rate column comes out 1,
		// 2 and 3.
		assertEquals("COUNT(v),segment-rate\n3,1\n2,2\n1,3\n", run(TV, new String[] { "0\t1", "1\t1", "5\t1", "12\t1",
				"15\t1", "27\t1" }, window, count, new Derive(count.getOutputSchema(), new SegmentRateDerivationFunction())));
	}
}
