/*
 * Plots each tuple as a point on a JMapViewer map in a tabbed window and forwards the tuple. When
 * the first segment id in a tuple's metadata changes, initMap refits the previous map and opens a
 * fresh one in a new tab, so each segment gets its own map. Markers are queued onto the Swing
 * event thread with invokeLater. On EOF the last map is refit to its markers.
 */
package kn.uni.inf.niagarino.viz.maps;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.tilesources.MapQuestOsmTileSource;

public class Map extends AbstractOperator {

	private final int attributePositionX;
	private final int attributePositionY;

	/**
	 * May be null: then every marker is red; otherwise the attribute at this position supplies an
	 * r,g,b text color.
	 */
	private final Integer attributePositionColor;

	private JTabbedPane tabs;
	private JMapViewer worldMap;
	/**
	 * First segment id of the tuples currently drawn; it stays null until a tuple carrying a
	 * segment id arrives.
	 */
	private Long segmentId;

	public Map(String operatorId, Schema inputSchema, int attributePositionX, int attributePositionY,
			Integer attributePositionColor) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		this.attributePositionX = attributePositionX;
		this.attributePositionY = attributePositionY;
		this.attributePositionColor = attributePositionColor;

		tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabs.setPreferredSize(new Dimension(1400, 820));
		JFrame frame = new JFrame(operatorId);
		frame.setContentPane(tabs);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		frame.pack();

		initMap();
	}

	/**
	 * The outgoing map is refit on the event thread before worldMap is replaced. The new tab is
	 * labelled with segmentId as it stands at this call, which is null for the tab the constructor
	 * creates.
	 */
	private void initMap() {
		if (worldMap != null) {
			final JMapViewer previousMap = worldMap;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					previousMap.setDisplayToFitMapMarkers();
				}
			});
		}

		worldMap = new JMapViewer();
		worldMap.setTileSource(new MapQuestOsmTileSource());
		worldMap.setZoomContolsVisible(false);
		worldMap.setPreferredSize(new Dimension(1400, 800));
		worldMap.setDisplayPositionByLatLon(39.968936, -14.217142, 2);

		JPanel now = new JPanel();
		now.setPreferredSize(new Dimension(1400, 800));
		now.add(worldMap);
		tabs.addTab("MAP " + segmentId, now);

		tabs.repaint();
	}

	public Map(String operatorId, Schema inputSchema, int attributePositionX, int attributePositionY) {
		this(operatorId, inputSchema, attributePositionX, attributePositionY, null);
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		if (!tuple.getElementMetadata().getSegmentIds().isEmpty()) {
			long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
			if (segmentId == null) {
				segmentId = currentSegmentId;
			}
			// Tuples without segment ids never switch maps. Ids 3, 3, 4 put two points on one map
			// and the third on a new tab.
			if (currentSegmentId != segmentId) {
				initMap();
				segmentId = currentSegmentId;
			}
		}

		try {
			final double lat = Double.parseDouble(String.valueOf(tuple.getAttributeValue(attributePositionX)));
			final double lon = Double.parseDouble(String.valueOf(tuple.getAttributeValue(attributePositionY)));

			// Captured in a local so a later segment switch cannot redirect markers already queued
			// for this map.
			final JMapViewer map = worldMap;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (attributePositionColor == null) {
						map.addMapMarker(new MapMarkerOwn(Color.RED, lat, lon, 2, true));
					} else {
						String color = String.valueOf(tuple.getAttributeValue(attributePositionColor));
						if (!color.equals("null")) {
							// The color text must be three comma-separated integers from 0 to 255,
							// such as 255,0,0, and a null value draws nothing. Parse errors here
							// occur later on the event thread, outside the surrounding try.
							String[] rgb = color.split(",");
							map.addMapMarker(new MapMarkerOwn(new Color(Integer.valueOf(rgb[0]),
									Integer.valueOf(rgb[1]), Integer.valueOf(rgb[2])), lat, lon, 2, true));
						}
					}
				}
			});

		} catch (Exception e) {
			pushTuple(tuple);
			return;
		}

		pushTuple(tuple);
	}

	@Override
	protected void processForwardControl(int input, Control message) {
		if (Control.Type.EOF.equals(message.getType())) {
			SwingUtilities.invokeLater(worldMap::setDisplayToFitMapMarkers);

			// blocks the operator for a very long time after the end of the stream
			try {
				Thread.sleep(1000000000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Schema getOutputSchema() {
		return getInputSchemas().get(0);
	}
}
