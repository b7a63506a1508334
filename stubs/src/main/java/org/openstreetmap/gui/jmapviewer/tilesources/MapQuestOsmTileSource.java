/*
 * Small stand-in for the outside map-viewer library, written from its callers in this code base.
 */
package org.openstreetmap.gui.jmapviewer.tilesources;

/**
 * Online street-map tile source. This stand-in fetches no tiles, so it has no base URL.
 */
public class MapQuestOsmTileSource extends AbstractOsmTileSource {

	/** Creates the source. */
	public MapQuestOsmTileSource() {
		super("MapQuest-OSM", "");
	}
}
