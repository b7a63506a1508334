/*
 * Checks OrderedAggregate, ProgressingMerge and Scan by comparing the lines a Print writes,
 * attribute names first. scan writes the given lines to a file under a per-instance temp folder
 * and returns a comma-separated Scan over it. run chains operators into a Print through TestPlans.
 * print attaches a Print to a plan built by hand, which the two-source merge test needs. aggregate
 * puts a ValueWindow over t and an OrderedAggregate grouping by k in front of Print, and applies
 * every function to v.
 */
package edu.pdx.cs.niagarino.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.PhysicalQueryPlan.OperatorType;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.TestPlans;
import kn.uni.inf.niagarino.operator.LimitationType;
import kn.uni.inf.niagarino.operator.OrderingType;

import org.junit.After;
import org.junit.Test;

/**
 * Covers the rules of OrderedAggregate, ProgressingMerge and Scan through small plans from a
 * scanned file to Print.
 */
public class OperatorRulesTest {

	/** Time, key and value. */
	private static final Schema SCHEMA = new Schema(0, new Attribute("t", Long.class), new Attribute("k", String.class),
			new Attribute("v", Integer.class));

	/**
	 * The nanoTime suffix gives each test instance a folder name of its own, so an earlier run's
	 * files are not read again.
	 */
	private final File dir = new File(System.getProperty("java.io.tmpdir"), "operator-rules-" + System.nanoTime());

	@After
	public void deleteFiles() {
		TestFiles.clean();
	}

	private Scan scan(Schema schema, String name, String... lines) throws Exception {
		return new Scan("scan", schema, TestFiles.write(new File(dir, name).getPath(), lines).getPath(), ",");
	}

	/**
	 * Adds the first operator as source and each one as input of the next, then prints what the
	 * last gives.
	 */
	private static List<String> run(Operator... operators) throws Exception {
		// The first operator becomes the source and the copied rest follow it in order. Print's
		// output is split on any line break.
		return TestFiles.lines(TestPlans.print(true, operators[0], Arrays.copyOfRange(operators, 1, operators.length)));
	}

	/** Prints what the operator gives, attribute names first, runs the plan and returns the lines. */
	private static List<String> print(PhysicalQueryPlan plan, Operator last) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The true flag makes Print write the attribute names first, so the header is the first
		// returned line.
		Operator print = new Print(last.getOutputSchema(), true, new PrintStream(bytes));
		plan.addOperator(print, OperatorType.SINK);
		plan.addStream(last, print);
		// execute returns only after the sink has every tuple, so the bytes are complete when they
		// are read.
		plan.execute();
		return TestFiles.lines(bytes.toString());
	}

	private List<String> aggregate(long size, long slide, String[] lines, AggregationFunction... functions) throws Exception {
		// Every function aggregates attribute 2 (v), and the groups are keyed by attribute 1 (k).
		int[] values = new int[functions.length];
		Arrays.fill(values, 2);
		return run(scan(SCHEMA, "in.csv", lines), new ValueWindow(SCHEMA, size, slide),
				new OrderedAggregate(SCHEMA, new int[] { 1 }, values, functions));
	}

	/**
	 * In segment 1, b comes before a because the row "15,b,2" is read before "15,a,3". Segment 1
	 * then sums b as 2 + 5 = 7 and a as 3 + 4 = 7.
	 */
	@Test
	public void orderedAggregateEmitsSegmentsWithGroupsInFirstSeenOrder() throws Exception {
		// Windows of 20 sliding by 10: t 15 lies in segments 0 and 1, t 25 and 28 in 1 and 2.
		assertEquals(Arrays.asList("k,COUNT(v),SUM(v),AVG(v)", "a,2,4,2.0", "b,1,2,2.0", "b,2,7,3.5", "a,2,7,3.5", "a,1,4,4.0", "b,1,5,5.0"),
				aggregate(20, 10, new String[] { "0,a,1", "15,b,2", "15,a,3", "25,a,4", "28,b,5" }, new AggregationFunction(AggregationType.COUNT),
						new AggregationFunction(AggregationType.SUM), new AggregationFunction(AggregationType.AVG)));
	}

	@Test
	public void orderedAggregateOrdersAndLimitsGroups() throws Exception {
		// With a window of 100 every row falls in one segment, and the sums per key are a 5, b 9,
		// c 1 and d 7.
		String[] lines = { "0,a,5", "1,b,4", "2,c,1", "3,b,5", "4,d,7" };
		// DESC with TUPLECOUNT 2 keeps the two largest sums. ASC with LTVALUE 7 keeps the sums
		// strictly below 7, so d's 7 is dropped.
		assertEquals(Arrays.asList("k,SUM(v)", "b,9", "d,7"),
				aggregate(100, 100, lines, new AggregationFunction(AggregationType.SUM, OrderingType.DESC, LimitationType.TUPLECOUNT, 2)));
		assertEquals(Arrays.asList("k,SUM(v)", "c,1", "a,5"),
				aggregate(100, 100, lines, new AggregationFunction(AggregationType.SUM, OrderingType.ASC, LimitationType.LTVALUE, 7)));
		// Without an ordering, the sums above 6 keep the order in which their keys were first
		// seen, which is b then d.
		assertEquals(Arrays.asList("k,SUM(v)", "b,9", "d,7"), aggregate(100, 100, lines, new AggregationFunction(AggregationType.SUM, LimitationType.GTVALUE, 6)));
		// The limit starts at 0 and moves halfway towards each value: 2.5, 5.75, 3.375.
		assertEquals(Arrays.asList("k,SUM(v)", "a,5", "b,9", "d,7"),
				aggregate(100, 100, lines, new AggregationFunction(AggregationType.SUM, LimitationType.GTWINDOWAVERAGE)));
	}

	/**
	 * The timeout fails the test if the merge waits forever once its first input has ended.
	 */
	@Test(timeout = 20000)
	public void progressingMergePlacesValuesByNameUntilBothInputsEnd() throws Exception {
		Schema other = new Schema(0, new Attribute("t", Long.class), new Attribute("w", String.class), new Attribute("v", Integer.class));
		String[] many = new String[2000];
		for (int i = 0; i < many.length; i++) {
			many[i] = i + ",w,1";
		}
		// The first input ends long before the second.
		Scan first = scan(SCHEMA, "in.csv", "7,a,3"), second = scan(other, "other.csv", many);
		ProgressingMerge merge = new ProgressingMerge(SCHEMA, other);
		PhysicalQueryPlan plan = new PhysicalQueryPlan(false);
		plan.addOperator(first, OperatorType.SOURCE);
		plan.addOperator(second, OperatorType.SOURCE);
		plan.addOperator(merge);
		plan.addStream(first, merge);
		plan.addStream(second, merge);
		List<String> lines = print(plan, merge);
		// The output schema takes the first input's attributes and then the other's attributes
		// whose names it lacks, here only w. Values an input does not have print as null.
		assertEquals("t,k,v,w", lines.get(0));
		// The header, the single row from the first file and the 2000 rows from the second make
		// 2002 lines.
		assertEquals(2002, lines.size());
		assertTrue(lines.contains("7,a,3,null") && lines.contains("1999,null,1,w"));
		// Merging a schema with itself yields the same attributes, with none doubled.
		assertEquals(SCHEMA.getAttributes(), new ProgressingMerge(SCHEMA, SCHEMA).getOutputSchema().getAttributes());
	}

	@Test
	public void scanReadsFoldersInNameOrderSkippingHeaders() throws Exception {
		File folder = new File(dir, "folder");
		String[] rows = { "1,a,5", "2", "x,y,z", "4,d,6" };
		// The files are written in reverse so that name order (0.csv to 3.csv), not creation
		// order, has to decide the output.
		for (int i = rows.length - 1; i >= 0; i--) {
			TestFiles.write(new File(folder, i + ".csv").getPath(), "t,k,v", rows[i]);
		}
		// Every file's "t,k,v" header is skipped, and only Print's header line remains. The short
		// row "2" leaves k and v null. In "x,y,z", t and v fail to convert and become null while k
		// keeps y.
		assertEquals(Arrays.asList("t,k,v", "1,a,5", "2,null,null", "null,y,null", "4,d,6"),
				run(new Scan("scan", SCHEMA, folder.getPath(), true, ",")));
	}
}
