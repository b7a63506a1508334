/*
 * Runs single operators behind a comma-separated Scan of a file under target. print routes the
 * result into a Print that writes the header first and returns the text. plan only builds the
 * chain, and the chain's last operator is its sink. NoOp and Projection are compared on the whole
 * printed text, SentimentFinegranular on the columns it appends, and DEBSAnalyzerQ2 on what it
 * prints to System.out.
 */
package kn.uni.inf.niagarino.operator;

import static org.junit.Assert.assertEquals;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.Derive;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;
import edu.pdx.cs.niagarino.util.TypeSystem;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.TestPlans;
import kn.uni.inf.niagarino.operator.debs.DEBSAnalyzerQ2;
import kn.uni.inf.niagarino.operator.debs.DEBSCellDerivationFunction;
import kn.uni.inf.niagarino.util.SentimentFinegranular;

import org.junit.After;
import org.junit.Test;

/**
 * The operators that pass tuples on (NoOp, Projection, SentimentFinegranular) and DEBSAnalyzerQ2,
 * each in a plan behind a Scan.
 */
public class OperatorsTest {

	private static final String FILE = "target/operator-test.csv";
	private static final Schema SCHEMA = new Schema(0, new Attribute("t", Long.class), new Attribute("name", String.class),
			new Attribute("v", Double.class));
	private static final String[] LINES = { "1,a,0.5", "2,b,1.5" };

	@After
	public void deleteInput() {
		TestFiles.clean();
	}

	/** Builds a plan that scans the lines into the operators, linked in a row; the last is the sink. */
	private static PhysicalQueryPlan plan(Schema schema, String[] lines, Operator... operators) throws Exception {
		TestFiles.write(FILE, lines);
		return TestPlans.chain(new Scan("scan", schema, FILE, ","), operators);
	}

	/** Runs the plan into a Print with schema line and returns what it wrote. */
	private static String print(Schema schema, String[] lines, Operator... operators) throws Exception {
		TestFiles.write(FILE, lines);
		return TestPlans.print(true, new Scan("scan", schema, FILE, ","), operators);
	}

	@Test
	public void testNoOp() throws Exception {
		// A NoOp passes every row unchanged, and Print joins the fields with commas and ends each
		// line with a newline.
		assertEquals("t,name,v\n1,a,0.5\n2,b,1.5\n", print(SCHEMA, LINES, new NoOp(SCHEMA)));
	}

	@Test
	public void testProjection() throws Exception {
		// The indexes 2, 0, 2 show that a projection may reorder attributes and repeat one.
		assertEquals("v,t,v\n0.5,1,0.5\n1.5,2,1.5\n", print(SCHEMA, LINES, new Projection(SCHEMA, new int[] { 2, 0, 2 })));
	}

	@Test
	public void testSentimentFinegranular() throws Exception {
		// a0 holds the text, a1 to a26 hold fillers and a27 holds the marker "row" or "TOTAL".
		Attribute[] attributes = new Attribute[28];
		for (int i = 0; i < attributes.length; i++) {
			attributes[i] = new Attribute("a" + i, String.class);
		}
		Schema schema = new Schema(0, attributes);
		// One leading comma, 26 fillers and a trailing comma give 28 fields once the text and the
		// marker are added.
		String fill = "," + String.join(",", Collections.nCopies(26, "x")) + ",";
		// scores 3 and -3; a TOTAL row is not scored and gets 0
		String[] out = print(schema, new String[] { "I love it" + fill + "row", "I hate it" + fill + "row",
				"I hate it" + fill + "TOTAL" }, new SentimentFinegranular("sentiment", schema, 0)).split("\n");
		assertEquals(4, out.length);
		assertEquals(",row,0,0,0,0,0,0,0,1,0", out[1].substring(out[1].indexOf(",row")));
		assertEquals(",row,0,1,0,0,0,0,0,0,0", out[2].substring(out[2].indexOf(",row")));
		assertEquals(",TOTAL,0,0,0,0,1,0,0,0,0", out[3].substring(out[3].indexOf(",TOTAL")));
		assertEquals(",a27,-4,-3,-2,-1,0,1,2,3,4", out[0].substring(out[0].indexOf(",a27")));
	}

	@Test
	public void testDEBSAnalyzerQ2() throws Exception {
		Schema schema = new Schema(1, new Attribute("pickup", Date.class), new Attribute("dropoff", Date.class),
				new Attribute("lat1", String.class), new Attribute("lon1", String.class), new Attribute("lat2", String.class),
				new Attribute("lon2", String.class), new Attribute("fare", String.class), new Attribute("tip", String.class));
		double[] topLeft = { 41.474937, -74.913585 };
		double[] bottomRight = { 40.111389, -73.113889 };
		// The first derivation reads fields 2 and 3, the second reads fields 4 and 5, and each
		// appends one cell attribute. The output schema therefore has ten attributes, and the
		// dummy tuple lists ten values, the last two null.
		Derive cells = new Derive(schema, new DEBSCellDerivationFunction(2, 3, 600, topLeft, bottomRight, "startCell"),
				new DEBSCellDerivationFunction(4, 5, 600, topLeft, bottomRight, "endCell"));
		Date start = (Date) TypeSystem.convertValue(Date.class, "2013-01-01 00:00:00");
		String zero = "0.000000";
		// The dummy tuple at 2013-01-01 00:00:00 fixes the origin of the 1000-by-1000 value window
		// before the first trip arrives.
		ValueWindow window = new ValueWindow(cells.getOutputSchema(), 1000L, 1000L, new Tuple(cells.getOutputSchema(),
				Arrays.<Object>asList(start, start, zero, zero, zero, zero, "NULL", "NULL", null, null)));
		String trip = "2013-01-01 00:00:00,2013-01-01 00:00:0%d,40.75,-73.99,40.76,-73.98,%s,1.0";
		// Both trips drop off at second 1, but only the first one has a fare. The second trip's
		// fare is the text "NULL".
		String[] lines = { String.format(trip, 1, "6.5"), String.format(trip, 1, "NULL") };
		// Printing happens inside execute, so the capture has to wrap the whole plan run.
		String out = TestFiles.captureOut(
				() -> plan(schema, lines, cells, window, new DEBSAnalyzerQ2("debs", window.getOutputSchema(), false)).execute());
		// one line for each trip whose fare and tip hold no NULL
		assertEquals("test\n", out);
	}
}
