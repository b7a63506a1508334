// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.networks),
// written from its caller.
package ch.epfl.lis.networks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An undirected weighted graph of uniquely named nodes.
 */
public class Structure<N extends Node, E extends Edge<N>> {

	private final NodeFactory<N> nodeFactory;
	private final Map<String, N> nodes = new LinkedHashMap<String, N>();
	private final Map<N, Set<E>> edgesOfNode = new HashMap<N, Set<E>>();
	private int numEdges;

	public Structure(NodeFactory<N> nodeFactory, EdgeFactory<E> edgeFactory) {
		this.nodeFactory = nodeFactory;
	}

	/**
	 * Adds a node with the given name and returns it. If the name is taken, the existing node is
	 * returned and nothing is added.
	 */
	public N addNode(String name) {
		N node = nodes.get(name);
		if (node == null) {
			node = nodeFactory.create(name);
			nodes.put(name, node);
			edgesOfNode.put(node, new LinkedHashSet<E>());
		}
		return node;
	}

	/**
	 * Returns the node with the given name, or null.
	 */
	public N getNode(String name) {
		return nodes.get(name);
	}

	/**
	 * Adds an edge between two nodes of this structure. A loop (source equals target) is listed
	 * once for its node.
	 */
	public void addEdge(E edge) {
		edgesOfNode.get(edge.getSource()).add(edge);
		edgesOfNode.get(edge.getTarget()).add(edge);
		numEdges++;
	}

	/**
	 * Returns a new list of all nodes sorted by name.
	 */
	public List<N> getNodesOrderedByNames() {
		List<N> list = new ArrayList<N>(nodes.values());
		Collections.sort(list, new Comparator<N>() {
			@Override
			public int compare(N a, N b) {
				return a.getName().compareTo(b.getName());
			}
		});
		return list;
	}

	public int getNumEdges() {
		return numEdges;
	}

	/**
	 * Returns the edges that have the node as source or target.
	 */
	public Set<E> getEdges(N node) {
		return Collections.unmodifiableSet(edgesOfNode.get(node));
	}
}
