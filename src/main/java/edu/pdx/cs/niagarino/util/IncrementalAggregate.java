/*
 * Keeps one running aggregate, which update advances value by value and getValue reads; the
 * aggregation type of the function picks the kind. Numeric kinds hold their result in value, where
 * NaN means nothing seen yet; COUNT, TOPCOOC and SHIFT start at 0 instead. TOPCOOC counts terms in
 * a map and reports the most frequent ones, while SHIFT and REVERSALRATE also remember the
 * previous input. update reports whether value changed, and it ignores null inputs without
 * touching count.
 */
package edu.pdx.cs.niagarino.util;

import edu.pdx.cs.niagarino.operator.AggregationFunction;
import edu.pdx.cs.niagarino.operator.AggregationType;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

public class IncrementalAggregate {
	
	private final AggregationFunction function;
	private double value, previousValue;
	private Long previousSegmentId = null;
	private double previousTrend;
	private long count;
	private HashMap<String, Integer> terms;

	public IncrementalAggregate(AggregationFunction function) {
		this.function = function;
		count = 0;
		// TOPCOOC falls through to COUNT, so it also starts at 0.
		switch(this.function.getAggregationType()) {
		case TOPCOOC: terms = new HashMap<String, Integer>();
						/* fall-through */
		case COUNT: value = 0;
		break;
		case SHIFT: value = 0; //initially, there is no shift
		break;
		default: value = Double.NaN;
		}
		previousValue = Double.NaN;
		previousTrend = 0.0;
	}
	
	public Object getValue(int tupleCount) {
		// IDF is the natural log of tupleCount / count, where count is the number of non-null
		// updates. For example, 100 tuples and 4 updates give ln 25, about 3.22.
		if (function.getAggregationType().equals(AggregationType.IDF))
			return Math.log((double)tupleCount / Long.valueOf(getCount()).doubleValue());
		if (function.getAggregationType().equals(AggregationType.TOPCOOC)) {
			ArrayList<String> output = new ArrayList<String>();
			// The parameter is how many top terms are returned, most frequent first.
			Map.Entry[] entrys = sortHashMapByValue(terms, function.getParameter());
			for(Map.Entry<String,Integer> e: entrys) {
				output.add(e.getKey());
			}
			return output;
		}
		// With a nonzero parameter, SUM reports 0.0 until exactly that many values have been
		// added, and again once count passes that number.
		if (function.getAggregationType().equals(AggregationType.SUM) && function.getParameter() != null && function.getParameter() != 0) {
			if (count != function.getParameter())
				return 0.0;
		}
		return value;
	}
	
	public long getCount() {
		return count;
	}
	
	public boolean update(Tuple tuple, Object inputValue) {
		if(inputValue != null) {
			double old = value;
			// count grows before the switch, so the running means of AVG and REVERSALRATE divide
			// by the new count.
			count++;
			switch(function.getAggregationType()) { 
			case SUM: {
				double number = ((Number) inputValue).doubleValue();
				value = Double.isNaN(value) ? number : value + number;
				break;
			}
			case AVG: {
				double number = ((Number) inputValue).doubleValue();
				if(Double.isNaN(value)) {
					value = number;
				}
				else {
					// Incremental mean: with mean 4 after two values, a third value of 10 gives 4
					// + (10 - 4) / 3 = 6.
					value += (number - value) / (double) count;
				}
				break;
			}
			case COUNT:
			case IDF: {
				value = count;
				break;
			}
			case MIN: {
				double number = ((Number) inputValue).doubleValue();
				value = Double.isNaN(value) ? number : Math.min(value, number);
				break;
			}
			case MAX: {
				double number = ((Number) inputValue).doubleValue();
				value = Double.isNaN(value) ? number : Math.max(value, number);
				break;
			}
			case REVERSALRATE: {
				double number = ((Number) inputValue).doubleValue();
				// On the first call previousValue is NaN, so trend is NaN. NaN fails every
				// comparison, so neither the first nor the second value can count as a reversal.
				double trend = number - previousValue;
				double reversal = 0.0;
				if((trend > 0.0 && previousTrend < 0.0) || (trend < 0.0 && previousTrend > 0.0)) {
					reversal = 1.0;
				}
				if(Double.isNaN(value)) {
					value = reversal;
				}
				else {						
					// value is the fraction of updates that were reversals. Inputs 1, 3, 2 give
					// trends NaN, 2, -1, so only the third update is a reversal and value becomes
					// 1/3.
					value += (reversal - value) / (double) count;
				}				
				previousTrend = trend;
				previousValue = number;
				break;
			}
			case TOPCOOC: {
				// Empty strings are skipped and every other term adds one to its count, so a term
				// repeated within one list counts once per occurrence.
				ArrayList<String> terms = (ArrayList)inputValue;
				for (String term: terms) {
					if (term.isEmpty())
						continue; 
					int count = 0;
					if (this.terms.containsKey(term))
						count = this.terms.get(term) + 1;
					else 
						count = 1;
					this.terms.put(term, count);				
				}
				break;
			}
			case SHIFT: {
				double current = ((Number) inputValue).doubleValue();
				if (previousValue != Double.NaN && previousSegmentId != null) {
					// From the second value on, value is the percentage drop from the previous
					// value. For example, previous 50 and current 40 give 100 - 2 * 40 = 20.
					value = (100.0 - (100.0 / previousValue) * current);
				} else {
					value = 0.0;
				}
				previousValue = current;
				// get(0) throws if the tuple's metadata has an empty segment id list.
				previousSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
				break;
			}
			default: break;
			}
			// Only a change of value is reported. TOPCOOC never changes value, so its updates
			// always return false.
			if(value != old) {
				return true;
			} else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Keeps the n largest counts in a min-heap, removing the smallest whenever the heap holds more
	 * than n entries. It then drains the heap from the back of the array, so the result runs from
	 * the highest count to the lowest. With n = 2 and counts a=5, b=1, c=3, the result is a, c.
	 */
	private <K, V> Map.Entry<K, V>[] sortHashMapByValue(HashMap<K, V> cache, int n) {
		PriorityQueue<Map.Entry<K, V>> hits =
        new PriorityQueue<Map.Entry<K, V>>(n + 1, new Comparator<Map.Entry<K, V>>() {
            @SuppressWarnings("unchecked")
            public int compare(Map.Entry<K, V> arg0, Map.Entry<K, V> arg1) {
                return ((Integer)arg0.getValue()).compareTo((Integer)arg1.getValue());
            }
        });
    
	    for (Map.Entry<K, V> e : cache.entrySet()) {
	        hits.add(e);
			
	        if (hits.size() > n) {
	                hits.remove();
	        }
	    }
	    Map.Entry[] result = new Map.Entry[hits.size()];
	
	    for (int i = result.length-1; i>=0; i--)
	        result[i] = hits.remove();
	    return result;
	}
}
