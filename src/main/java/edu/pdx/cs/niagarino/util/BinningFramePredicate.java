/*
 * Signals a frame boundary whenever a numeric attribute moves into a different fixed-width bin.
 * evaluate maps the value to a bin index and returns true only when that index differs from the
 * last one stored.
 */
package edu.pdx.cs.niagarino.util;

import edu.pdx.cs.niagarino.operator.Predicate;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

public class BinningFramePredicate implements Predicate {
	
	private final int attributePosition;
	
	private final double size;
	private final double offset;
	
	/**
	 * Starts at 0, so a first value in bin 0 signals no boundary, while a first value in any other
	 * bin does.
	 */
	private long currentBin;
		
	public BinningFramePredicate(int attributePosition, double size, double offset) {
		this.attributePosition = attributePosition;
		this.size = size;
		this.offset = offset;
		currentBin = 0;
	}

	public boolean isApplicable(Schema schema) {
		Class<?> type = schema.getAttribute(attributePosition).getType();
		return Number.class.isAssignableFrom(type);
	}

	public boolean evaluate(Tuple tuple) {
		Number number = (Number) tuple.getAttributeValue(attributePosition);
		// Null values return false and leave the current bin unchanged.
		if(number != null) {
			double value = number.doubleValue();
			// This rounds down. With size 10 and offset 0, the value 25 is in bin 2, -5 in bin -1
			// and 5 in bin 0.
			long bin = (long)Math.floor((value - offset) / size);
			// Any change counts, so a value that jumps back to an earlier bin also returns true.
			if(currentBin != bin) {
				currentBin = bin;
				return true;
			}
		}
		return false;
	}

}
