// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.networks),
// written from its caller.
package ch.epfl.lis.networks;

/**
 * Makes the nodes of a {@link Structure} from a prototype node.
 */
public class NodeFactory<N extends Node> {

	private final N prototype;

	public NodeFactory(N prototype) {
		this.prototype = prototype;
	}

	/**
	 * Returns a new node with the given name.
	 */
	@SuppressWarnings("unchecked")
	N create(String name) {
		return (N) prototype.copy(name);
	}
}
