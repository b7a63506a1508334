package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Merges the tuples of all inputs, as they arrive, into one output. The output schema holds the
 * first input's attributes, then each later input's attributes whose name is not there yet; a
 * tuple's values go to their attributes' positions, null elsewhere.
 */
public class ProgressingMerge extends AbstractOperator {
	private final Schema outputSchema;
	/** For each input, the output position of each of its attributes. */
	private final int[][] positions;

	public ProgressingMerge(Schema... inputSchemas) {
		super(ProgressingMerge.class.getSimpleName(), Arrays.asList(inputSchemas), inputSchemas.length, 1);
		List<Attribute> attributes = new ArrayList<Attribute>();
		List<String> names = new ArrayList<String>();
		positions = new int[inputSchemas.length][];
		for (int i = 0; i < inputSchemas.length; i++) {
			positions[i] = new int[inputSchemas[i].getSize()];
			for (int j = 0; j < inputSchemas[i].getSize(); j++) {
				Attribute attribute = inputSchemas[i].getAttribute(j);
				if (!names.contains(attribute.getName())) {
					names.add(attribute.getName());
					attributes.add(attribute);
				}
				positions[i][j] = names.indexOf(attribute.getName());
			}
		}
		outputSchema = new Schema(inputSchemas[0].getProgressingAttribute(), attributes.toArray(new Attribute[0]));
	}

	@Override
	public Schema getOutputSchema() {
		return outputSchema;
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		Object[] values = new Object[outputSchema.getSize()];
		for (int j = 0; j < positions[input].length; j++) {
			values[positions[input][j]] = tuple.getAttributeValue(j);
		}
		pushTuple(new Tuple(outputSchema, Arrays.asList(values), tuple.getElementMetadata()));
	}
}
