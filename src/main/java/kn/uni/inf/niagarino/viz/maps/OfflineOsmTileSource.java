/*
 * A JMapViewer tile source that loads tiles from a given base path or URL within a fixed zoom
 * range. It reports TileUpdate.None, so tiles are never refreshed.
 */
package kn.uni.inf.niagarino.viz.maps;

import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;
import org.openstreetmap.gui.jmapviewer.tilesources.AbstractOsmTileSource;

public class OfflineOsmTileSource extends AbstractOsmTileSource {

	private final int minZoom;
	private final int maxZoom;

	public OfflineOsmTileSource(String path, int minZoom, int maxZoom) {
		super("Offline from " + path, path);
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
	}

	@Override
	public int getMaxZoom() {
		return maxZoom;
	}

	@Override
	public int getMinZoom() {
		return minZoom;
	}

	@Override
	public TileSource.TileUpdate getTileUpdate() {
		return TileSource.TileUpdate.None;
	}
}
