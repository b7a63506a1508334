/*
 * Small stand-in for the outside map-viewer library, written from its callers in this code base.
 */
package org.openstreetmap.gui.jmapviewer.interfaces;

import java.awt.Graphics;
import java.awt.Point;

import org.openstreetmap.gui.jmapviewer.Coordinate;

/**
 * A rectangular area on the map that paints itself.
 */
public interface MapRectangle {

	/** @return the north-west corner */
	Coordinate getTopLeft();

	/** @return the south-east corner */
	Coordinate getBottomRight();

	/**
	 * Paints the rectangle.
	 *
	 * @param g the graphics to paint on
	 * @param topLeft the top-left corner on the panel, in pixels
	 * @param bottomRight the bottom-right corner on the panel, in pixels
	 */
	void paint(Graphics g, Point topLeft, Point bottomRight);
}
