package kn.uni.inf.niagarino.operator.eatd.edcow;

import org.apache.commons.math3.stat.descriptive.rank.Median;

public final class Correlation {

	private Correlation() {};

	/**
	 * Median absolute deviation: the median of each value's distance from the median. E.g. {1, 2,
	 * 9} has median 2, distances {1, 0, 7}, so the result is 1.
	 */
	public static double mad(double[] autoCorrelationValues) {
		Median median = new Median();
		double firstMedian = median.evaluate(autoCorrelationValues);

		double[] array = new double[autoCorrelationValues.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = Math.abs(autoCorrelationValues[i] - firstMedian);
		}

		return median.evaluate(array);
	}

	public static double getTheta(double[] values, double gamma) {
		// Threshold is the median plus gamma times the MAD. E.g. {1, 2, 9} with gamma 2 gives 2 +
		// 2 * 1 = 4.
		return new Median().evaluate(values) + gamma * mad(values);
	}

	/**
	 * Sums over signal1's length, so signal2 must be at least as long.
	 */
	public static double computeCrossCorrelation(double[] signal1, double[] signal2) {
		double value = 0;
		for (int i = 0; i < signal1.length; i++) {
			value += signal1[i] * signal2[i];
		}
		return value;
	}

	/**
	 * Converts a Matrix to a vector
	 *
	 * @param m
	 *            The matrix which will converted
	 * @return Vector with cross-terms values.
	 */
	public static double[] matrixToVector(double[][] m) {
		// Number of entries strictly above the diagonal of a square matrix. E.g. size 4 gives (16
		// - 4) / 2 = 6.
		int arraySize = (m[0].length * m[0].length - m[0].length) / 2;
		double[] array = new double[arraySize];
		int newStart = 0;
		for (int i = 0; i < m[0].length; i++) {
			for (int j = i; j < m[0].length; j++) {
				if (i != j) {
					array[newStart++] = m[i][j];
				}
			}
		}
		return array;
	}

	/**
	 * Counts all values greater than 0 in a matrix
	 *
	 * @param m The matrix
	 * @return Number of values greater than 0
	 */
	public static int matrixNotZeroValues(double[][] m) {

		int n = 0;
		// Rows and columns both use m[0].length, so the matrix must be square.
		for (int i = 0; i < m[0].length; i++) {
			for (int j = 0; j < m[0].length; j++) {
				if (m[i][j] > 0) {
					n++;
				}
			}
		}
		return n;
	}
}
