// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.jmod),
// written from its caller.
package ch.epfl.lis.jmod;

import ch.epfl.lis.jmod.modularity.community.Community;
import ch.epfl.lis.jmod.modularity.community.RootCommunity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;

/**
 * Newman's leading-eigenvector modularity detection on a weighted undirected network.
 * <p>
 * All vertices start in one community. A community is split by the signs of the leading
 * eigenvector of its generalised modularity matrix while the leading eigenvalue and the
 * modularity gain are positive; communities that do not split are indivisible. Vertices without
 * edges add nothing to modularity wherever they go, so each is kept as its own indivisible
 * community.
 */
public class Jmod {

	/** Eigenvalues and gains at or below this count as zero (both are scaled by 1/2m). */
	private static final double TOLERANCE = 1e-10;

	private RootCommunity rootCommunity;

	/**
	 * Splits the network into indivisible communities, read with {@link #getRootCommunity()}.
	 */
	public void runModularityDetection(JmodNetwork network) {
		double[][] a = network.getWeights();
		int n = a.length;
		double[] degree = new double[n];
		double twoM = 0;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				degree[i] += a[i][j];
			}
			twoM += degree[i];
		}

		List<Community> indivisible = new ArrayList<Community>();
		List<Integer> connected = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			if (degree[i] == 0) {
				indivisible.add(new Community(new int[] { i }));
			} else {
				connected.add(i);
			}
		}

		if (!connected.isEmpty()) {
			// Modularity matrix scaled by 1/2m: b_ij = a_ij / 2m - k_i k_j / (2m)^2.
			double[][] b = new double[n][n];
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					b[i][j] = a[i][j] / twoM - degree[i] * degree[j] / (twoM * twoM);
				}
			}
			Deque<int[]> pending = new ArrayDeque<int[]>();
			pending.push(toArray(connected));
			while (!pending.isEmpty()) {
				int[] group = pending.pop();
				int[][] halves = bisect(b, group);
				if (halves == null) {
					indivisible.add(new Community(group));
				} else {
					pending.push(halves[1]);
					pending.push(halves[0]);
				}
			}
		}

		// Communities come out ordered by their smallest vertex index.
		Collections.sort(indivisible, new Comparator<Community>() {
			@Override
			public int compare(Community c1, Community c2) {
				return Double.compare(c1.getVertexIndexes().get(0), c2.getVertexIndexes().get(0));
			}
		});
		rootCommunity = new RootCommunity(indivisible);
	}

	/**
	 * Returns the result of the last run, or null before the first run.
	 */
	public RootCommunity getRootCommunity() {
		return rootCommunity;
	}

	/**
	 * Returns the two halves of the group (each in ascending vertex order), or null if no split
	 * raises modularity.
	 */
	private static int[][] bisect(double[][] b, int[] group) {
		int size = group.length;
		if (size < 2) {
			return null;
		}

		// Generalised modularity matrix: b restricted to the group, minus each row's sum on the
		// diagonal.
		double[][] bg = new double[size][size];
		for (int r = 0; r < size; r++) {
			double rowSum = 0;
			for (int c = 0; c < size; c++) {
				bg[r][c] = b[group[r]][group[c]];
				rowSum += bg[r][c];
			}
			bg[r][r] -= rowSum;
		}

		EigenDecomposition eigen = new EigenDecomposition(new Array2DRowRealMatrix(bg, false));
		double[] values = eigen.getRealEigenvalues();
		int lead = 0;
		for (int i = 1; i < values.length; i++) {
			if (values[i] > values[lead]) {
				lead = i;
			}
		}
		if (values[lead] <= TOLERANCE) {
			return null;
		}

		// Vertices whose entry is zero (up to rounding) join the side of the largest entry.
		double[] u = eigen.getEigenvector(lead).toArray();
		int largest = 0;
		for (int i = 1; i < size; i++) {
			if (Math.abs(u[i]) > Math.abs(u[largest])) {
				largest = i;
			}
		}
		double orientation = Math.signum(u[largest]);
		double zero = TOLERANCE * Math.abs(u[largest]);
		double[] s = new double[size];
		int plus = 0;
		for (int i = 0; i < size; i++) {
			s[i] = orientation * u[i] < -zero ? -1 : 1;
			if (s[i] > 0) {
				plus++;
			}
		}
		if (plus == size) {
			return null;
		}

		// Modularity gain (1/4m) s^T B^(g) s, which is s^T bg s / 2 with bg scaled by 1/2m.
		double gain = 0;
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size; c++) {
				gain += s[r] * bg[r][c] * s[c];
			}
		}
		gain /= 2;
		if (gain <= TOLERANCE) {
			return null;
		}

		int[] first = new int[plus];
		int[] second = new int[size - plus];
		int f = 0;
		int g = 0;
		for (int i = 0; i < size; i++) {
			if (s[i] > 0) {
				first[f++] = group[i];
			} else {
				second[g++] = group[i];
			}
		}
		return new int[][] { first, second };
	}

	private static int[] toArray(List<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}
}
