/*
 * Functional interface mapping a String input to a result of type R.
 */
package kn.uni.inf.niagarino.util;

@FunctionalInterface
public interface StringFunction<R> {
	public R apply(String input);
}
