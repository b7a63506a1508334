/*
 * Plots each tuple as a point on a JMapViewer map backed by offline tiles and forwards the tuple.
 * Maps are stacked in one scrollable panel: when the first segment id in a tuple's metadata
 * changes, initMap refits the previous map and appends a new one, so each segment gets its own
 * map. Markers are queued onto the Swing event thread with invokeLater. On EOF the last map is
 * refit to its markers.
 */
package kn.uni.inf.niagarino.viz.maps;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.openstreetmap.gui.jmapviewer.JMapViewer;

public class WorldMap extends AbstractOperator {

	private final int attributePositionX;
	private final int attributePositionY;

	private final Integer attributePositionColor;

	private JPanel mainPanel;
	private JMapViewer worldMap;
	private Long segmentId;

	public WorldMap(String operatorId, Schema inputSchema, int attributePositionX, int attributePositionY,
			Integer attributePositionColor) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		this.attributePositionX = attributePositionX;
		this.attributePositionY = attributePositionY;
		this.attributePositionColor = attributePositionColor;

		mainPanel = new JPanel(new FlowLayout());
		// The tall preferred size gives the scroll pane room to reach the maps stacked in the
		// panel.
		mainPanel.setPreferredSize(new Dimension(1800, 8000));

		// Runs before the frame is built, so the first map is already in mainPanel when the frame
		// is packed.
		initMap();

		JScrollPane scrollPanel = new JScrollPane(mainPanel);
		JFrame frame = new JFrame(operatorId);
		frame.setContentPane(scrollPanel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		frame.pack();
	}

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
		// Offline tiles are limited to zoom levels 1 to 10; the start zoom of 9 below falls inside
		// that range.
		worldMap.setTileSource(
				new OfflineOsmTileSource("file:///Users/example/Desktop/jTileDownloader/tiles/", 1, 10));
		worldMap.setDisplayPositionByLatLon(42.357022, -71.059624, 9);
		worldMap.setZoomContolsVisible(false);

		mainPanel.add(worldMap);
		mainPanel.validate();
	}

	public WorldMap(String operatorId, Schema inputSchema, int attributePositionX, int attributePositionY) {
		this(operatorId, inputSchema, attributePositionX, attributePositionY, null);
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		if (!tuple.getElementMetadata().getSegmentIds().isEmpty()) {
			long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
			if (segmentId == null) {
				segmentId = currentSegmentId;
			}
			// segmentId is unboxed here. Ids 3 then 4 append a new map, while tuples without
			// segment ids stay on the current one.
			if (currentSegmentId != segmentId) {
				initMap();
				segmentId = currentSegmentId;
			}
		}

		try {
			final double lat = Double.parseDouble(String.valueOf(tuple.getAttributeValue(attributePositionX)));
			final double lon = Double.parseDouble(String.valueOf(tuple.getAttributeValue(attributePositionY)));

			// Captured so markers already queued keep targeting this map after a segment switch
			// replaces worldMap.
			final JMapViewer map = worldMap;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (attributePositionColor == null) {
						map.addMapMarker(new MapMarkerOwn(Color.BLACK, lat, lon, 5, true));
					} else {
						String color = String.valueOf(tuple.getAttributeValue(attributePositionColor));
						if (!color.equals("null")) {
							String[] rgb = color.split(",");
							map.addMapMarker(new MapMarkerOwn(new Color(Integer.valueOf(rgb[0]),
									Integer.valueOf(rgb[1]), Integer.valueOf(rgb[2])), lat, lon, 5, true));
						}
					}
				}
			});

		} catch (Exception e) {
			// Only failures in reading or parsing the coordinates land here. The tuple is still
			// forwarded, but no marker is queued.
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
				// 1,000,000,000 ms is about 11.6 days.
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
