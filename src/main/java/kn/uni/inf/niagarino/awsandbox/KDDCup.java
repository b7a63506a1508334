/*
 * Scans a comma-separated log file, passes its tuples through a value window and prints the window
 * output to standard output. The three operators form one chain that runs on the calling thread
 * when execute is called.
 */
package kn.uni.inf.niagarino.awsandbox;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.Print;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;

import java.util.Date;

public final class KDDCup {
    
    /**
     * Index 3 makes the Date-typed time column the schema's progressing attribute.
     */
    private Schema schema = new Schema(3, new Attribute("enrollmentid", String.class), 
            new Attribute("username", String.class), 
            new Attribute("courseid", String.class),
            new Attribute("time", Date.class),
            new Attribute("source", String.class),
            new Attribute("event", String.class),
            new Attribute("object", String.class));
    
    public static void main(String[] args) {
        new KDDCup();
    }
    
    private KDDCup() {
        Operator scan = new Scan("scan", schema,
                "/Users/researcher/Desktop/kddcup/test/log_test.csv", true, ",");
        // Both window arguments equal 86400 × 10000 = 864,000,000.
        Operator window = new ValueWindow(scan.getOutputSchema(), 86400 * 10000L, 86400 * 10000L);
        Operator print = new Print(window.getOutputSchema(), true, System.out);
        
        PhysicalQueryPlan plan = new PhysicalQueryPlan(false);
        plan.addOperator(scan, PhysicalQueryPlan.OperatorType.SOURCE);
        plan.addOperator(window);
        plan.addOperator(print, PhysicalQueryPlan.OperatorType.SINK);
        plan.addStream(scan, window);
        plan.addStream(window, print);
        plan.execute();
    }
}
