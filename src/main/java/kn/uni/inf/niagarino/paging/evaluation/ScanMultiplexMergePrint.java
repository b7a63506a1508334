package kn.uni.inf.niagarino.paging.evaluation;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.Multiplex;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.Print;
import edu.pdx.cs.niagarino.operator.ProgressingMerge;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;

import java.io.File;
import java.io.PrintStream;
import java.util.Date;

import org.junit.Test;

/**
 * Testclass to compare execution time and memory consumption of 
 * queries processing the data from the traffic sensor portal.
 * The Query is a Scan, Multiplex, ProgressingMerge and Print.
 * The parameters {@link #IN_FILENAME} and {@link #PAGING} may be set.
 */
public class ScanMultiplexMergePrint {
	
	/**
	 * Position 1, starttime, is the progressing attribute: the first argument is what
	 * getProgressingAttribute returns for a schema.
	 */
	private static final Schema SCHEMA = new Schema(1, new Attribute("detectorid", Long.class), new Attribute("starttime", Date.class),
			new Attribute("volume", Integer.class), new Attribute("speed", Integer.class), new Attribute("occupancy", Integer.class),
			new Attribute("status", Integer.class));
	
	/**
	 * The filename of the data-file that is processed.
	 */
	private static final String IN_FILENAME = "portaldata.csv";
	
	/**
	 * The filename of the file the output is written into.
	 */
	private static final String OUT_FILENAME = "SelectionOut.csv";
	
	
	/**
	 * When {@link #PAGING} is {@code false} moving elements are not used.
	 * When {@link #PAGING} is {@code true} moving elements are used.
	 */
	private static final boolean PAGING = true;
	
	
	/**
	 * One Megabyte equals 1048576 bytes.
	 */
	private static final long MEGABYTE = 1048576;
	

	@Test
	public void testScanSelectPrint() throws Exception{
		// Timing spans plan construction, execution and closing the output file, so file writing
		// is part of the measured time.
		long startTime = System.currentTimeMillis();
		// Creates or truncates the file in the working directory; SelectionOut.csv is the same
		// name ScanSelectPrint writes.
		PrintStream out = new PrintStream(new File(OUT_FILENAME));
		PhysicalQueryPlan plan = queryScanSelectPrint(true,out);
		plan.execute();
		out.flush();
		out.close();
		long stopTime = System.currentTimeMillis();
		
		//Print Execution time:
		long elapsedTime = stopTime - startTime;
		System.out.println("Time Used: " + elapsedTime);
		
		//Print memory information:
		Runtime runtime = Runtime.getRuntime();
		// Collecting first makes the used-memory figure mostly live objects, but gc is only a
		// request to the JVM.
		runtime.gc();
		long memory = runtime.totalMemory() - runtime.freeMemory();
		System.out.println("Used memory is bytes: " + memory);
		System.out.println("Used memory is megabytes: " + bytesToMegabytes(memory));
	}
	
	
	/**
	 * Constructs the query with operators Scan, Multiplex, ProgressingMerge, and Print.
	 * @param printSchema Print schema an data seperate or together
	 * @param out the stream the output is written to
	 * @return the built query
	 * @throws Exception if building the query fails
	 */
	private PhysicalQueryPlan queryScanSelectPrint(boolean printSchema, final PrintStream out) throws Exception {
		Operator scan = new Scan(SCHEMA, IN_FILENAME);
		// Multiplex is built with 2 outputs, so ProgressingMerge takes the same schema once per
		// input.
		Operator multiplex = new Multiplex(scan.getOutputSchema(), 2);
		Operator merge = new ProgressingMerge(multiplex.getOutputSchema(), multiplex.getOutputSchema());
		Operator print = new Print(merge.getOutputSchema(), printSchema, out);

		// PAGING decides whether the plan uses moving elements.
		PhysicalQueryPlan plan = new PhysicalQueryPlan(PAGING);
		plan.addOperator(scan, PhysicalQueryPlan.OperatorType.SOURCE);
		plan.addOperator(multiplex);
		plan.addOperator(merge);
		plan.addOperator(print, PhysicalQueryPlan.OperatorType.SINK);
		plan.addStream(scan, multiplex);
		plan.addStream(multiplex, merge);
		// The same pair is connected twice, one stream per Multiplex output and ProgressingMerge
		// input, matching the 2 and the two schemas passed above.
		plan.addStream(multiplex, merge);
		plan.addStream(merge, print);

		return plan;
	}
	
	
	/**
	 * calculates megabyte from given byte
	 * (1 megabyte = 1048576 byte)
	 * @param bytes the input bytes
	 * @return megabytes from input parameter
	 */
	private long bytesToMegabytes(long bytes) {
		// Integer division truncates: 1572864 bytes gives 1, and 1048575 bytes gives 0.
		return bytes / MEGABYTE;
	}
	
}
