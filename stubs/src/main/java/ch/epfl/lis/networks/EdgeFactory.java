// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.networks),
// written from its caller.
package ch.epfl.lis.networks;

/**
 * Passed to a {@link Structure}, which does not use it: edges are made by the caller and added
 * with {@link Structure#addEdge(Edge)}.
 */
public class EdgeFactory<E> {

	public EdgeFactory(E prototype) {
	}
}
