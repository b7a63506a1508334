/*
 * Keeps a running total per (start cell, end cell) route and a ranked list of the ten routes with
 * the highest totals, updated as each tuple arrives. Each counted tuple also raises the route's
 * count for the current segment, and any move of the route to a new rank records that tuple's
 * times and creation time. When the segment id changes, the ranking is printed if it moved. Once
 * segment 1800 (60 * 30) has closed, the oldest queued segment's counts are subtracted and top10
 * is rebuilt by sortHashMapByValue.
 */
package kn.uni.inf.niagarino.operator.debs;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.PriorityQueue;

/**
 * Analyzes the top10 frequent routes.
 * Input: pickup and dropoff time at positions 0 and 1, start cell id and end cell id at positions 6 and 7
 * Output: prints pickup time, dropoff time, top10 (start cell id, end cell id) and the delay for each segment in which the ranking changed
 */
public class DEBSAnalyzerQ1 extends AbstractOperator {

	/**
	 * -1 marks that no tuple has been seen yet.
	 */
	private Long lastSegmentId = -1L;
	/**
	 * Times of the latest tuple that changed the ranking in the current segment, or "NULL, NULL"
	 * when nothing moved; the first segment sets it before any print check reads it.
	 */
	private String currentTime;
	private boolean full;
	
	private HashMap<String, Integer> routeCounts = new HashMap<String, Integer>();
	private HashMap<String, Route> routes = new HashMap<String, Route>();
	
	/**
	 * Kept in descending totalCount, with ten zero-count placeholders at the start so the tenth
	 * slot exists before any route is counted.
	 */
	private ArrayList<Route> top10 = new ArrayList<Route>();
	
	private LinkedList<HashMap<String, Integer>> windowSegmentRoutes = new LinkedList<HashMap<String,Integer>>();
	
	private boolean print;
	
	/**
	 * totalCount of the tenth entry; a route outside the list must exceed it to enter.
	 */
	private int lowestValue = 0;
	
	/**
	 * Creation time of the tuple that last changed the ranking; the printed delay is the current
	 * wall-clock time minus this.
	 */
	private long delay;
	
	public DEBSAnalyzerQ1(String operatorId, Schema inputSchema, boolean print) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		
		for(int i = 0; i < 10; i++)
			top10.add(new Route("NULL, NULL"));
		
		this.print = print;
		if (this.print) {
			StringBuilder sb = new StringBuilder();
			sb.append("pickup_datetime, dropoff_datetime");
			for (int i = 0; i < 10; i++) {
				sb.append(", start_cell_id_" + i + ", end_cell_id_" + i);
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
				// From this point on, every segment change expires the oldest queued segment.
				if (lastSegmentId == (60L * 30L)) {
					full = true;
				}
				
					if (print) {
						if(!currentTime.contains("NULL")) {
							StringBuilder sb = new StringBuilder();
							sb.append(currentTime);
							for(int i = 0; i < top10.size(); i++) {
								Route r = top10.get(i);
								// The run prints the route and exits if a total has gone below
								// zero.
								if(r.totalCount < 0) {
									System.out.println("ERROR: " + r.id + "\t" + r.totalCount);
									System.exit(0);
								}
								// Placeholders and routes whose counts have all expired have total
								// 0 and print as "NULL, NULL".
								if(r.totalCount > 0)
									sb.append(", " + top10.get(i).id);
								else
									sb.append(", NULL, NULL");
							}
							sb.append(", " + (System.currentTimeMillis() - this.delay));
							System.out.println(sb.toString());
						}
					}
					
					if (full) {
						// The oldest segment's counts leave the route totals, and the ranking is
						// then rebuilt from routes rather than adjusted in place.
						HashMap<String, Integer> tmps = windowSegmentRoutes.removeFirst();
						for (Entry<String, Integer> e : tmps.entrySet()) {
							routes.get(e.getKey()).decreaseCount(e.getValue());
						}
						top10.clear();
						Entry<String,Route>[] tt10 = sortHashMapByValue(routes, 10);
						for (Entry<String,Route> e : tt10) {
							top10.add(e.getValue());
						}
						lowestValue = top10.get(9).totalCount;
					}
				windowSegmentRoutes.add(routeCounts);
				routeCounts = new HashMap<String, Integer>();
				lastSegmentId = currentSegmentId;
			}
			currentTime = "NULL, NULL";
		}
		
		String key = tuple.getAttributeValue(6) + ", " + tuple.getAttributeValue(7);
		String time = tuple.getAttributeValue(0) + ", " + tuple.getAttributeValue(1);
		
		// Cell ids are "NULL" for missing or off-grid positions, and such tuples are not counted.
		if (!key.contains("NULL")) {
			Route route = this.routes.get(key);
			if (route == null) {
				route = new Route(key);
				this.routes.put(key, route);
			}
			if (routeCounts.containsKey(key)) {
				int tmp = routeCounts.get(key).intValue() + 1;
				routeCounts.put(key, tmp);
			} else {
				routeCounts.put(key, 1);
			}
			route.increaseCount();
			// Route does not override equals, so indexOf and remove match this exact object;
			// routes holds one Route per key.
			int opos = top10.indexOf(route);
			if(opos > -1) {
				top10.remove(route);
				boolean replaced = false;
				for(int i = 0; i < top10.size(); i++) {
					Route rtmp = top10.get(i);
					// The route is reinserted before the first entry with an equal or lower total.
					// Example: totals [5, 4, 4] with the route at index 2 rising to 5 leave [5, 4]
					// after removal; index 0 matches (5 >= 5), so the route moves from 2 to 0 and
					// counts as a change.
					if(route.totalCount >= rtmp.totalCount) {
						top10.add(i, route);
						if(i != opos) {
							currentTime = time;
							this.delay = tuple.getElementMetadata().getCreationTime();
						}
						replaced = true;
						break;
					}
				}
				// keep the route at the end if it ranks below all others
				if(!replaced) {
					top10.add(route);
				}
			} else {
				// It goes before the first placeholder or the first entry it equals or beats, and
				// the list is then trimmed back to ten.
				if(route.totalCount > lowestValue) {
					for(int i = 0; i < top10.size(); i++) {
						Route rtmp = top10.get(i);
						if(rtmp.id.equals("NULL, NULL") || route.totalCount >= rtmp.totalCount) {
							top10.add(i, route);
							currentTime = time;
							this.delay = tuple.getElementMetadata().getCreationTime();
							break;
						}
					}
				}
				if(top10.size() > 10) {
					top10.remove(10);
				}
			}
			lowestValue = top10.get(9).totalCount;
		}
	}
	private final class Route {

		private String id;
		private int totalCount = 0;
		
		private Route(String id) {
			this.id = id;
		}

		private void increaseCount () {
			this.totalCount++;
		}
		
		private void decreaseCount(int c) {
			this.totalCount -= c;
		}
	}
	
	/**
	 * A min-heap on totalCount drops its smallest entry whenever it holds more than n, and
	 * draining it fills the array from the back. Example: totals 3, 7, 1 with n = 2 return [7, 3].
	 * The order among equal totals is not fixed.
	 */
	private Entry<String,Route>[] sortHashMapByValue(HashMap<String,Route> cache, int n) {          
		// Using PriorityQueue
		PriorityQueue<Entry<String,Route>> hits = new PriorityQueue<Entry<String,Route>>(n + 1, new Comparator<Entry<String,Route>>() {
		    public int compare(Entry<String,Route> arg0, Entry<String,Route> arg1) {
		        return ((Integer)arg0.getValue().totalCount).compareTo(arg1.getValue().totalCount);
		    }
		});
		 
		for (Entry<String,Route> e : cache.entrySet()) {
		    hits.add(e);
		    if (hits.size() > n) hits.remove();
		}
		@SuppressWarnings("unchecked")
		Entry<String,Route>[] result = new Entry[hits.size()];
		for (int i = result.length; --i >= 0;) {
		    result[i] = hits.remove();
		}

		return result;
	}
}
