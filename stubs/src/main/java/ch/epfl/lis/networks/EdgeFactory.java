// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.networks),
// written from its caller.
package ch.epfl.lis.networks;

/**
 * Holds the prototype edge of a {@link Structure}. Edges are made by the caller and added with
 * {@link Structure#addEdge(Edge)}.
 */
public class EdgeFactory<E> {

	private final E prototype;

	public EdgeFactory(E prototype) {
		this.prototype = prototype;
	}
}
