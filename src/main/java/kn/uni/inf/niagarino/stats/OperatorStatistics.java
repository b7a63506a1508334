/*
 * Counts tuples and reads CPU and user time for one operator through the platform ThreadMXBean,
 * then formats both in toString. The times come from getCurrentThreadCpuTime and
 * getCurrentThreadUserTime, so they describe whichever thread calls the getter or toString, not
 * the thread that called incrementTupleCounter. An operator must therefore query them from its own
 * thread. Construction fails with UnsupportedOperationException on a JVM without thread CPU time.
 */
package kn.uni.inf.niagarino.stats;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * This class records and prints statistics for a {@link edu.pdx.cs.niagarino.operator.Operator}.
 * Recorded statistics:
 * <ul>
 * <li>tuple count
 * <li>thread CPU time
 * <li>thread CPU userspace time
 * </ul>
 */
public class OperatorStatistics {

	private long tupleCounter;
	private final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
	private String operatorId;

	public OperatorStatistics(String operatorId) {
		this.operatorId = operatorId;
		tupleCounter = 0;
		if (! threadMXBean.isThreadCpuTimeSupported()) {
			throw new UnsupportedOperationException("This JVM does not support getThreadCpuTime!");
		}
	}

	public void incrementTupleCounter() {
		tupleCounter++;
	}

	public long getThreadCpuTimeNanos() {
		if (!threadMXBean.isThreadCpuTimeSupported()) {
			throw new UnsupportedOperationException("This JVM does not support getThreadCpuTime!");
		}
		return threadMXBean.getCurrentThreadCpuTime();
	}

	public long getThreadCpuTimeMillis() {
		// Divides nanoseconds by 1e6 and truncates toward zero, so 2,999,999 ns reports 2 ms.
		return Double.valueOf(getThreadCpuTimeNanos() / 1e6).longValue();
	}

	/**
	 * Worked numbers: 12345678901 ns / 1e9 = 12.345678901, times 100 and rounded = 1235, divided
	 * by 100 = 12.35.
	 */
	public double getThreadCpuTimeSeconds() {
		// convert down and round at 2 digits
		double value = (getThreadCpuTimeNanos() / 1e9);
		value *= 100;
		value = Math.round(value);
		value /= 100;
		return value;
	}

	/**
	 * User time counts only the time the thread spent in user mode, which is part of the CPU time
	 * read above.
	 */
	public long getThreadUserTimeNanos() {
		if (!threadMXBean.isThreadCpuTimeSupported()) {
			throw new UnsupportedOperationException("Your JVM does not support getThreadCpuTime!");
		}
		return threadMXBean.getCurrentThreadUserTime();
	}

	public long getThreadUserTimeMillis() {
		return Double.valueOf(getThreadUserTimeNanos() / 1e6).longValue();
	}

	@Override
	public String toString() {
		// Each call reads the times anew, so two calls on the same thread can report different CPU
		// times for the same tuple count.
		String stats = "========\n" + "Statistics for operator \"" + operatorId + "\"" + ":\n" + "Tuple count: "
		        +tupleCounter + " tuples" + "\n" + "CPU-Time ms: " +getThreadCpuTimeMillis() + "ms" + "\n"
		        +"CPU-Userspace-Time ms: " +getThreadUserTimeMillis() + "ms";
		return stats;
	}


}
