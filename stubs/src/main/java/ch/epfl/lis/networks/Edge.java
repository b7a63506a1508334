// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.networks),
// written from its caller.
package ch.epfl.lis.networks;

/**
 * A weighted edge between two nodes. The structure treats it as undirected.
 */
public class Edge<N> {

	private final N source;
	private final N target;
	private final double weight;

	/**
	 * An edge without ends and with weight 1, used as the prototype of an {@link EdgeFactory}.
	 */
	public Edge() {
		this(null, null, 1.0);
	}

	public Edge(N source, N target, double weight) {
		this.source = source;
		this.target = target;
		this.weight = weight;
	}

	public N getSource() {
		return source;
	}

	public N getTarget() {
		return target;
	}

	public double getWeight() {
		return weight;
	}
}
