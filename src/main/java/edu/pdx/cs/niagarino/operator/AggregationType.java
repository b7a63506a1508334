/*
 * Enumerates aggregate functions and maps each one, given the Java type of its input values, to
 * the Java type of its result.
 */
package edu.pdx.cs.niagarino.operator;

public enum AggregationType {
	SUM, AVG, COUNT, MIN, MAX, REVERSALRATE, TOPCOOC, IDF, SHIFT;

	public Class<?> getOutputType(Class<?> inputType) {
		switch (this) {
		case SUM:
		case MIN:
		case MAX:
			return inputType;
		case AVG:
		case REVERSALRATE:
		case IDF:
		case SHIFT:
			return Double.class;
		case COUNT:
			return Long.class;
		case TOPCOOC:
			return String.class;
		default:
			throw new IllegalStateException("Function " + this
					+ " is not supported.");
		}
	}
}
