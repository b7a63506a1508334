/*
 * Burns at least 0.3 s of CPU time on the current thread. It then checks that OperatorStatistics
 * reports thread CPU and user time in milliseconds and seconds, against ThreadMXBean's nanosecond
 * counters divided by 1e6 and 1e9.
 */
package kn.uni.inf.niagarino.stats;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.junit.Test;

/**
 * Checks the CPU time units of {@link OperatorStatistics} against the current thread's CPU time.
 */
public class OperatorStatisticsTest {

	@Test
	public void cpuTimesAreInMillisAndSeconds() {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		double sum = 0;
		// Spins until 300,000,000 ns of CPU time, so a reading in the wrong unit misses by far
		// more than the tolerance.
		while (bean.getCurrentThreadCpuTime() < 300_000_000L) {
			sum += Math.sqrt(sum + 1);
		}
		OperatorStatistics statistics = new OperatorStatistics("op");
		// The 20 ms tolerance absorbs the time between the two readings.
		assertEquals(bean.getCurrentThreadCpuTime() / 1e6, statistics.getThreadCpuTimeMillis(), 20);
		assertEquals(bean.getCurrentThreadUserTime() / 1e6, statistics.getThreadUserTimeMillis(), 20);
		assertEquals(bean.getCurrentThreadCpuTime() / 1e9, statistics.getThreadCpuTimeSeconds(), 0.03);
	}
}
