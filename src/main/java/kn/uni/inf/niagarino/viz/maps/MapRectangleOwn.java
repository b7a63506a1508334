/*
 * A JMapViewer map rectangle that paints its geographic box as a filled, slightly rounded
 * rectangle in one color. It restores the Graphics color and stroke afterwards so later drawing is
 * unaffected.
 */
package kn.uni.inf.niagarino.viz.maps;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

import org.openstreetmap.gui.jmapviewer.Coordinate;
import org.openstreetmap.gui.jmapviewer.interfaces.MapRectangle;

public class MapRectangleOwn implements MapRectangle {

	private Coordinate topLeft;
	private Coordinate bottomRight;
	private Color color;
	private Stroke stroke;

	/**
	 * Takes the corner Coordinate objects of rect by reference, not as copies, with a new color
	 * and a 1px stroke.
	 */
	public MapRectangleOwn(MapRectangleOwn rect, Color color) {
		this(rect.getTopLeft(), rect.getBottomRight(), color, new BasicStroke(1));
	}

	public MapRectangleOwn(Coordinate topLeft, Coordinate bottomRight) {
		this(topLeft, bottomRight, Color.BLUE, new BasicStroke(1));
	}

	public MapRectangleOwn(Coordinate topLeft, Coordinate bottomRight, Color color, Stroke stroke) {
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
		this.color = color;
		this.stroke = stroke;
	}

	@Override
	public Coordinate getTopLeft() {
		return topLeft;
	}

	@Override
	public Coordinate getBottomRight() {
		return bottomRight;
	}

	@Override
	public void paint(Graphics g, Point topLeft, Point bottomRight) {
		Color oldColor = g.getColor();

		g.setColor(color);
		Stroke oldStroke = null;
		// Stroke can only be set on a Graphics2D. On a plain Graphics it is skipped and oldStroke
		// stays null, and the matching check below then leaves the stroke alone.
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g;
			oldStroke = g2.getStroke();
			g2.setStroke(stroke);
		}

		g.fillRoundRect(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y, 2, 2);

		g.setColor(oldColor);
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setStroke(oldStroke);
		}
	}

}
