package edu.pdx.cs.niagarino.util;

import edu.pdx.cs.niagarino.operator.AbstractDerivationFunction;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;

import java.util.List;

/**
 * Derives the first segment id of an element plus one, or null if the element has no segment ids.
 */

public class SegmentRateDerivationFunction extends AbstractDerivationFunction {

	public boolean isApplicable(List<Attribute> inputAttributes) {
		return true;
	}

	/**
	 * Only metadata is read, so the input values are never used.
	 */
	public Object derive(List<Object> inputValues, ElementMetadata metadata) {
		List<Long> ids = metadata.getSegmentIds();
		if (ids.size() > 0)
			return ids.get(0) + 1;
		else
			return null;
	}

	@Override
	protected Attribute initDerivedAttribute(List<Attribute> inputAttributes) {
		return new Attribute("segment-rate", Long.class);
	}

}
