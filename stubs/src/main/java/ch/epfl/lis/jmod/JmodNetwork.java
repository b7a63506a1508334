// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.jmod),
// written from its caller.
package ch.epfl.lis.jmod;

import ch.epfl.lis.networks.Edge;
import ch.epfl.lis.networks.Node;
import ch.epfl.lis.networks.Structure;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The weighted adjacency matrix of a structure. Row and column i belong to node i of
 * {@link Structure#getNodesOrderedByNames()}. An edge adds its weight at (i, j) and (j, i), a
 * loop adds it once at (i, i), and parallel edges add up.
 */
public class JmodNetwork {

	private final double[][] weights;

	public <N extends Node, E extends Edge<N>> JmodNetwork(Structure<N, E> structure) {
		List<N> nodes = structure.getNodesOrderedByNames();
		Map<N, Integer> index = new IdentityHashMap<N, Integer>();
		for (int i = 0; i < nodes.size(); i++) {
			index.put(nodes.get(i), i);
		}
		weights = new double[nodes.size()][nodes.size()];
		// Every edge is reached from both of its ends; count it once.
		Set<E> seen = Collections.newSetFromMap(new IdentityHashMap<E, Boolean>());
		for (N node : nodes) {
			for (E edge : structure.getEdges(node)) {
				if (seen.add(edge)) {
					int i = index.get(edge.getSource());
					int j = index.get(edge.getTarget());
					weights[i][j] += edge.getWeight();
					if (i != j) {
						weights[j][i] += edge.getWeight();
					}
				}
			}
		}
	}

	public void setName(String name) {
	}

	double[][] getWeights() {
		return weights;
	}
}
