package kn.uni.inf.niagarino.viz;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.ui.RefineryUtilities;

/**
 * 
 * Operator for visualizing cell values
 */
public class CellVisualization extends AbstractOperator{

	/** last seen segment id */
    private Long lastSegmentId = -1L;
    /** storage for grid cells and corresponding values */
	private HashMap<String, Integer> cellValues = new HashMap<String,Integer>();
	/** attribute position for the grid cell id */
	private final int attributePositionCell;
	/** attribute position for the value of a grid cell */
	private final int attributePositionValue;
	/** JPanel for layering operations */
	private final JLayeredPane mainPanel;
	/** number of grid cells per side */
	private final int gridSize;
	
	public CellVisualization(String operatorId, Schema inputSchema, int attributePositionCell, int attributePositionValue, String backgroundImage, int gridSize) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		this.attributePositionCell = attributePositionCell;
		this.attributePositionValue = attributePositionValue;
		this.gridSize = gridSize;
		mainPanel = new JLayeredPane();
		// absolute positioning
		mainPanel.setLayout(null);
		
		// set background image
		JLabel wIcon = new JLabel();
	    // Fallback size, kept when reading the image throws. The panel and every grid layer then
	    // span 800x800.
	    wIcon.setBounds(0, 0, 800, 800);	    
	    try {
			BufferedImage wPic = ImageIO.read(new File(backgroundImage));
			wIcon = new JLabel(new ImageIcon(wPic));
			wIcon.setBounds(0, 0, wPic.getWidth(), wPic.getHeight());  			
		} catch (Exception e) {
			e.printStackTrace();
		}

		mainPanel.add(wIcon, JLayeredPane.DEFAULT_LAYER);

		// set frame and layer settings
		final JFrame frame = new JFrame("CellVisualization");		
		// Grid layers take their size from this preferred size, so the grid always spans the
		// background.
		mainPanel.setPreferredSize(new Dimension(wIcon.getWidth(),wIcon.getHeight()));
		frame.setContentPane(mainPanel);
		RefineryUtilities.centerFrameOnScreen(frame);
		frame.pack();
		frame.setVisible(true);
	}

	
	@Override
	protected void processTuple(int input, Tuple tuple) {		
		// Only the first segment id of the metadata counts, and it must be a Long.
		long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
		
		// paint current grid layer / paint grid and reset hash map
		if (currentSegmentId != lastSegmentId) {
			// An empty segment adds no layer. Layers are never removed, so each finished segment
			// stacks another one. A segment is painted only once the next one begins. The map is
			// copied so the layer keeps its own values. The layer is added and shown on the Swing
			// thread.
			if (cellValues.size() > 0) {
				final CellPanel layer = new CellPanel(
						mainPanel.getPreferredSize().width,
						mainPanel.getPreferredSize().height,
						gridSize,new HashMap<String, Integer>(cellValues));
				SwingUtilities.invokeLater(() -> {
					mainPanel.add(layer, JLayeredPane.PALETTE_LAYER);
					mainPanel.repaint();
				});
			}
			// reset HashMap
			cellValues = new HashMap<String, Integer>();
			// lastSegmentId starts at -1, so the first tuple enters this branch with an empty map.
			lastSegmentId = currentSegmentId;
		}

		String cellPos = String.valueOf(tuple.getAttributeValue(attributePositionCell));
		// String.valueOf(null) gives "null", so tuples without a cell are not stored but are still
		// forwarded. A repeated cell keeps its last value. A value that is not an integer throws
		// NumberFormatException here, uncaught.
		if (!cellPos.equals("null")) {
			cellValues.put(String.valueOf(tuple.getAttributeValue(attributePositionCell)),
					Integer.valueOf(String.valueOf(tuple
							.getAttributeValue(attributePositionValue))));
		}
		
		// forward input tuple unmodified
		pushTuple(tuple);
	}

	@Override
	public Schema getOutputSchema() {
		// output same as input
		return getInputSchemas().get(0);
	}	
	
	private final class CellPanel extends JPanel{
		private int gridSize;
		private int sheight;
		private int swidth;
		private HashMap<String, Integer> cellValues;
		
		private CellPanel(int width, int height, int gridSize, HashMap<String, Integer> cellValues){
			this.setBounds(0, 0, width, height);
			this.gridSize = gridSize;
			// Integer division: 800 px with gridSize 10 gives 80 px cells.
			this.sheight = height / gridSize;
			this.swidth = width / gridSize;
			this.cellValues = cellValues;
			// Fully transparent, so lower layers and the background show through.
			this.setBackground(new Color(0, 0, 0, 0));
			this.setForeground(new Color(0, 0, 0, 0));
			this.setOpaque(false);
		}
		
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// sort keys by value (highest to lowest value / descending)
			Map.Entry[] sorted = sortHashMap(cellValues, 255);
			
			// iterate over sorted HashMap and paint
			for (int m = 0; m < sorted.length; m++) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, Integer> entry = sorted[m];

				// Keys are "x;y" cell indices. Cell "2;3" with 80 px cells is painted at (160,
				// 240).
				String[] xy = entry.getKey().split(";");
				// Alpha runs from sorted.length for the highest value down to 1 for the lowest.
				// Three cells get 3, 2 and 1. The cap of 255 entries keeps alpha inside Color's
				// 0-255 range.
				Color tmp = new Color(255, 0, 0, sorted.length - m);
				g.setColor(tmp);
				g.fillOval(Integer.valueOf(xy[0]) * swidth,
						Integer.valueOf(xy[1]) * sheight, swidth, sheight);
			}

		}

		/**
		 * @param input
		 *            hash map
		 * @param n
		 *            top n
		 * @return hash map sorted by decreasing order
		 */
		private <T extends Comparable<T>> Map.Entry<String, T>[] sortHashMap(
				HashMap<String, T> input, int n) {
			Comparator<Map.Entry<String, T>> comparator = new Comparator<Map.Entry<String, T>>() {
				public int compare(Map.Entry<String, T> arg0, Map.Entry<String, T> arg1) {
					return arg0.getValue().compareTo(arg1.getValue());
				}
			};

			// Min-heap on value: removing the head drops the smallest, so the n largest remain.
			// Ties come out in no fixed order.
			PriorityQueue<Map.Entry<String, T>> hits = new PriorityQueue<Map.Entry<String, T>>(
					n + 1, comparator);

			for (Map.Entry<String, T> e : input.entrySet()) {
				hits.add(e);

				if (hits.size() > n) {
					hits.remove();
				}
			}

			@SuppressWarnings("unchecked")
			Map.Entry<String, T>[] result = new Map.Entry[hits.size()];

			// Draining the min-heap from the back yields descending order. Empty input gives an
			// empty array.
			for (int i = result.length - 1; i >= 0; --i) {
				result[i] = hits.remove();
			}

			return result;
		}		
	}	
}
