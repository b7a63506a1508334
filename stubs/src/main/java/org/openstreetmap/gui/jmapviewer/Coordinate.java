/*
 * Small stand-in for the outside map-viewer library, written from its callers in this code base.
 */
package org.openstreetmap.gui.jmapviewer;

/**
 * A geographic position in degrees.
 */
public class Coordinate {

	private double lat;
	private double lon;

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

	/** @param lat the latitude in degrees */
	public void setLat(double lat) {
		this.lat = lat;
	}

	/** @return the longitude in degrees */
	public double getLon() {
		return lon;
	}

	/** @param lon the longitude in degrees */
	public void setLon(double lon) {
		this.lon = lon;
	}

	@Override
	public String toString() {
		return "Coordinate[" + lat + ", " + lon + "]";
	}
}
