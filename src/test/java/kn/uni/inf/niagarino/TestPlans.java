package kn.uni.inf.niagarino;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.Print;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Builds the plans the tests run: a source and operators linked in a row.
 */
public final class TestPlans {

	private TestPlans() {
	}

	/** Links the source and the operators in a row; the last operator is the sink. */
	public static PhysicalQueryPlan chain(Operator source, Operator... operators) {
		return chain(false, source, operators);
	}

	public static PhysicalQueryPlan chain(boolean paging, Operator source, Operator... operators) {
		PhysicalQueryPlan plan = new PhysicalQueryPlan(paging);
		plan.addOperator(source, PhysicalQueryPlan.OperatorType.SOURCE);
		Operator last = source;
		for (int i = 0; i < operators.length; i++) {
			if (i == operators.length - 1) {
				plan.addOperator(operators[i], PhysicalQueryPlan.OperatorType.SINK);
			} else {
				plan.addOperator(operators[i]);
			}
			plan.addStream(last, operators[i]);
			last = operators[i];
		}
		return plan;
	}

	/** Runs the source and the operators in a row into a Print and returns what it wrote. */
	public static String print(boolean printSchema, Operator source, Operator... operators) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Operator last = operators.length == 0 ? source : operators[operators.length - 1];
		Operator[] all = Arrays.copyOf(operators, operators.length + 1);
		all[operators.length] = new Print(last.getOutputSchema(), printSchema, new PrintStream(bytes, true, "UTF-8"));
		chain(source, all).execute();
		return bytes.toString("UTF-8");
	}
}
