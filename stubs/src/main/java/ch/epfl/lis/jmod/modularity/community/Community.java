// A small stand-in for the outside modularity-detection library
// (package ch.epfl.lis.jmod.modularity.community), written from its caller.
package ch.epfl.lis.jmod.modularity.community;

import no.uib.cipr.matrix.DenseVector;

/**
 * A set of vertices, given as indexes into the nodes of the network ordered by name.
 */
public class Community {

	private final DenseVector vertexIndexes;

	/**
	 * @param vertexIndexes the vertex indexes, kept in the given order
	 */
	public Community(int[] vertexIndexes) {
		double[] data = new double[vertexIndexes.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = vertexIndexes[i];
		}
		this.vertexIndexes = new DenseVector(data, false);
	}

	/**
	 * Returns the vertex indexes (whole numbers stored as doubles).
	 */
	public DenseVector getVertexIndexes() {
		return vertexIndexes;
	}

	public int getCommunitySize() {
		return vertexIndexes.size();
	}
}
