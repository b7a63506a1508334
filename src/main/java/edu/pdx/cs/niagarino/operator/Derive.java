/*
 * Each derivation function is checked against the input attributes and set up once, at
 * construction. Its derived attribute is appended after the input attributes, in function order.
 * processTuple then appends each function's result in that same order, so results line up with the
 * schema, and keeps the input tuple's metadata.
 */
package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Appends one derived value per derivation function to each tuple.
 */
public class Derive extends AbstractOperator {
	private final DerivationFunction[] functions;
	private final Schema outputSchema;

	public Derive(Schema inputSchema, DerivationFunction... functions) {
		super(Derive.class.getSimpleName(), Arrays.asList(inputSchema), 1, 1);
		this.functions = functions;
		List<Attribute> attributes = new ArrayList<Attribute>(inputSchema.getAttributes());
		for (DerivationFunction function : functions) {
			if (!function.isApplicable(inputSchema.getAttributes())) {
				throw new IllegalArgumentException("Derivation function is not applicable to the input schema.");
			}
			// setSchema has to run before getDerivedAttribute, because AbstractDerivationFunction
			// works out the attribute only in setSchema.
			function.setSchema(inputSchema.getAttributes());
			attributes.add(function.getDerivedAttribute());
		}
		// The progressing position stays valid because derived attributes only follow the input
		// ones.
		outputSchema = new Schema(inputSchema.getProgressingAttribute(), attributes.toArray(new Attribute[0]));
	}

	@Override
	public Schema getOutputSchema() {
		return outputSchema;
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		List<Object> values = new ArrayList<Object>(tuple.getValues());
		for (DerivationFunction function : functions) {
			// Each function gets the input tuple's own values, not the list that already holds
			// earlier derived results.
			values.add(function.derive(tuple.getValues(), tuple.getElementMetadata()));
		}
		pushTuple(new Tuple(outputSchema, values, tuple.getElementMetadata()));
	}
}
