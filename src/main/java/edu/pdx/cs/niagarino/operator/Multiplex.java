/*
 * Operator with one input and arity outputs that keeps the input schema unchanged and passes EOF
 * backward only once every output has sent EOF back.
 */
package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Stream;

import java.util.Arrays;

public class Multiplex extends AbstractOperator {
	/**
	 * One flag per output, set when backward EOF arrives on that index.
	 */
	private final boolean[] outputEof;

	public Multiplex(String operatorId, Schema inputSchema, int arity) {
		super(operatorId, Arrays.asList(inputSchema), 1, arity);

		this.outputEof = new boolean[arity];
		Arrays.fill(this.outputEof, false);
	}

	public Multiplex(Schema inputSchema, int arity) {
		this(Multiplex.class.getSimpleName(), inputSchema, arity);
	}

	@Override
	public Schema getOutputSchema() {
		return getInputSchemas().get(0);
	}

	@Override
	protected void processBackwardControl(int input, Control message) {
		if (Control.Type.EOF.equals(message.getType())) {
			this.outputEof[input] = true;
			if (allOutputEof()) {
				pushControl(Stream.Flow.BACKWARD, new Control(Control.Type.EOF));
			}
		}
	}

	private boolean allOutputEof() {
		boolean done = true;
		for (boolean b : outputEof) {
			// With zero outputs the loop never runs, so the result is true.
			done = done && b;
		}
		return done;
	}
}
