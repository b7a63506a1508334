/*
 * Checks each predicate by running it in a plan: select writes the rows to a CSV file, a Scan
 * splits them on commas into the schema, a Selection applies the predicate, and the text
 * TestPlans.print returns is compared with the rows expected to pass, in input order. All tests
 * share one input path, which the After hook clears after every test.
 */
package kn.uni.inf.niagarino.util;

import static org.junit.Assert.assertEquals;

import edu.pdx.cs.niagarino.operator.Predicate;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.Selection;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.util.BinningFramePredicate;
import edu.pdx.cs.niagarino.util.MinMaxFramePredicate;
import edu.pdx.cs.niagarino.util.SumFramePredicate;
import edu.pdx.cs.niagarino.util.TimeEqualityPredicate;

import java.util.Date;
import java.util.function.DoubleFunction;
import java.util.function.IntFunction;
import java.util.function.LongFunction;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.TestPlans;
import kn.uni.inf.niagarino.operator.LambdaPredicate;

import org.junit.After;
import org.junit.Test;

/**
 * The predicates in a plan of Scan, Selection and Print.
 */
public class PredicatesTest {

	private static final String FILE = "target/predicate-test.csv";
	/**
	 * Numbers scan as Double, so an input of "12" prints back as "12.0".
	 */
	private static final Schema NUMBER = new Schema(0, new Attribute("v", Double.class));
	/**
	 * Both columns are strings, so a value such as "abc" still scans and has to be rejected by
	 * GeoCheckPredicate itself.
	 */
	private static final Schema XY = new Schema(0, new Attribute("x", String.class), new Attribute("y", String.class));

	@After
	public void deleteInput() {
		TestFiles.clean();
	}

	/** Returns the lines the Selection lets through to Print. */
	private static String select(Schema schema, Predicate predicate, String... lines) throws Exception {
		TestFiles.write(FILE, lines);
		return TestPlans.print(false, new Scan("scan", schema, FILE, ","), new Selection(schema, predicate));
	}

	@Test
	public void testLambdaPredicate() throws Exception {
		// The row "3,2.5,20" has no fourth field, so s is null and prints as "null".
		Schema schema = new Schema(0, new Attribute("i", Integer.class), new Attribute("d", Double.class),
				new Attribute("l", Long.class), new Attribute("s", String.class));
		String[] lines = { "1,1.5,10,apple", "5,0.5,30,banana", "3,2.5,20" };
		// The second LambdaPredicate argument is the column index; i > 2 keeps 5 and 3, the next
		// call keeps d 1.5 and 2.5, then l > 25 keeps 30 only.
		assertEquals("5,0.5,30,banana\n3,2.5,20,null\n", select(schema, new LambdaPredicate((IntFunction<Boolean>) i -> i > 2, 0), lines));
		assertEquals("1,1.5,10,apple\n3,2.5,20,null\n", select(schema, new LambdaPredicate((DoubleFunction<Boolean>) d -> d > 1, 1), lines));
		assertEquals("5,0.5,30,banana\n", select(schema, new LambdaPredicate((LongFunction<Boolean>) l -> l > 25, 2), lines));
		// a missing string is false without calling the function
		assertEquals("1,1.5,10,apple\n", select(schema, new LambdaPredicate((StringFunction<Boolean>) s -> !s.contains("n"), 3), lines));
	}

	/**
	 * The box bounds are strict: "50,5" lies on the x edge and is dropped, as are "45,11" above
	 * the box and the non-number "abc,5".
	 */
	@Test
	public void testGeoCheckPredicate() throws Exception {
		// box: 40 < x < 50 and 0 < y < 10
		assertEquals("45,5\n", select(XY, new GeoCheckPredicate(0, 1, new Double[] { 50.0, 40.0, 0.0, 10.0 }), "45,5", "50,5",
				"45,11", "abc,5"));
		// 10 miles around (47.66, 9.17): about 5 km and 38 km away
		assertEquals("47.7,9.2\n", select(XY, new GeoCheckPredicate(0, 1, new Double[] { 47.66, 9.17 }, 10), "47.7,9.2",
				"48.0,9.17"));
	}

	@Test
	public void testTimeEqualityPredicate() throws Exception {
		Schema schema = new Schema(0, new Attribute("t", Date.class));
		// Only the time of day is compared, so 15:45:00 passes on both dates while 15:45:01 and
		// 16:45:00 do not.
		assertEquals("2015-01-01 15:45:00\n2015-01-02 15:45:00\n", select(schema, new TimeEqualityPredicate(0, 15, 45, 0),
				"2015-01-01 15:45:00", "2015-01-01 15:45:01", "2015-01-02 15:45:00", "2015-01-02 16:45:00"));
	}

	/**
	 * A row passes only when its bin differs from the previous row's, so the first row 5 is
	 * dropped, and so is 18, which is still in the bin of 12.
	 */
	@Test
	public void testBinningFramePredicate() throws Exception {
		// bins of 10 from 0: 0, 1, 1, 2, 0
		assertEquals("12.0\n25.0\n-5.0\n", select(NUMBER, new BinningFramePredicate(0, 10, 0), "5", "12", "18", "25", "-5"));
	}

	@Test
	public void testMinMaxFramePredicate() throws Exception {
		// fires at 16 (spread 6), then the frame restarts at 16 and fires at 22 (spread 8 from 14)
		assertEquals("16.0\n22.0\n", select(NUMBER, new MinMaxFramePredicate(0, 5), "10", "12", "16", "14", "22"));
	}

	@Test
	public void testSumFramePredicate() throws Exception {
		// The running sum passes the row at which it reaches at least 10 and then restarts empty:
		// 4+4+3 = 11 passes 3, then 5+4+1 = 10 passes 1.
		assertEquals("3.0\n1.0\n", select(NUMBER, new SumFramePredicate(0, 10), "4", "4", "3", "5", "4", "1"));
	}
}
