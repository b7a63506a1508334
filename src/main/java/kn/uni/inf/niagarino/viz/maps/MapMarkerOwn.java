package kn.uni.inf.niagarino.viz.maps;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

/**
 * Circle marker with its own color, diameter and fill mode, drawn around the map position.
 */
public class MapMarkerOwn implements MapMarker {

	private double lat;
	private double lon;

	private Color color;
	private int size;
	private boolean filled;

	/**
	 * Constructs a yellow 8px filled marker.
	 * 
	 * @param lat
	 * @param lon
	 */
	public MapMarkerOwn(double lat, double lon) {
		this(Color.YELLOW, lat, lon, 8, true);
	}

	/**
	 * Constructs a filled 4px marker.
	 * 
	 * @param color
	 * @param lat
	 * @param lon
	 */
	public MapMarkerOwn(Color color, double lat, double lon) {
		this(color, lat, lon, 4, true);
	}

	/**
	 * Constructs a marker
	 * 
	 * @param color
	 *            The color used to paint the circle
	 * @param lat
	 *            The latitude of the marker's position
	 * @param lon
	 *            The longitude of the marker's position
	 * @param size
	 *            The diameter of the circle in pixel
	 * @param filled
	 *            Set to <code>true</code> if the circle should be filled,
	 *            otherwise only its outline is drawn
	 */
	public MapMarkerOwn(Color color, double lat, double lon, int size, boolean filled) {
		this.color = color;
		this.lat = lat;
		this.lon = lon;
		this.size = size;
		this.filled = filled;
	}

	@Override
	public double getLat() {
		return lat;
	}

	@Override
	public double getLon() {
		return lon;
	}

	@Override
	public void paint(Graphics g, Point position) {
		// Integer halving: for size 5 the offset is 2, so the circle spans 2 pixels left and 3
		// right of the point.
		int sizeh = size / 2;
		g.setColor(color);
		if (filled)
			g.fillOval(position.x - sizeh, position.y - sizeh, size, size);
		else
			g.drawOval(position.x - sizeh, position.y - sizeh, size, size);
	}

}
