/*
 * Checks PhysicalQueryPlan by running plans over a CSV file of numbered rows. execute must not
 * return before the sink holds every tuple, whether paging is off or on. execute(PrintStream) must
 * print a throughput that is no lower than the scanned rows per elapsed second. addPlan wires
 * scan, multiplex, merge and sink, and each test writes its own input first. deleteInput then
 * removes that input and the folders written for it.
 */
package edu.pdx.cs.niagarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.pdx.cs.niagarino.operator.Derive;
import edu.pdx.cs.niagarino.operator.Multiplex;
import edu.pdx.cs.niagarino.operator.ProgressingMerge;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.TestPlans;
import kn.uni.inf.niagarino.operator.MemoryStream;
import kn.uni.inf.niagarino.util.LambdaDerivationFunction;

import org.junit.After;
import org.junit.Test;

/**
 * The end of a run: execute() returns once the sink has every tuple, with and without paging,
 * and execute(PrintStream) prints the throughput.
 */
public class PhysicalQueryPlanTest {

	private static final String FILE = "target/plan-test.csv";
	private static final int ROWS = 5000;
	private static final Schema SCHEMA = new Schema(0, new Attribute("id", Integer.class), new Attribute("text", String.class));

	@After
	public void deleteInput() {
		TestFiles.clean();
	}

	private static void writeInput(int rows) throws Exception {
		String[] lines = new String[rows];
		for (int i = 0; i < rows; i++) {
			// Each line reads "i,row i", for example "3,row 3", so the id column holds 0 up to
			// rows - 1.
			lines[i] = i + ",row " + i;
		}
		TestFiles.write(FILE, lines);
	}

	private MemoryStream addPlan(PhysicalQueryPlan plan) throws Exception {
		writeInput(ROWS);
		Scan scan = new Scan(SCHEMA, FILE);
		Multiplex multiplex = new Multiplex(scan.getOutputSchema(), 2);
		ProgressingMerge merge = new ProgressingMerge(SCHEMA, SCHEMA);
		MemoryStream sink = new MemoryStream("sink", merge.getOutputSchema());
		plan.addOperator(scan, PhysicalQueryPlan.OperatorType.SOURCE);
		plan.addOperator(multiplex);
		plan.addOperator(merge);
		plan.addOperator(sink, PhysicalQueryPlan.OperatorType.SINK);
		plan.addStream(scan, multiplex);
		// The two streams from the multiplex to the merge fill the merge's two inputs, both
		// declared with SCHEMA, so every scanned row reaches the sink twice.
		plan.addStream(multiplex, merge);
		plan.addStream(multiplex, merge);
		plan.addStream(merge, sink);
		return sink;
	}

	@Test
	public void testExecuteReturnsAfterSinkHasEverything() throws Exception {
		for (boolean paging : new boolean[] { false, true }) {
			PhysicalQueryPlan plan = new PhysicalQueryPlan(paging);
			MemoryStream sink = addPlan(plan);
			plan.execute();
			long sum = 0;
			int count = 0;
			for (Iterator<Tuple> it = sink.getTupleIterator(); it.hasNext(); count++) {
				sum += (Integer) it.next().getAttributeValue(0);
			}
			// With ROWS = 5000 the sink must hold 10000 tuples, and their ids must add up to 2 *
			// (0 + ... + 4999) = 5000 * 4999 = 24995000. The cast to long keeps that product in
			// long arithmetic.
			assertEquals("paging " + paging, 2 * ROWS, count);
			assertEquals("paging " + paging, (long) ROWS * (ROWS - 1), sum);
		}
	}

	/**
	 * The timeout fails the test if execute never returns, for example when paging stalls behind
	 * the slow operator.
	 */
	@Test(timeout = 30000)
	public void testPagingEndsBehindASlowOperator() throws Exception {
		// more rows than the pool's 200 pages of 100 hold, and an operator slower than the scan
		int rows = 25000;
		writeInput(rows);
		// The lambda returns its input unchanged, so only timing differs from the scan's output.
		// Each call busy-waits about 20000 ns, which takes at least 0.5 s over 25000 rows.
		Derive slow = new Derive(SCHEMA, new LambdaDerivationFunction(1, "same", text -> {
			for (long end = System.nanoTime() + 20000; System.nanoTime() < end;) {
			}
			return text;
		}));
		MemoryStream sink = new MemoryStream("sink", slow.getOutputSchema());
		// The true argument turns paging on for this chain of scan, slow derive and sink.
		TestPlans.chain(true, new Scan(SCHEMA, FILE), slow, sink).execute();
		int count = 0;
		for (Iterator<Tuple> it = sink.getTupleIterator(); it.hasNext(); it.next()) {
			count++;
		}
		assertEquals(rows, count);
	}

	@Test
	public void testExecutePrintsThroughput() throws Exception {
		PhysicalQueryPlan plan = new PhysicalQueryPlan(false);
		addPlan(plan);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		long start = System.currentTimeMillis();
		plan.execute(new PrintStream(bytes));
		double elapsed = (System.currentTimeMillis() - start) / 1000d;
		// The whole printed output, trimmed, must parse as one double, so execute(PrintStream) may
		// print nothing but the number. The bound adds 0.01 s to the elapsed time so that it stays
		// finite when the run rounds to 0 s. For example, 5000 rows in 0.5 s require at least
		// about 9804 tuples/s.
		double throughput = Double.parseDouble(bytes.toString().trim());
		// every scanned tuple counts once, whatever the plan does with it afterwards
		assertTrue(throughput + " tuples/s", throughput >= ROWS / (elapsed + 0.01));
	}
}
