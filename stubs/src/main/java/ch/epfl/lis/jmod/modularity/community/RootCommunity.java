// A small stand-in for the outside modularity-detection library
// (package ch.epfl.lis.jmod.modularity.community), written from its caller.
package ch.epfl.lis.jmod.modularity.community;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The community of all vertices, together with the indivisible communities it was split into.
 */
public class RootCommunity extends Community {

	private final List<Community> indivisibleCommunities;

	public RootCommunity(int numVertices, List<Community> indivisibleCommunities) {
		super(range(numVertices));
		this.indivisibleCommunities = Collections.unmodifiableList(new ArrayList<Community>(indivisibleCommunities));
	}

	/**
	 * Returns the communities that no split could improve; together they hold every vertex once.
	 */
	public List<Community> getIndivisibleCommunities() {
		return indivisibleCommunities;
	}

	private static int[] range(int n) {
		int[] indexes = new int[n];
		for (int i = 0; i < n; i++) {
			indexes[i] = i;
		}
		return indexes;
	}
}
