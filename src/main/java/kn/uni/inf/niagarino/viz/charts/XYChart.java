/*
 * Plots two numeric attributes of each tuple as points in a scatter chart shown in its own window,
 * and forwards every tuple. The constructor builds the series, chart and frame once. processTuple
 * then appends to that shared series, and the chart redraws from it.
 */
package kn.uni.inf.niagarino.viz.charts;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.awt.Color;
import java.util.Arrays;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RefineryUtilities;

public class XYChart extends AbstractOperator {

	private final int attributePositionX;
	private final int attributePositionY;

	/**
	 * Data series named by operatorId, which also becomes its legend label.
	 */
	private final XYSeries xyseries;

	public XYChart(String operatorId, Schema inputSchema, int attributePositionX, int attributePositionY) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		this.attributePositionX = attributePositionX;
		this.attributePositionY = attributePositionY;

		xyseries = new XYSeries(operatorId);
		XYSeriesCollection data = new XYSeriesCollection(xyseries);

		JFreeChart chart =
				ChartFactory.createScatterPlot("XY Series Demo", "X", "Y", data, PlotOrientation.VERTICAL, true, true, false);

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setDomainZeroBaselineVisible(true);
		plot.setRangeZeroBaselineVisible(true);

		// The cast holds because createScatterPlot builds an XYLineAndShapeRenderer, so changing
		// the chart type can break it.
		final XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer.setSeriesOutlinePaint(0, Color.black);
		renderer.setUseOutlinePaint(true);

		final NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
		// Only the X axis drops zero from its auto range, so X values such as 1000 to 1010 fill
		// the width; the Y axis keeps its default.
		domainAxis.setAutoRangeIncludesZero(false);
		domainAxis.setTickMarkInsideLength(1f);
		domainAxis.setTickMarkOutsideLength(0f);
		final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setTickMarkInsideLength(1f);
		rangeAxis.setTickMarkOutsideLength(0f);

		ChartFrame frame = new ChartFrame("ChartFrame", chart);
		frame.setSize(1000, 800);
		RefineryUtilities.centerFrameOnScreen(frame);
		frame.setVisible(true);
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {

		try {
			// Going through String.valueOf lets both numeric attributes and numeric text parse.
			double x = Double.parseDouble(String.valueOf(tuple.getAttributeValue(attributePositionX)));
			double y = Double.parseDouble(String.valueOf(tuple.getAttributeValue(attributePositionY)));
			xyseries.add(x, y);
		} catch (Exception e) {
			// A value that does not parse, including null, which becomes the text null, adds no
			// point, but the tuple is still forwarded.
			pushTuple(tuple);
			return;
		}

		pushTuple(tuple);
	}

	@Override
	public Schema getOutputSchema() {
		// Tuples pass through unchanged, so the output schema is the single input schema.
		return getInputSchemas().get(0);
	}
}
