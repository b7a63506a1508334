/*
 * Signals a frame boundary once the spread of a numeric attribute since the last boundary exceeds
 * k. evaluate widens a running min and max with each non-null value, and when max - min is greater
 * than k it returns true and restarts both from the current value.
 */
package edu.pdx.cs.niagarino.util;

import edu.pdx.cs.niagarino.operator.Predicate;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

public class MinMaxFramePredicate implements Predicate {
	
	private final int attributePosition;
	private final double k;
	/**
	 * These start at the extreme doubles, so the first value sets both.
	 */
	private double min, max;
	
	public MinMaxFramePredicate(int attributePosition, Number k) {
		this.attributePosition = attributePosition;
		this.k = k.doubleValue();
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
	}

	public boolean isApplicable(Schema schema) {
		Class<?> type = schema.getAttribute(attributePosition).getType();
		return Number.class.isAssignableFrom(type);
	}

	public boolean evaluate(Tuple tuple) {
		Number number = (Number) tuple.getAttributeValue(attributePosition);
		if(number != null) {
			double value = number.doubleValue();
			min = Math.min(min, value);
			max = Math.max(max, value);
			// With k = 5, the values 10, 13, 16 reach a spread of 6 at 16, which returns true and
			// starts the next frame at 16.
			if(Math.abs(max - min) > k) {
				min = value;
				max = value;
				return true;
			}
		}
		
		return false;
	}

}
