package edu.pdx.cs.niagarino.util;

import edu.pdx.cs.niagarino.operator.AbstractDerivationFunction;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;

import java.util.List;

/**
 * Derives the difference between a numeric attribute and the latest non-null value seen at the
 * reference position, or null while either is unknown.
 */
public class DeltaFunction extends AbstractDerivationFunction {

	private final int attributePosition;
	private final int referencePosition;
	private Double reference;

	public DeltaFunction(int attributePosition, int referencePosition) {
		this.attributePosition = attributePosition;
		this.referencePosition = referencePosition;
	}

	public Object derive(List<Object> inputValues, ElementMetadata metadata) {
		Number latest = (Number) inputValues.get(referencePosition);
		if (latest != null) {
			reference = latest.doubleValue();
		}
		Number value = (Number) inputValues.get(attributePosition);
		if (value == null || reference == null) {
			return null;
		}
		return value.doubleValue() - reference;
	}

	public boolean isApplicable(List<Attribute> inputAttributes) {
		return TypeSystem.isNumeric(inputAttributes.get(attributePosition).getType())
				&& TypeSystem.isNumeric(inputAttributes.get(referencePosition).getType());
	}

	@Override
	protected Attribute initDerivedAttribute(List<Attribute> inputAttributes) {
		// For example, speed against AVG(speed) is named "DELTA(speed)".
		return new Attribute("DELTA(" + inputAttributes.get(attributePosition).getName() + ")", Double.class);
	}
}
