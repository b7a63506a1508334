// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.networks),
// written from its caller.
package ch.epfl.lis.networks;

/**
 * A named vertex of a {@link Structure}.
 */
public class Node {

	private final String name;

	/**
	 * A node without a name, used as the prototype of a {@link NodeFactory}.
	 */
	public Node() {
		this(null);
	}

	Node(String name) {
		this.name = name;
	}

	/**
	 * Returns the name the node was added under.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns a new node of the same kind with the given name.
	 */
	Node copy(String name) {
		return new Node(name);
	}
}
