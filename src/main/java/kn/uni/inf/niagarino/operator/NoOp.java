package kn.uni.inf.niagarino.operator;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Schema;

import java.util.Arrays;

/**
 * Single-input operator whose output schema is exactly its input schema. It adds no tuple handling
 * of its own.
 */
public class NoOp extends AbstractOperator {

    private final Schema outputSchema;

    public NoOp(Schema schema) {
        super("NoOp", Arrays.asList(schema), 1, 1);
        outputSchema = schema;
    }

    @Override
    public Schema getOutputSchema() {
        return outputSchema;
    }

}
