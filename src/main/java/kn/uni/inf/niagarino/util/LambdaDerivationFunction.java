/*
 * Derives one String attribute, named by the caller, by applying a supplied function to the text
 * of one String-typed source attribute.
 */
package kn.uni.inf.niagarino.util;

import edu.pdx.cs.niagarino.operator.AbstractDerivationFunction;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;

import java.util.List;
import java.util.function.Function;

public class LambdaDerivationFunction extends AbstractDerivationFunction{
	
	/**
	 * the position in the tuple of the operators source for derivation
	 */
	private final int attributePosition;
	
	private final Function<String, String> function;
	private final String fieldName;

	
	/**
	 * Class constructor to create a new DerivationFunction.
	 */
	
	public LambdaDerivationFunction(int attributePosition, String fieldName, Function<String, String> function){
		this.attributePosition = attributePosition;
		this.function = function;
		this.fieldName = fieldName;
	}
	

	@Override
	public boolean isApplicable(List<Attribute> schema) {
		return schema.get(attributePosition).getType().equals(String.class);
	}

	@Override
	public Object derive(List<Object> tuple, ElementMetadata metadata) {
		// String.valueOf turns a null value into the text "null", so the function receives that
		// text rather than a null reference and must handle it; its result is stored unchanged.
		return function.apply(String.valueOf(tuple.get(attributePosition)));
	}


	@Override
	protected Attribute initDerivedAttribute(List<Attribute> arg) {
		return new Attribute(fieldName, String.class);
	}

}
