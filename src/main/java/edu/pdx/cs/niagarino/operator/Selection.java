/*
 * Passes on the tuples for which the predicate holds, as the same objects, so the output schema is
 * the input one.
 */
package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.Arrays;

/**
 * Passes on the tuples for which the predicate holds.
 */
public class Selection extends AbstractOperator {
	private final Predicate predicate;

	public Selection(Schema inputSchema, Predicate predicate) {
		super(Selection.class.getSimpleName(), Arrays.asList(inputSchema), 1, 1);
		// A predicate that does not fit the schema throws here, before the operator starts.
		if (!predicate.isApplicable(inputSchema)) {
			throw new IllegalArgumentException("Predicate is not applicable to the input schema.");
		}
		this.predicate = predicate;
	}

	@Override
	public Schema getOutputSchema() {
		return getInputSchemas().get(0);
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		if (predicate.evaluate(tuple)) {
			pushTuple(tuple);
		}
	}
}
