/*
 * Signals a frame boundary each time the running sum of a numeric attribute reaches k, then
 * restarts the sum at zero; null values are skipped.
 */
package edu.pdx.cs.niagarino.util;

import edu.pdx.cs.niagarino.operator.Predicate;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

public class SumFramePredicate implements Predicate {
	
	private final int attributePosition;
	private final double k;
	private double sum;
	
	public SumFramePredicate(int attributePosition, Number k) {
		this.attributePosition = attributePosition;
		this.k = k.doubleValue();
		sum = 0;
	}

	public boolean isApplicable(Schema schema) {
		Class<?> type = schema.getAttribute(attributePosition).getType();
		return Number.class.isAssignableFrom(type);
	}

	public boolean evaluate(Tuple tuple) {
		Number number = (Number) tuple.getAttributeValue(attributePosition);
		if(number != null) {
			double value = number.doubleValue();
			sum += value;
			// The overshoot is dropped. With k = 10, the values 4 and 8 return true at 12, and the
			// next frame starts from 0, not 2.
			if(sum >= k) {
				sum = 0;
				return true;
			}
		}
		
		return false;
	}

}
