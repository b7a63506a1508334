/*
 * Small stand-in for the outside map-viewer library, written from its callers in this code base.
 */
package org.openstreetmap.gui.jmapviewer.interfaces;

/**
 * A source of map tiles and the zoom levels it offers.
 */
public interface TileSource {

	/**
	 * How cached tiles are checked for updates.
	 */
	enum TileUpdate {
		/** Tiles are never checked for updates. */
		None,
		/** Tiles are fetched again whenever they are needed. */
		Always
	}

	/** @return the smallest zoom level offered */
	int getMinZoom();

	/** @return the largest zoom level offered */
	int getMaxZoom();

	/** @return how cached tiles are checked for updates */
	TileUpdate getTileUpdate();
}
