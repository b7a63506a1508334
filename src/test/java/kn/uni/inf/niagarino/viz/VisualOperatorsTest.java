/*
 * Each test writes tab-separated rows, chains a Scan to the operators under test and then checks
 * the Swing components, chart series or printed rows they leave behind. Plans that reach their end
 * run on the test thread. The map plans, whose sink keeps its thread after EOF, run on a daemon
 * thread; the test polls the viewer markers until they match, interrupts the sink thread and
 * checks once more. Private state is read by reflection, and every frame a test looks up is
 * disposed afterwards.
 */
package kn.uni.inf.niagarino.viz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.Derive;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.Print;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.TestPlans;
import kn.uni.inf.niagarino.util.CellDerivationFunction;
import kn.uni.inf.niagarino.util.SentimentDerivationFunction;
import kn.uni.inf.niagarino.util.TokensDerivationFunction;
import kn.uni.inf.niagarino.viz.charts.XYChart;
import kn.uni.inf.niagarino.viz.maps.HeatmapColors;
import kn.uni.inf.niagarino.viz.maps.Map;
import kn.uni.inf.niagarino.viz.maps.MapMarkerOwn;
import kn.uni.inf.niagarino.viz.maps.MapRectangleOwn;
import kn.uni.inf.niagarino.viz.maps.WorldMap;

import org.jfree.chart.ChartFrame;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Test;
import org.openstreetmap.gui.jmapviewer.Coordinate;

/**
 * The visual operators StoremotionTwitter, CellVisualization, Map, WorldMap (with its offline tile
 * source and own markers) and XYChart, each fed by a Scan in a plan, and the components or series
 * they build; MapRectangleOwn painted directly; the HeatmapColors ramp.
 */
public class VisualOperatorsTest {

	private static final String FILE = "target/viz-test.csv";
	/**
	 * Background image written by the cell test; its 80 by 40 size is the size each layer is
	 * expected to take.
	 */
	private static final String IMAGE = "target/viz-test.png";
	/** Position, text and colour read as coordinates and sentiment by the map operators. */
	private static final Schema GEO = new Schema(0, new Attribute("t", Long.class), new Attribute("lat", Double.class),
			new Attribute("lon", Double.class), new Attribute("text", String.class));
	/**
	 * With value windows of 10 on t, rows 0 and 5 fall into one segment and 12 and 25 into one
	 * each, hence three expected maps.
	 */
	private static final String[] GEO_LINES = { "0\t42.3\t-71.1\tgood day", "5\t42.4\t-71.0\tbad day", "12\t42.5\t-70.9\tday",
			"25\t42.6\t-70.8\tgreat day" };

	/**
	 * Filled by frame() so cleanUp can dispose each looked-up window; a frame left open would stay
	 * displayable and could match a later lookup.
	 */
	private final List<Frame> frames = new ArrayList<Frame>();

	@After
	public void cleanUp() {
		TestFiles.clean(IMAGE);
		for (Frame frame : frames) {
			frame.dispose();
		}
	}

	/** Scans the lines into the operators, linked in a row; the last one is the sink. */
	private static PhysicalQueryPlan plan(Schema schema, String[] lines, Operator... operators) throws Exception {
		TestFiles.write(FILE, lines);
		return TestPlans.chain(new Scan("scan", schema, FILE, "\t"), operators);
	}

	/** Runs a plan whose sink never ends on a daemon thread. */
	private static void start(PhysicalQueryPlan plan) {
		// Daemon, so a sink that never returns cannot keep the test JVM running.
		Thread thread = new Thread(plan::execute);
		thread.setDaemon(true);
		thread.start();
	}

	/** Wakes the sink once it sleeps after EOF, so that it and the plan end. */
	private static void wake(String operatorId) throws InterruptedException {
		// Matches threads by name against the operator id; if none has it, nothing is interrupted.
		// If the ten-second wait runs out, the thread is interrupted anyway.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(operatorId)) {
				await(() -> Arrays.toString(thread.getStackTrace()).contains("processForwardControl"));
				thread.interrupt();
			}
		}
	}

	/** Waits up to ten seconds for the condition. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Returns quietly on timeout, polling every 20 ms; callers assert afterwards, so an unmet
		// condition fails there rather than here.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** The latest open frame with the title, disposed after the test. */
	private JFrame frame(String title) {
		Frame found = null;
		// Keeps the last displayable match in Frame.getFrames order, skipping frames already
		// disposed by earlier tests; the cast assumes a JFrame.
		for (Frame frame : Frame.getFrames()) {
			if (frame.isDisplayable() && title.equals(frame.getTitle())) {
				found = frame;
			}
		}
		assertNotNull(title, found);
		frames.add(found);
		return (JFrame) found;
	}

	/** The components of the class name in the tree, in tree order. */
	private static List<Component> find(Container parent, String simpleName, List<Component> found) {
		// Depth-first: a match is recorded before its own children are searched. Only exact simple
		// names match, so subclasses under other names are missed.
		for (Component child : parent.getComponents()) {
			if (child.getClass().getSimpleName().equals(simpleName)) {
				found.add(child);
			}
			if (child instanceof Container) {
				find((Container) child, simpleName, found);
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object object, String name) {
		try {
			// getDeclaredField sees only fields declared by the runtime class itself, not
			// inherited ones; a missing field becomes IllegalStateException, and a wrong T shows
			// up as ClassCastException at the caller.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The map viewers in the tree, each as "lat,lon,r,g,b ..." with its markers, read on the Swing
	 * thread that adds them.
	 */
	private static List<String> maps(Container parent) {
		List<String> maps = new ArrayList<String>();
		try {
			// invokeAndWait runs the read on the event thread and blocks until it is done; a
			// viewer without markers yields an empty string.
			SwingUtilities.invokeAndWait(() -> {
				for (Component viewer : find(parent, "JMapViewer", new ArrayList<Component>())) {
					List<String> map = new ArrayList<String>();
					List<MapMarkerOwn> markers = field(viewer, "markers");
					for (MapMarkerOwn marker : markers) {
						Color color = field(marker, "color");
						map.add(marker.getLat() + "," + marker.getLon() + "," + color.getRed() + "," + color.getGreen() + "," + color.getBlue());
					}
					maps.add(String.join(" ", map));
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return maps;
	}

	@Test
	public void storemotionTwitterDrawsGlyphPerMinuteAndTermCloud() throws Exception {
		Schema schema = new Schema(0, new Attribute("date", Date.class), new Attribute("text", String.class));
		Operator window = new ValueWindow(schema, 60000L, 60000L);
		// Splits column 1 on whitespace and passes each token through getCleanTerm.
		Operator tokens = new Derive(schema, new TokensDerivationFunction(1, "\\s", TokensDerivationFunction::getCleanTerm));
		Operator sentiment = new Derive(tokens.getOutputSchema(), new SentimentDerivationFunction(1, false));
		// A null layout leaves glyph positions exactly as the operator sets them, which the x
		// assertions rely on.
		JPanel panel = new JPanel(null);
		// Minute 10:00 has two rows, and 10:01 and 10:02 have one each.
		plan(schema, new String[] { "2015-04-15 10:00:05\tsnow storm tonight", "2015-04-15 10:00:40\tlove the snow",
				"2015-04-15 10:01:10\tSnow storm", "2015-04-15 10:02:30\tsnow storm tonight" }, window, tokens, sentiment,
				new StoremotionTwitter("storee", sentiment.getOutputSchema(), panel)).execute();
		List<Integer> glyphs = new ArrayList<Integer>();
		for (Component glyph : find(panel, "Framelipse", new ArrayList<Component>())) {
			glyphs.add(glyph.getX());
		}
		// The last minute gets no glyph, the cloud at EOF ranks the terms of all minutes by count.
		assertEquals(Arrays.asList(19, 20), glyphs);
		List<String> terms = new ArrayList<String>();
		for (Component label : find(panel, "TermLabel", new ArrayList<Component>())) {
			terms.add(((JLabel) label).getText());
		}
		// Counts over all rows: snow 4 (with "Snow" lower-cased), storm 3, tonight 2, love 1;
		// "the" is not among the terms.
		assertEquals(Arrays.asList("snow", "storm", "tonight", "love"), terms);
	}

	@Test
	public void cellVisualizationStacksLayerPerFinishedSegment() throws Exception {
		// A black 80 by 40 PNG serves as the background image passed to CellVisualization.
		ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", new File(IMAGE));
		Schema schema = new Schema(0, new Attribute("t", Long.class), new Attribute("lat", String.class), new Attribute("lon", String.class),
				new Attribute("value", Integer.class));
		Operator window = new ValueWindow(schema, 10L, 10L);
		// Adds a cell column; the printed rows show (35, 5) mapped to 0;0 and (15, 25) to 2;2.
		Operator cells = new Derive(schema, new CellDerivationFunction(1, 2, 4, new double[] { 40, 0 }, new double[] { 0, 40 }));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bare row "20" opens a third segment and so ends the one holding t = 10; its missing
		// fields print as null.
		plan(schema, new String[] { "0\t35\t5\t3", "1\t15\t25\t7", "10\t35\t5\t1", "20" }, window, cells,
				new CellVisualization("cells", cells.getOutputSchema(), 4, 3, IMAGE, 4),
				new Print(cells.getOutputSchema(), false, new PrintStream(out, true, "UTF-8"))).execute();
		assertEquals("0,35,5,3,0;0\n1,15,25,7,2;2\n10,35,5,1,0;0\n20,null,null,null,null\n", out.toString("UTF-8"));
		JLayeredPane pane = (JLayeredPane) frame("CellVisualization").getContentPane();
		// An empty task queued behind the operator's pending Swing work, so the layers are in
		// place before they are read.
		SwingUtilities.invokeAndWait(() -> {
		});
		List<Object> layers = new ArrayList<Object>();
		for (Component layer : pane.getComponentsInLayer(JLayeredPane.PALETTE_LAYER)) {
			assertEquals(new Dimension(80, 40), layer.getSize());
			layers.add(field(layer, "cellValues"));
		}
		// One layer per finished segment: t 0 and 1 give {0;0=3, 2;2=7}, t 10 gives {0;0=1}, and
		// the segment opened by 20 adds none.
		assertEquals("[{0;0=3, 2;2=7}, {0;0=1}]", layers.toString());
	}

	@Test
	public void mapOpensTabPerSegmentWithSentimentColouredMarkers() throws Exception {
		Operator window = new ValueWindow(GEO, 10L, 10L);
		Operator sentiment = new Derive(GEO, new SentimentDerivationFunction(3, true));
		// Columns 1 and 2 give latitude and longitude, and sentiment is derived from the text in
		// column 3.
		start(plan(GEO, GEO_LINES, window, sentiment, new Map("map-test", sentiment.getOutputSchema(), 1, 2, 4)));
		Container tabs = frame("map-test").getContentPane();
		// Markers in the same segment share a tab; the colour follows each row's sentiment.
		List<String> expected = Arrays.asList("42.3,-71.1,186,228,179 42.4,-71.0,252,174,145", "42.5,-70.9,255,255,178",
				"42.6,-70.8,116,196,118");
		// Checked again after the sink has ended, so the final tabs still have to match.
		await(() -> maps(tabs).equals(expected));
		wake("map-test");
		assertEquals(expected, maps(tabs));
	}

	@Test
	public void worldMapAppendsOfflineMapPerSegmentWithBlackMarkers() throws Exception {
		// No sentiment step here; every marker is expected black, 0,0,0.
		start(plan(GEO, GEO_LINES, new ValueWindow(GEO, 10L, 10L), new WorldMap("world-test", GEO, 1, 2)));
		Container panel = frame("world-test").getContentPane();
		List<String> expected = Arrays.asList("42.3,-71.1,0,0,0 42.4,-71.0,0,0,0", "42.5,-70.9,0,0,0", "42.6,-70.8,0,0,0");
		await(() -> maps(panel).equals(expected));
		wake("world-test");
		assertEquals(expected, maps(panel));
	}

	@Test
	public void xyChartPlotsNumericPairsAndForwardsAll() throws Exception {
		Schema schema = new Schema(0, new Attribute("x", Double.class), new Attribute("y", Double.class));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The y value "x" is not a number, so that row prints with null and adds no chart point.
		plan(schema, new String[] { "3\t2", "1\tx", "2\t5" }, new XYChart("xy", schema, 0, 1),
				new Print(schema, false, new PrintStream(out, true, "UTF-8"))).execute();
		assertEquals("3.0,2.0\n1.0,null\n2.0,5.0\n", out.toString("UTF-8"));
		XYSeries series = ((XYSeriesCollection) ((ChartFrame) frame("ChartFrame")).getChartPanel().getChart().getXYPlot().getDataset())
				.getSeries("xy");
		// Item 0 is x = 2 although 3 came first, so the series is ordered by x.
		assertEquals(Arrays.asList(2.0, 5.0, 3.0, 2.0), Arrays.asList(series.getX(0), series.getY(0), series.getX(1), series.getY(1)));
		assertEquals(2, series.getItemCount());
	}

	@Test
	public void mapRectangleFillsBetweenCornersAndRestoresColour() {
		// Default coordinates suffice because paint is given its corner points directly; a
		// rectangle built this way paints blue.
		MapRectangleOwn blue = new MapRectangleOwn(new Coordinate(), new Coordinate());
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		// Built from blue with green, it fills 10..20, so pixel (15, 15) is green; (25, 25) stays
		// black, and the graphics colour is red again afterwards.
		new MapRectangleOwn(blue, Color.GREEN).paint(g, new Point(10, 10), new Point(20, 20));
		blue.paint(g, new Point(0, 0), new Point(10, 10));
		assertEquals(Arrays.asList(Color.BLUE.getRGB(), Color.GREEN.getRGB(), Color.BLACK.getRGB(), Color.RED),
				Arrays.asList(image.getRGB(5, 5), image.getRGB(15, 15), image.getRGB(25, 25), g.getColor()));
	}

	@Test
	public void heatmapColorsRampFromBlackOverRedToYellowAndWhite() {
		// Index 10 is already (52, 0, 0), so the ramp leaves black at once and reaches pure red by
		// index 49.
		Color[] ramp = HeatmapColors.getHeatMap();
		assertEquals(Arrays.asList(101, Color.BLACK, new Color(52, 0, 0), Color.RED, Color.RED, Color.YELLOW, Color.WHITE),
				Arrays.asList(ramp.length, ramp[0], ramp[10], ramp[49], ramp[50], ramp[99], ramp[100]));
	}
}
