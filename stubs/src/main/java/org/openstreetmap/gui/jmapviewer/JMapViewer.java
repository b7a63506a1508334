/*
 * Small stand-in for the outside map-viewer library, written from its callers in this code base.
 * It fetches no tiles: it paints a blank background with the markers on top.
 */
package org.openstreetmap.gui.jmapviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;
import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;
import org.openstreetmap.gui.jmapviewer.tilesources.MapQuestOsmTileSource;

/**
 * Map panel in Web Mercator projection, 256 pixels around the world at zoom 0 and twice as many
 * at each further zoom level.
 */
public class JMapViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int TILE_SIZE = 256;
	private static final double MAX_LAT = 85.05112878;
	/** Free space kept at each side when fitting the markers, in pixels. */
	private static final int FIT_MARGIN = 10;

	private final List<MapMarker> markers = new ArrayList<MapMarker>();

	private TileSource tileSource = new MapQuestOsmTileSource();
	private double centerLat;
	private double centerLon;
	private int zoom;

	/** Creates a panel showing the whole world at zoom 0. */
	public JMapViewer() {
		setBackground(new Color(238, 238, 238));
		setPreferredSize(new Dimension(400, 400));
	}

	/**
	 * Sets the tile source; the zoom level is kept within the levels it offers.
	 *
	 * @param tileSource the tile source
	 */
	public void setTileSource(TileSource tileSource) {
		this.tileSource = tileSource;
		zoom = clampZoom(zoom);
		repaint();
	}

	/**
	 * Does nothing: this stand-in draws no zoom controls.
	 *
	 * @param visible whether the zoom controls are shown
	 */
	public void setZoomContolsVisible(boolean visible) {
	}

	/**
	 * Centres the map on a position at a zoom level, kept within the tile source's levels.
	 *
	 * @param lat latitude of the centre in degrees
	 * @param lon longitude of the centre in degrees
	 * @param zoom the zoom level
	 */
	public void setDisplayPositionByLatLon(double lat, double lon, int zoom) {
		centerLat = lat;
		centerLon = lon;
		this.zoom = clampZoom(zoom);
		repaint();
	}

	/**
	 * Adds a marker and repaints.
	 *
	 * @param marker the marker
	 */
	public void addMapMarker(MapMarker marker) {
		markers.add(marker);
		repaint();
	}

	/**
	 * Centres the map on the markers and picks the largest zoom level at which all of them fit in
	 * the panel. Does nothing when there are no markers.
	 */
	public void setDisplayToFitMapMarkers() {
		if (markers.isEmpty()) {
			return;
		}
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (MapMarker m : markers) {
			double x = lonToX(m.getLon(), 0);
			double y = latToY(m.getLat(), 0);
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		Dimension size = panelSize();
		int width = Math.max(1, size.width - 2 * FIT_MARGIN);
		int height = Math.max(1, size.height - 2 * FIT_MARGIN);
		int z = tileSource.getMaxZoom();
		while (z > tileSource.getMinZoom()
				&& ((maxX - minX) * (1L << z) > width || (maxY - minY) * (1L << z) > height)) {
			z--;
		}
		centerLon = xToLon((minX + maxX) / 2, 0);
		centerLat = yToLat((minY + maxY) / 2, 0);
		zoom = z;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		double originX = lonToX(centerLon, zoom) - getWidth() / 2.0;
		double originY = latToY(centerLat, zoom) - getHeight() / 2.0;
		for (MapMarker m : markers) {
			m.paint(g, toPanel(m.getLat(), m.getLon(), zoom, originX, originY));
		}
	}

	private Point toPanel(double lat, double lon, int z, double originX, double originY) {
		return new Point((int) Math.round(lonToX(lon, z) - originX), (int) Math.round(latToY(lat, z) - originY));
	}

	private Dimension panelSize() {
		return getWidth() > 0 && getHeight() > 0 ? getSize() : getPreferredSize();
	}

	private int clampZoom(int z) {
		return Math.max(tileSource.getMinZoom(), Math.min(tileSource.getMaxZoom(), z));
	}

	private static double worldSize(int z) {
		return TILE_SIZE * (double) (1L << z);
	}

	private static double lonToX(double lon, int z) {
		return (lon + 180.0) / 360.0 * worldSize(z);
	}

	private static double latToY(double lat, int z) {
		double rad = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * worldSize(z);
	}

	private static double xToLon(double x, int z) {
		return x / worldSize(z) * 360.0 - 180.0;
	}

	private static double yToLat(double y, int z) {
		double n = Math.PI * (1 - 2 * y / worldSize(z));
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
}
