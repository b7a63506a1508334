/*
 * Tracks segment ids the same way as the route analyzer and sets full and fullfull when the
 * segments with ids 900 and 1800 close. Each tuple whose start and end cells are both known gets
 * an Area entry keyed by the two cell ids, created the first time that pair is seen, and prints
 * "test". With print set, the constructor writes a header row with ten groups of cell, empty-taxi,
 * median-profit and profitability columns.
 */
package kn.uni.inf.niagarino.operator.debs;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Keeps an area for each (start cell id, end cell id) pair seen in the stream.
 * Input: pickup and dropoff time at positions 0 and 1, start cell id and end cell id at positions 6 and 7
 */
public class DEBSAnalyzerQ2 extends AbstractOperator {

	/**
	 * -1 stands for no tuple seen yet.
	 */
	private Long lastSegmentId = -1L;
	private String currentTime;
	private boolean full, fullfull;
	
	private HashMap<String, Area> areas = new HashMap<String, Area>();
	private boolean print;
	
	public DEBSAnalyzerQ2(String operatorId, Schema inputSchema, boolean print) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		
		
		this.print = print;
		
		if(this.print) {
			StringBuilder sb = new StringBuilder();
			sb.append("pickup_datetime, dropoff_datetime");
			for(int i = 0; i < 10; i++) {
				sb.append(", profitable_cell_id_" + i + ", empty_taxies_in_cell_id_"+i+", median_profit_in_cell_id_" + i + ", profitability_of_cell_id_" + i);
			}
			
			sb.append(", delay (ms)");
			System.out.println(sb.toString());
		}
	}
	
	@Override
	public Schema getOutputSchema() {
		return getInputSchemas().get(0);
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		
		long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
		if (currentSegmentId != lastSegmentId) {

			if (lastSegmentId == -1L) {
				lastSegmentId = currentSegmentId;
			} else {
				StringBuilder sb = new StringBuilder();
				
				if (lastSegmentId == (60L * 15L)) // 15min
					full = true;
				if (lastSegmentId == (60L * 30L)) { // 30min
					fullfull = true;
				}
				
				currentTime = "NULL, NULL";
				lastSegmentId = currentSegmentId;
			}
		}
		
		// The cell ids are joined with "," and no space, so these keys differ in form from the
		// route analyzer's "start, end".
		String key = tuple.getAttributeValue(6) + "," + tuple.getAttributeValue(7);
		String time = tuple.getAttributeValue(0) + ", " + tuple.getAttributeValue(1);
		
		// This value is overwritten for every tuple, after any reset on a segment change.
		currentTime = "NULL,NULL,"; 
		if (!key.contains("NULL")) {
			Area area = this.areas.get(key);
			if(area == null) {
				area = new Area(key);
				this.areas.put(key, area);
			}
			System.out.println("test");
		}
	}
	private final class Area {

		private String id;
		private int emptyTaxis = 0;
		private double areaProfit = 0d;
		
		private Area(String id) {
			this.id = id;
		}
	}
}
