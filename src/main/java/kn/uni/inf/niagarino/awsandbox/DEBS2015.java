/*
 * Runs one of two taxi-trip stream queries chosen from the command line, then prints the
 * wall-clock time it took. Both queries have the same shape: a scan of the CSV file, a projection
 * of times and coordinates, a derive stage that adds start and end cells from the bounding box in
 * topLeft and bottomRight, a value window, and an analyzer operator as the sink. They differ in
 * the cell size passed to the derivations (300 or 600), in the fare and tip columns that only the
 * second query keeps, and in which analyzer ends the plan.
 */
package kn.uni.inf.niagarino.awsandbox;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.Derive;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;
import edu.pdx.cs.niagarino.util.TypeSystem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kn.uni.inf.niagarino.operator.Projection;
import kn.uni.inf.niagarino.operator.debs.DEBSAnalyzerQ1;
import kn.uni.inf.niagarino.operator.debs.DEBSAnalyzerQ2;
import kn.uni.inf.niagarino.operator.debs.DEBSCellDerivationFunction;

/**
 * This class resembles the actual DEBS 2015 Grand Challenge Solution
 */
public final class DEBS2015 {

	private Schema schema = new Schema(3,
			// [01] Medallion MD5 hash pattern of taxi license
			new Attribute("medallion", String.class),
			// [02] HackLicense MD5 hash string
			new Attribute("hack_license", String.class),
			// [03] pickup_datetime
			new Attribute("pickup_datetime", Date.class),
			// [04] dropoff_datetime
			new Attribute("dropoff_datetime", Date.class),
			// [05] trip time in seconds
			new Attribute("trip_time_in_secs", Integer.class),
			// [06] trip distance in miles
			new Attribute("trip_distance", Double.class),
			// [07] pickup longitude as a convex float
			new Attribute("pickup_longitude", String.class),
			// [08] pickup latitude as a convex float
			new Attribute("pickup_latitude", String.class),
			// [09] dropoff longitude as a convex float
			new Attribute("dropoff_longitude", String.class),
			// [10] dropoff latitude as a convex float
			new Attribute("dropoff_latitude", String.class),
			// [11] CSH = unknown transaction and has no charges attached for
			// fare / surcharge / tax
			new Attribute("payment_type", String.class),
			// [12] fare_amount regular fare in dollars
			new Attribute("fare_amount", String.class),
			// [13] surcharge extra night and rush hour fees
			new Attribute("surcharge", String.class),
			// [14] mta_tax New York City state tax
			new Attribute("mta_tax", String.class),
			// [15] tip_amount not generated for CASH transactions
			new Attribute("tip_amount", String.class),
			// [16] tolls_amount
			new Attribute("tolls_amount", String.class),
			// [17] total_amount is the sum of all fee values, not including the
			// cash tip
			new Attribute("total_amount", String.class));

	private String streamFile;
	/**
	 * Corners are stored latitude first, then longitude, and both queries pass these same arrays
	 * to every cell derivation.
	 */
	private double[] topLeft = new double[] { 41.474937, -74.913585 };
	private double[] bottomRight = new double[] { 40.111389, -73.113889 };
	

	public static void main(String[] args) {
		new DEBS2015(args);
	}

	private DEBS2015(final String[] args) {
		String[] argst = args;
		// With no arguments, a built-in file path, query one and printing are used. Otherwise at
		// least three arguments are needed, or the array reads below throw.
		if (argst.length == 0) {
			argst = new String[] {
					"/Users/jdoe/Desktop/debs2015/challenge/fulltest.csv",
					"q1", "true" };
		}
		streamFile = argst[0];
		// Only the exact string q1 selects frequentRoutes, and any other value runs
		// profitableAreas. Likewise, only a lowercase true turns printing on.
		boolean q1 = argst[1].equals("q1");
		boolean print = argst[2].equals("true");

		if (q1) {
			frequentRoutes(print);
		} else {
			profitableAreas(print);
		}
	}

	/**
	 * Builds and runs query one. The projection keeps scan positions 2 and 3 (pickup and dropoff
	 * times), 7 and 6 (pickup latitude and longitude) and 9 and 8 (dropoff latitude and
	 * longitude). The derivations then read the pickup pair at positions 2 and 3 and the dropoff
	 * pair at 4 and 5, in the same latitude-first order as the corners.
	 */
	private void frequentRoutes(final boolean print) {
		long executionStart = System.currentTimeMillis();
		// Scan
		Operator scan = new Scan("scan", schema, streamFile, false, ",");

		// Aselection (or Projection)
		Operator aselect = new Projection(scan.getOutputSchema(), new int[] {
				2, 3, 7, 6, 9, 8 }, 1);

		// CellDerivation
		Operator cellderive = new Derive(
				aselect.getOutputSchema(),
				new DEBSCellDerivationFunction(2, 3, 300, topLeft,
						bottomRight, "startCell"),
				new DEBSCellDerivationFunction(4, 5, 300, topLeft,
						bottomRight, "endCell"));

		// Window
		Operator tupleWindow = new ValueWindow(cellderive.getOutputSchema(),
				1000L, 1000L, createDummyTuple(cellderive.getOutputSchema()));

		// The Q1 analyzer receives the windowed tuples and the print flag; no operator is wired
		// after it.
		Operator debsAnalyzer = new DEBSAnalyzerQ1("aggregate",
				tupleWindow.getOutputSchema(), print);

		PhysicalQueryPlan plan = new PhysicalQueryPlan(false);
		plan.addOperator(scan, PhysicalQueryPlan.OperatorType.SOURCE);
		plan.addOperator(aselect);
		plan.addOperator(cellderive);
		plan.addOperator(tupleWindow);
		plan.addOperator(debsAnalyzer,
				PhysicalQueryPlan.OperatorType.SINK);

		plan.addStream(scan, aselect);
		plan.addStream(aselect, cellderive);
		plan.addStream(cellderive, tupleWindow);
		plan.addStream(tupleWindow, debsAnalyzer);

		plan.execute();

		// Elapsed milliseconds run from before the scan is built to after execute returns, and
		// they are printed as a bare number.
		long timeused = System.currentTimeMillis() - executionStart;
		System.out.println(timeused);
	}

	/**
	 * Differs from frequentRoutes in three places: positions 11 and 14 (fare_amount and
	 * tip_amount) are also projected, the cell derivations use 600 instead of 300, and
	 * DEBSAnalyzerQ2 is the sink.
	 */
	private void profitableAreas(final boolean print) {		
		long executionStart = System.currentTimeMillis();
		// Scan
		Operator scan = new Scan("scan", schema, streamFile, false, ",");

		// ASelect
		Operator aselect = new Projection(scan.getOutputSchema(), new int[] {
				2, 3, 7, 6, 9, 8, 11, 14 }, 1);

		// CellDerivation
		Operator cellderive = new Derive(aselect.getOutputSchema(),
				new DEBSCellDerivationFunction(2, 3, 600, topLeft,
						bottomRight, "startCell"),
				new DEBSCellDerivationFunction(4, 5, 600,
						topLeft, bottomRight, "endCell"));

		// Window
		Operator tupleWindow = new ValueWindow(cellderive.getOutputSchema(),
				1000L, 1000L, createDummyTuple(cellderive.getOutputSchema()));

		Operator debsAnalyzer = new DEBSAnalyzerQ2("debs",
				tupleWindow.getOutputSchema(), print);

		PhysicalQueryPlan plan = new PhysicalQueryPlan(false);
		plan.addOperator(scan, PhysicalQueryPlan.OperatorType.SOURCE);
		plan.addOperator(aselect);
		plan.addOperator(cellderive);
		plan.addOperator(tupleWindow);
		plan.addOperator(debsAnalyzer,
				PhysicalQueryPlan.OperatorType.SINK);

		plan.addStream(scan, aselect);
		plan.addStream(aselect, cellderive);
		plan.addStream(cellderive, tupleWindow);
		plan.addStream(tupleWindow, debsAnalyzer);

		plan.execute();

		long timeused = System.currentTimeMillis() - executionStart;
		System.out.println(timeused);
	}

	/**
	 * Builds a tuple for the given schema from one fixed comma-separated line of eight fields: two
	 * timestamps, four coordinates and two NULL strings. Each schema position below eight is
	 * converted with TypeSystem to that attribute's type, and every later position is set to null.
	 * Both queries pass the result as the window's fourth argument.
	 */
	private Tuple createDummyTuple(Schema dschema) {
		String input = "2013-01-01 00:00:00,2013-01-01 00:00:00,0.000000,0.000000,0.000000,0.000000,NULL,NULL";

		String[] strings = input.split(",");
		List<Object> values = new ArrayList<>();
		// The loop runs over the schema, not over the split array, so the tuple always holds
		// exactly dschema.getSize() values, whether the schema is shorter or longer than eight.
		for (int i = 0; i < dschema.getSize(); i++) {
			if (i < strings.length) {
				Attribute attribute = dschema.getAttribute(i);
				values.add(TypeSystem.convertValue(attribute.getType(),
						strings[i]));
			} else {
				values.add(null);
			}
		}
		return new Tuple(dschema, values);
	}

}
