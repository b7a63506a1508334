/*
 * Runs a four-stage stream query over a CSV whose rows carry a timestamp, pid, cid, cell midpoints
 * and a percentage column. A scan reads the rows, a value window groups them, an ordered aggregate
 * sums one column for each pid, and a print stage writes the results to a file. The method only
 * builds and executes the plan, so it passes unless execution throws.
 */
package kn.uni.inf;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.AggregationFunction;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.OrderedAggregate;
import edu.pdx.cs.niagarino.operator.Print;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;

import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class HeatmapTest {

    private static final Schema SCHEMA = new Schema(0,
            new Attribute("tsAtUpdate", Long.class),
            new Attribute("pid", Integer.class),
            new Attribute("cid", Integer.class),
            new Attribute("c_midx", Double.class),
            new Attribute("c_midy", Double.class),
            new Attribute("pidPercentTimeInCellPerWindow", Double.class)
    );
    private static final String IN_FILENAME = "frames-180s.csv";
    private static final String OUT_FILENAME = "outstream.csv";


    @Test
    public void testHeatmap() throws Exception {
        Operator scan = new Scan(SCHEMA, IN_FILENAME);
        Operator window = new ValueWindow(scan.getOutputSchema(), 1000000000000L, 1000000000000L);
        // Groups on position 1 (pid) and sums position 5 (pidPercentTimeInCellPerWindow) within
        // each window.
        Operator aggregate = new OrderedAggregate(window.getOutputSchema(), new int[]{1}, new int[]{5}, AggregationFunction.SUM);
        // new PrintStream(File) creates or truncates outstream.csv in the working directory, and
        // it can throw, which the method's throws clause covers.
        Operator print = new Print(aggregate.getOutputSchema(), true,
                new PrintStream(new File(OUT_FILENAME)));

        PhysicalQueryPlan plan = new PhysicalQueryPlan(false);
        plan.addOperator(scan, PhysicalQueryPlan.OperatorType.SOURCE);
        plan.addOperator(window);
        plan.addOperator(aggregate);
        plan.addOperator(print, PhysicalQueryPlan.OperatorType.SINK);

        plan.addStream(scan, window);
        plan.addStream(window, aggregate);
        plan.addStream(aggregate, print);

        plan.execute();
    }
}
