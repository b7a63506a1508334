/*
 * Boolean test on tuples, with a check that it fits a schema.
 */
package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

public interface Predicate {
	boolean isApplicable(Schema inputSchema);
	boolean evaluate(Tuple tuple);
}
