/*
 * Turns one numeric input attribute into a running aggregate. Each derive call feeds that
 * attribute's value into a single IncrementalAggregate kept for the object's lifetime, so each
 * result covers every value seen since construction, not just the current tuple. The derived
 * attribute is named after the aggregation type and the input attribute, and it takes the input's
 * type.
 */
package edu.pdx.cs.niagarino.util;

import edu.pdx.cs.niagarino.operator.AbstractDerivationFunction;
import edu.pdx.cs.niagarino.operator.AggregationFunction;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.List;

public class AccumulatorFunction extends AbstractDerivationFunction {

	private final int attribute;
	private final AggregationFunction function;
	/**
	 * Shared by all derive calls and never reset here.
	 */
	private final IncrementalAggregate aggregate;
	
	public AccumulatorFunction(int attribute, AggregationFunction function) {
		this.attribute = attribute;
		this.function = function;
		this.aggregate = new IncrementalAggregate(function);
	}
	
	public Object derive(List<Object> inputValues, ElementMetadata metadata) {
		// A null value is passed on to update, which ignores it, so the previous aggregate is
		// returned again.
		Number number = (Number) inputValues.get(attribute);
		// SHIFT reads the segment ids from the tuple's metadata.
		aggregate.update(new Tuple(null, inputValues, metadata), number);
		// Only the IDF branch of getValue reads the tuple count passed here. The double result is
		// converted to the derived attribute's numeric type.
		return TypeSystem.convertNumber(getDerivedAttribute().getType(), (Double) aggregate.getValue(0));
	}

	public boolean isApplicable(List<Attribute> inputAttributes) {
		return TypeSystem.isNumeric(inputAttributes.get(attribute).getType());
	}

	@Override
	protected Attribute initDerivedAttribute(List<Attribute> inputAttributes) {
		// For example, SUM over an attribute named price gives "SUM(price)".
		String name = function.getAggregationType().name() + "(" + inputAttributes.get(attribute).getName() + ")";
		Class<?> type = inputAttributes.get(attribute).getType();
		return new Attribute(name, type);
	}
	
}
