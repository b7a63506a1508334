/*
 * Small stand-in for the outside map-viewer library, written from its callers in this code base.
 */
package org.openstreetmap.gui.jmapviewer;

/**
 * A geographic position in degrees.
 */
public class Coordinate {

	private final double lat;
	private final double lon;

	/**
	 * @param lat latitude in degrees
	 * @param lon longitude in degrees
	 */
	public Coordinate(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	/** @return the latitude in degrees */
	public double getLat() {
		return lat;
	}

	/** @return the longitude in degrees */
	public double getLon() {
		return lon;
	}
}
