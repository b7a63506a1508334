// A small stand-in for the outside modularity-detection library
// (package ch.epfl.lis.jmod.modularity.community), written from its caller.
package ch.epfl.lis.jmod.modularity.community;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The indivisible communities the network was split into.
 */
public class RootCommunity extends Community {

	private final List<Community> indivisibleCommunities;

	public RootCommunity(List<Community> indivisibleCommunities) {
		super(new int[0]);
		this.indivisibleCommunities = Collections.unmodifiableList(new ArrayList<Community>(indivisibleCommunities));
	}

	/**
	 * Returns the communities that no split could improve; together they hold every vertex once.
	 */
	public List<Community> getIndivisibleCommunities() {
		return indivisibleCommunities;
	}
}
