/*
 * Splits a stream of tuples into consecutive time intervals and counts, for each interval, how
 * many tuples contain each term. The tuple's attribute at attributePosition is read as a list of
 * terms. Everything is built once by the constructor, so the getters only read the finished
 * intervals and maps. Across all intervals it also gathers the set of seen terms, and optionally
 * the tuples per term and the co-occurrence counts between terms. The per-interval counts come out
 * as arrays indexed by interval position, ready for signal processing.
 */
package kn.uni.inf.niagarino.operator.eatd.edcow;

import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.apache.commons.math3.stat.StatUtils;

public class IntervalCreation {
	private Set<String> termList = new HashSet<String>();
	private List<Interval> intervalList = new ArrayList<Interval>();
	private final ArrayList<Tuple> tuples;
	private final int attributePosition;
	private final int distanceTimePoints;
	/**
	 * Filled only when keepTuples is set; otherwise getTuplesForTerm returns null for every term.
	 */
	private final HashMap<String, Set<Tuple>> termTuples = new HashMap<String, Set<Tuple>>();
	/**
	 * Maps each term to the other terms it shared a tuple with and how many tuples they shared,
	 * summed over all intervals; filled only when keepCoocs is set.
	 */
	private final HashMap<String, HashMap<String, Integer>> coocTerms = new HashMap<String, HashMap<String, Integer>>();
	private final boolean keepTuples, keepCoocs;

	public IntervalCreation(ArrayList<Tuple> tuples, int distanceTimePoints, int attributePosition, boolean keepTuples,
			boolean keepCoocs) {
		this.tuples = tuples;
		this.attributePosition = attributePosition;
		this.distanceTimePoints = distanceTimePoints;
		this.keepTuples = keepTuples;
		this.keepCoocs = keepCoocs;
		createIntervals();
	}

	public List<Interval> getIntervalList() {
		return intervalList;
	}

	public Set<String> getTermList() {
		return termList;
	}

	public int getTupleCount() {
		return tuples.size();
	}

	public Set<Tuple> getTuplesForTerm(String term) {
		return termTuples.get(term);
	}

	public ArrayList<String> getCoocsForTerm(String term, int n) {
		ArrayList<String> ts = new ArrayList<String>();
		HashMap<String, Integer> tcoocs = coocTerms.get(term);

		// The result is ordered by descending count and has at most n entries.
		Map.Entry<String, Integer>[] topN = sortHashMapByValue(tcoocs, n);
		for (Map.Entry<String, Integer> e : topN) {
			ts.add(e.getKey());
		}

		return ts;
	}

	public double getTupleCountForTerm(String term) {
		// Each tuple adds at most one to a term's count, so this sum is the number of tuples
		// containing the term, returned as a double.
		return StatUtils.sum(getTermCountInIntervals(term));
	}

	public double[] getTermCountInIntervals(String term) {
		// Position i of the array matches the i-th interval, so this and getTupleCountInIntervals
		// can be combined element by element.
		double[] nwt = new double[intervalList.size()];
		int i = 0;
		for (Interval interval : intervalList) {
			nwt[i] = interval.getCountByTerm(term);
			i++;
		}
		return nwt;
	}

	public double[] getTupleCountInIntervals() {
		double[] nt = new double[intervalList.size()];
		int i = 0;
		for (Interval interval : intervalList) {
			nt[i] = interval.getTupleCount();
			i++;
		}
		return nt;
	}

	// Interval erstellen
	private void createIntervals() {
		long startTimestampInterval = 0;
		long endTimestampInterval = 0;
		Interval interval;

		intervalList = new ArrayList<Interval>();
		interval = null;

		// Tuples are taken in list order, and the window is never realigned to a fixed grid. With
		// distanceTimePoints 60 and tuples at 1000, 30000, 61000 and 200000 ms, the intervals are
		// [1000, 61000), [61000, 121000) and [200000, 260000). Time gaps produce no empty
		// intervals, and a tuple earlier than the current end stays in the current interval.
		for (Tuple tuple : tuples) {
			long tupleTimestamp = ((Date) tuple.getProgressingValue()).getTime();

			// Both bounds are 0 only before the first tuple, which opens the first interval.
			if (startTimestampInterval == 0 && endTimestampInterval == 0) {
				startTimestampInterval = tupleTimestamp;
				// distanceTimePoints is in seconds and the timestamps are in milliseconds.
				endTimestampInterval = tupleTimestamp + (distanceTimePoints * 1000);
				interval = new Interval(attributePosition);
				intervalList.add(interval);
			}

			if (tupleTimestamp >= endTimestampInterval) {
				startTimestampInterval = tupleTimestamp;
				endTimestampInterval = tupleTimestamp + (distanceTimePoints * 1000);
				interval = new Interval(attributePosition);
				intervalList.add(interval);
			}

			interval.addTuple(tuple, termList, termTuples, keepTuples, coocTerms, keepCoocs);
		}
	}

	// Interval class
	public final class Interval {
		private List<Tuple> tuples;
		private Map<String, Integer> termCounts;
		private int attributePosition;

		private Interval(int attributePosition) {
			this.attributePosition = attributePosition;
			tuples = new ArrayList<Tuple>();
			termCounts = new HashMap<String, Integer>();
		}

		public void addTuple(Tuple tuple, Set<String> termList, HashMap<String, Set<Tuple>> termTuples, boolean keepTuples,
				HashMap<String, HashMap<String, Integer>> coocs, boolean keepCoocs) {
			tuples.add(tuple);
			addTerms(tuple, termList, termTuples, keepTuples, coocs, keepCoocs);
		}

		public int getTupleCount() {
			return tuples.size();
		}

		@SuppressWarnings("unchecked")
		private void addTerms(Tuple tuple, Set<String> termList, HashMap<String, Set<Tuple>> termTuples, boolean keepTuples,
				HashMap<String, HashMap<String, Integer>> coocs, boolean keepCoocs) {
			// Duplicates are dropped while first-seen order is kept, so a term repeated within one
			// tuple counts once.
			List<String> dedupped = new ArrayList<String>(new LinkedHashSet<String>((List<String>) tuple
					.getAttributeValue(attributePosition)));
			for (String str : dedupped) {
				if (termCounts.containsKey(str)) {
					Integer value = termCounts.get(str);
					termCounts.put(str, value + 1);
				} else {
					termCounts.put(str, 1);
					// termList is a set, so adding a term again when it first appears in a later
					// interval has no effect.
					termList.add(str);
				}

				if (keepTuples) {
					addTuples(tuple, str, termTuples);
				}

				if (keepCoocs) {
					// Runs once for each distinct term of the tuple, so each ordered pair of
					// distinct terms in the tuple is counted once.
					addCoocs(dedupped, str, coocs);
				}
			}
		}

		private void addTuples(Tuple tuple, String str, HashMap<String, Set<Tuple>> termTuples) {
			Set<Tuple> tuples = termTuples.get(str);
			if (tuples == null) {
				tuples = new HashSet<Tuple>();
			}
			tuples.add(tuple);
			termTuples.put(str, tuples);
		}

		private void addCoocs(List<String> content, String str, HashMap<String, HashMap<String, Integer>> coocs) {
			HashMap<String, Integer> strcoocs = coocs.get(str);
			if (strcoocs == null) {
				strcoocs = new HashMap<String, Integer>();
			}
			for (String s : content) {
				if (s.equals(str)) {
					continue;
				}
				if (strcoocs.containsKey(s)) {
					int tmp = strcoocs.get(s) + 1;
					strcoocs.put(s, tmp);
				} else {
					strcoocs.put(s, 1);
				}
			}
			coocs.put(str, strcoocs);
		}

		public int getCountByTerm(String term) {
			if (termCounts.containsKey(term)) {
				return termCounts.get(term);
			} else {
				return 0;
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private <K, V> Map.Entry<K, V>[] sortHashMapByValue(HashMap<K, V> cache, int n) {
		// This is a min-heap on the value, so removing its head whenever it grows past n keeps the
		// n largest entries. Values are cast to Integer, so V must be Integer. Equal values leave
		// the order between them unspecified.
		PriorityQueue<Map.Entry<K, V>> hits = new PriorityQueue<Map.Entry<K, V>>(n + 1, new Comparator<Map.Entry<K, V>>() {
			@Override
			public int compare(Map.Entry<K, V> arg0, Map.Entry<K, V> arg1) {
				return ((Integer) arg0.getValue()).compareTo((Integer) arg1.getValue());
			}
		});

		for (Map.Entry<K, V> e : cache.entrySet()) {
			hits.add(e);
			if (hits.size() > n) {
				hits.remove();
			}
		}

		Map.Entry[] result = new Map.Entry[hits.size()];
		// The heap gives the smallest entry first, so the array is filled from the back. For {a:5,
		// b:2, c:9} with n = 2, the heap keeps 5 and 9, and the result is [c, a].
		for (int i = result.length; --i >= 0;) {
			result[i] = hits.remove();
		}

		return (Map.Entry<K, V>[]) result;
	}
}
