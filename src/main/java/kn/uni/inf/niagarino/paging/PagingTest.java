/*
 * A JUnit test that builds a paged query plan over a file, runs it to a CSV and prints elapsed
 * time and heap use. The scan is split in two by Multiplex. One copy passes through a value
 * window, an ordered aggregate and rate derivation; ProgressingMerge joins it back with the raw
 * copy. Derive then adds a delta and a running sum before Print writes each record.
 */
package kn.uni.inf.niagarino.paging;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.AggregationFunction;
import edu.pdx.cs.niagarino.operator.Derive;
import edu.pdx.cs.niagarino.operator.Multiplex;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.OrderedAggregate;
import edu.pdx.cs.niagarino.operator.Print;
import edu.pdx.cs.niagarino.operator.ProgressingMerge;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.util.AccumulatorFunction;
import edu.pdx.cs.niagarino.util.DeltaFunction;
import edu.pdx.cs.niagarino.util.SegmentRateDerivationFunction;

import java.io.File;
import java.io.PrintStream;
import java.util.Date;

import org.junit.Test;

public class PagingTest{



    private static final int MINMAX = 25;
    /**
     * The attributes are listed in column order, so column 3 refers to speed in the raw records.
     */
    private static final Schema SCHEMA = new Schema(1,
            new Attribute("detectorid", Long.class), new Attribute("starttime",
            Date.class), new Attribute("volume", Integer.class), new Attribute(
            "speed", Integer.class), new Attribute("occupancy", Integer.class),
            new Attribute("status", Integer.class));										// The schema of the input records
    /**
     * This is read relative to the working directory the test runs in.
     */
    private static final String IN_FILENAME = "1228";
    private static final String OUT_FILENAME = "Pagingtest.csv";
    private static final int MAX_ERROR = 16;
    private static final boolean SATISFYING_TUPLE_IN_FRAME = true;
    private static final int K_MIN = 110;
    private static final int K_MAX = 110;
    private static final int K_INC = 1;
    private static final int SIZE_MIN = 300000;
    private static final int SIZE_MAX = 300000;
    private static final int SIZE_INC = 20000; 	
    private static final boolean PAGING = true;			
    private static final long MEGABYTE = 1024L * 1024L;


    @Test
    public void testRMSFrameForAvgSpeed() throws Exception {
        // The timing covers building the plan as well as executing it.
        long startTime = System.currentTimeMillis();	
        PrintStream out = new PrintStream(new File(OUT_FILENAME));
        PhysicalQueryPlan plan = queryRMSFrameForAvgSpeed(MAX_ERROR, true, out);
        plan.execute();
        out.flush();
        out.close();
        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - startTime;
        System.out.println("Time Used: " + elapsedTime);

        Runtime runtime = Runtime.getRuntime();
        // GC runs first so the figure comes closer to live objects; System.gc is only a request,
        // so the result can vary.
        runtime.gc();
        long memory = runtime.totalMemory() - runtime.freeMemory();
        System.out.println("Used memory is bytes: " + memory);
        System.out.println("Used memory is megabytes: " + bytesToMegabytes(memory));
		
    }


    /**
     * Retrieves a plan using RMS over the data in each frame
     */
    private PhysicalQueryPlan queryRMSFrameForAvgSpeed(int maxError, boolean printSchema, PrintStream out) throws Exception {
        Operator scan = new Scan(SCHEMA,  IN_FILENAME);
        // Two outputs are needed because the raw stream feeds both the window and the merge.
        Operator multiplex = new Multiplex(scan.getOutputSchema(),2);
        Operator window = new ValueWindow(multiplex.getOutputSchema(),100L,70L);

        // No grouping columns are given, and AVG and COUNT are both applied to column 3 of the
        // window output.
        Operator aggregate = new OrderedAggregate(window.getOutputSchema(),new int[] {}, new int[] {3,3}, AggregationFunction.AVG, AggregationFunction.COUNT);
        Operator deriveRate = new Derive(aggregate.getOutputSchema(), new SegmentRateDerivationFunction());

        // The schemas are listed raw first and derived second, the same order in which the two
        // streams reach merge below.
        Operator merge = new ProgressingMerge(multiplex.getOutputSchema(),deriveRate.getOutputSchema());
        Operator derive = new Derive(merge.getOutputSchema(),
                new DeltaFunction(3,6),new AccumulatorFunction(8,AggregationFunction.SUM));

        Operator print = new Print(derive.getOutputSchema(), printSchema,
                out);
        // PAGING is true, so the plan runs with paging turned on.
        PhysicalQueryPlan plan = new PhysicalQueryPlan(
                PAGING);
        // Scan is registered as the source and Print as the sink; the other operators are
        // registered without a type.
        plan.addOperator(scan, PhysicalQueryPlan.OperatorType.SOURCE);
        plan.addOperator(multiplex);
        plan.addOperator(window);
        plan.addOperator(aggregate);
        plan.addOperator(deriveRate);


        plan.addOperator(merge);
        plan.addOperator(derive);
        plan.addOperator(print, PhysicalQueryPlan.OperatorType.SINK);
        // The edges must match the schemas each operator was built with, or the plan's records
        // will not line up.
        plan.addStream(scan, multiplex);

        plan.addStream(multiplex, merge);
        plan.addStream(multiplex,window);
        plan.addStream(window, aggregate);
        plan.addStream(aggregate, deriveRate);
        plan.addStream(deriveRate, merge);
        plan.addStream(merge, derive);

        plan.addStream(derive, print);
        return plan;
    }
    private long bytesToMegabytes(long bytes) {
        // Integer division truncates, so 1.5 MB of heap is reported as 1.
        return bytes / MEGABYTE;
    }
}
