/*
 * Small stand-in for the outside map-viewer library, written from its callers in this code base.
 */
package org.openstreetmap.gui.jmapviewer.interfaces;

import java.awt.Graphics;
import java.awt.Point;

/**
 * A point on the map that paints itself.
 */
public interface MapMarker {

	/** @return the latitude in degrees */
	double getLat();

	/** @return the longitude in degrees */
	double getLon();

	/**
	 * Paints the marker.
	 *
	 * @param g the graphics to paint on
	 * @param position the marker's position on the panel, in pixels
	 */
	void paint(Graphics g, Point position);
}
