package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Stream;

/**
 * An operator of a physical query plan, connected to other operators through streams.
 */
public interface Operator {
	Schema getOutputSchema();

	void setQueryPlan(PhysicalQueryPlan queryPlan);

	void addInputStream(Stream stream);

	void addOutputStream(Stream stream);

	/**
	 * Starts the operator on its own thread and returns that thread.
	 * 
	 * @param sink whether the operator is a sink of the plan
	 */
	Thread start(boolean sink);
}
