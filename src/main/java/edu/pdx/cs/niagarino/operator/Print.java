package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;
import edu.pdx.cs.niagarino.util.TypeSystem;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;

/**
 * The sink that writes one line per tuple, its values separated by ",". The stream is flushed at
 * EOF and left open for the caller to close.
 */
public class Print extends AbstractOperator {
	private final boolean printSchema;
	private final PrintStream out;

	/**
	 * @param printSchema whether a first line names the attributes
	 */
	public Print(Schema schema, boolean printSchema, PrintStream out) {
		super(Print.class.getSimpleName(), Arrays.asList(schema), 1, 0);
		this.printSchema = printSchema;
		this.out = out;
	}

	@Override
	public Schema getOutputSchema() {
		return getInputSchemas().get(0);
	}

	@Override
	protected void process(boolean sink) {
		if (printSchema) {
			StringBuilder sb = new StringBuilder();
			for (Attribute attribute : getOutputSchema().getAttributes()) {
				sb.append(sb.length() == 0 ? "" : ",").append(attribute.getName());
			}
			out.println(sb.toString());
		}
		super.process(sink);
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tuple.getValues().size(); i++) {
			Object value = tuple.getAttributeValue(i);
			sb.append(i == 0 ? "" : ",").append(value instanceof Date ? TypeSystem.formatDate((Date) value) : value);
		}
		out.println(sb.toString());
	}

	@Override
	protected void processForwardControl(int input, Control message) {
		if (Control.Type.EOF.equals(message.getType())) {
			out.flush();
		}
		super.processForwardControl(input, message);
	}
}
