/*
 * Small stand-in for the outside map-viewer library, written from its callers in this code base.
 */
package org.openstreetmap.gui.jmapviewer.tilesources;

import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;

/**
 * Base of tile sources that serve tiles below a base URL, with zoom levels 0 to 18.
 */
public abstract class AbstractOsmTileSource implements TileSource {

	/**
	 * @param name a name for the source
	 * @param baseUrl the URL or path the tiles would be found below; no tiles are fetched
	 */
	public AbstractOsmTileSource(String name, String baseUrl) {
	}

	@Override
	public int getMinZoom() {
		return 0;
	}

	@Override
	public int getMaxZoom() {
		return 18;
	}

	@Override
	public TileUpdate getTileUpdate() {
		return TileUpdate.Always;
	}
}
