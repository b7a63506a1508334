package kn.uni.inf.niagarino.operator.eatd;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Counts tags and tag pairs per segment (first segment id of each tuple). When the segment id
 * changes, it scores the finished window's tag pairs, and on every numberOfWindows-th round it
 * emits events.
 */
public class EnBlogue extends AbstractOperator {

	private Long lastSegmentId = -1L;
	private Schema outputSchema;
	private int attributePosition;
	private HashMap<String, Integer> currentTags;
    private HashMap<String, HashMap<String, Integer>> currentCorrelations;
    private HashMap<String, Double> currentObservedValues;
    private HashMap<String, Double> currentPredictedValues;
    private HashMap<String, Double> currentPopularity;
    private HashMap<String, Double> pastObservedValues;
    private HashMap<String, Double> pastPredictedValues;
    private HashMap<String, Double> currentScores;
    private int tupleCount;

    // epsilon
    private final int mseed = 50;
    // tau
    private final int kseed = 20;
    // eta
    private final int mtags = 50;
    // alpha
    private final double smoothingFactor = 0.8;

    private int evaluationRounds = 0;
    private int numberOfWindows;
    
	
	public EnBlogue(String operatorId, Schema inputSchema, int attributePosition, int numberOfWindows) throws Exception {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		outputSchema=initSchema();
		this.attributePosition = attributePosition;
		currentTags = new HashMap<String, Integer>();
		currentCorrelations = new HashMap<String, HashMap<String,Integer>>();
		currentObservedValues = new HashMap<String, Double>();
		currentPredictedValues = new HashMap<String, Double>();
		pastObservedValues = new HashMap<String, Double>();
		pastPredictedValues = new HashMap<String, Double>();
		currentScores = new HashMap<String, Double>();
		currentPopularity = new HashMap<String, Double>();
		this.numberOfWindows = numberOfWindows;
		this.tupleCount = 0;
	}

	private Schema initSchema() {
		List<Attribute> attributes = new ArrayList<Attribute>();
		Schema schema = this.getInputSchemas().get(0);
        attributes.add(schema.getAttribute(schema.getProgressingAttribute()));		
		attributes.add(new Attribute("event", String.class));
		return new Schema(schema.getProgressingAttribute(), attributes.toArray(new Attribute[0]));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void processTuple(int input, Tuple tuple) {
		long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
        if(currentSegmentId!=lastSegmentId) {
        	// new segment, one window finished
        	if (lastSegmentId!=-1l) {

        		runENB();

        		// runENB has already incremented evaluationRounds, so events come out on rounds
        		// numberOfWindows, 2*numberOfWindows and so on. numberOfWindows must be positive,
        		// since zero throws ArithmeticException here.
        		if (evaluationRounds%numberOfWindows==0) {
	        	
		        	List<String> events = new ArrayList<String>();
		        	events.addAll(createEvents());
		        	
		        	for (String ev : events) {
		        		List<Object> tupleValues = new ArrayList<Object>();
		        		// Output carries the progressing value and metadata of the tuple that
		        		// opened the new segment, not of a tuple from the scored window.
		        		tupleValues.add(tuple.getProgressingValue());
		        		tupleValues.add(ev);
		        		pushTuple(new Tuple(getOutputSchema(), tupleValues, tuple.getElementMetadata()));
		        	}
	        	}
	        	
	        	
        		// clean up
        		currentTags = new HashMap<String, Integer>();
        		currentCorrelations = new HashMap<String, HashMap<String,Integer>>();
        		currentObservedValues = new HashMap<String, Double>();
        		currentPredictedValues = new HashMap<String, Double>();
        		currentScores = new HashMap<String, Double>();
        		currentPopularity = new HashMap<String, Double>();
        		// The tuple that opened the new segment is counted below, in the new window.
        		tupleCount = 0;
        	}
        	lastSegmentId=currentSegmentId;
        }
        tupleCount++;

        // The attribute must hold an ArrayList of strings. A tag repeated within one tuple is
        // counted once per occurrence, and a tag is never paired with itself.
        ArrayList<String> items = (ArrayList<String>) tuple.getAttributeValue(attributePosition);
		for (String key : items) {
			HashMap<String, Integer> tagSet;
			if (currentTags.containsKey(key)) {
				int value = currentTags.get(key)+1;
				currentTags.put(key, value);
				// Tags and correlations are inserted together, so a known tag always has a
				// correlation map.
				tagSet = currentCorrelations.get(key);
			}
			else {
				currentTags.put(key, 1);
				tagSet = new HashMap<String, Integer>();
			}
			for (String key2 : items) {
				if (!key.equals(key2)) {
					if (tagSet.containsKey(key2)) {
						int value = tagSet.get(key2)+1;
						tagSet.put(key2, value);
					}
					else {
						tagSet.put(key2, 1);
					}
				}
			}
			currentCorrelations.put(key, tagSet);
		}

	}

	private List<String> createEvents() {
		
		List<String> events = new ArrayList<String>();
		// select the 15 highest-scoring tag pairs as events
		List<String> eventTerms = sortHashMap(currentScores, 15, false);

		for (String key : eventTerms) {
			
			int pos = key.indexOf(" ");
			String key1 = key.substring(0, pos);
			String key2 = key.substring(pos+1);
			
			// select all correlated terms for key1 and key2. For every term summarize number of co-occurences
			// TODO change if key1 and key2 co-occur not add to topic
			HashMap<String, Integer> allRelated = new HashMap<String, Integer>();
			// Both tags of a scored pair were seen in the current window, whose correlations are
			// not cleared until after createEvents.
			allRelated.putAll(currentCorrelations.get(key1));
			HashMap<String, Integer> tmp = currentCorrelations.get(key2);
			for (Map.Entry<String, Integer> e : tmp.entrySet()) {
				if (allRelated.containsKey(e.getKey())) {
					int value = allRelated.get(e.getKey())+e.getValue();
					allRelated.put(e.getKey(), value);
				}
				else {
					allRelated.put(e.getKey(), e.getValue());
				}
			}
			
			// top correlated terms for both terms
			// remove key1 and key2 from list, since they have the same amount of co-occurences
			// TODO sort both lists, get top-2 terms from list, define topic
			allRelated.remove(key1);
			allRelated.remove(key2);
			sortHashMap(allRelated, 3, false);
			
			StringBuilder topic = new StringBuilder();
			topic.append(key1);
			events.add(topic.toString());
		}
		return events;
	}

	private void runENB() {

		evaluationRounds++;
		// 1. compute seed tags (currentTags, currentCorrelations, kseed, mseed)

		// topk seed tags, defined by mseed
		int topk = currentTags.size() / kseed;
		// The top tags are filtered afterwards by the mseed count, so fewer than topk may come
		// back.
		List<String> seedTags = sortHashMap(currentTags, topk, true);

		// 2. compute current observed shifts (currentTags, currentCorrelations, seedTags)
		for (String key : seedTags) {

			HashMap<String, Integer> correlations = currentCorrelations.get(key);

			for (String key2 : correlations.keySet()) {

				// sort both keys alphabetically
				String corr = (key.compareTo(key2) < 0 ? key.concat(" " + key2)	: key2.concat(" " + key));
				// if tag pair is not already included (tag pair with more frequent tag is already included)
				if (!currentObservedValues.containsKey(corr)) {
					// add number of tag pair occurences
					int corrnum = correlations.get(key2);
					// Pairs that co-occur fewer than mtags times in this window get no observed
					// value and no score.
					if (corrnum >= mtags) {
						// add popularity
						double currpop = Double.valueOf(currentTags.get(key) + currentTags.get(key2));
						currentPopularity.put(corr, currpop);
						// calculate Nr_XY/(Nr_X+Nr_Y)
						double localimp = corrnum / currpop;
						// calculate Nr_XY/Nr_all
						double globalimp = corrnum / Double.valueOf(tupleCount);
						// calculate (Nr_XY/(Nr_X+Nr_Y)) * (Nr_XY/Nr_all)
						double totalimp = localimp * globalimp;
						currentObservedValues.put(corr, totalimp);
					}
				}
			}
		}

		// 3. compute current prediction values (currentObservedValues,currentPredictedValues)
		for (String key : currentObservedValues.keySet()) {
			// previous observed value exists
			if (pastObservedValues.containsKey(key)) {
				// check for past predictions
				if (pastPredictedValues.containsKey(key)) {
					// p_t = alpha*o_t-1 + (1-alpha)*p_t-1
					double value = smoothingFactor * pastObservedValues.get(key) + (1 - smoothingFactor)
							* pastPredictedValues.get(key);
					// Example with alpha 0.8, past observed 0.01 and past predicted 0.02: 0.8*0.01
					// + 0.2*0.02 = 0.012.
					currentPredictedValues.put(key, value);
				}
				// no past predictions
				else {
					// p_t = alpha*o_t-1 + (1-alpha)*0
					double value = smoothingFactor * pastObservedValues.get(key) + (1 - smoothingFactor) * 0;
					currentPredictedValues.put(key, value);
				}
			}
			// no previous observed values
			else {
				// p_t = alpha*0 + (1-alpha)*0
				double value = smoothingFactor * 0 + (1 - smoothingFactor) * 0;
				// A pair seen for the first time is predicted as 0, so its relative error below is
				// exactly 1.
				currentPredictedValues.put(key, value);
			}
			// compute ranking score
			double erroro = (currentObservedValues.get(key) - currentPredictedValues.get(key))/ currentObservedValues.get(key);
			// The seed tag's count is at least mseed, so popularity exceeds 50 and the log is
			// positive. The decay uses the round count, which is never reset: at round 5 the
			// factor is e^-1, about 0.37.
			double score = erroro/Math.log(currentPopularity.get(key))*Math.pow(Math.E, -(0.2 * evaluationRounds));
			currentScores.put(key, score);
		}

		// clean up pastObservedValues and pastPredictedValues
		pastPredictedValues.clear();
		// The past maps hold only this window's pairs, so a pair that skips a window is treated as
		// new when it returns.
		pastPredictedValues.putAll(currentPredictedValues);
		pastObservedValues.clear();
		pastObservedValues.putAll(currentObservedValues);
		
	}
	
	/**
	 * Returns the keys of at most n largest values in ascending order. checkMseed casts values to
	 * Integer, so it is only valid for Integer maps.
	 */
	private <T extends Comparable<T>> List<String> sortHashMap(HashMap<String, T> input, int n, boolean checkMseed) {
		// keep the n largest entries in a min-heap; they are returned in ascending order
		PriorityQueue<Map.Entry<String, T>> hits = new PriorityQueue<Map.Entry<String, T>>(n + 1, new Comparator<Map.Entry<String, T>>() {
			@Override
			public int compare(Map.Entry<String, T> first, Map.Entry<String, T> second) {
				return first.getValue().compareTo(second.getValue());
			}
		});

		for (final Map.Entry<String, T> e : input.entrySet()) {
			hits.add(e);
			if (hits.size() > n)
				hits.remove();
		}
		List<String> result = new ArrayList<String>(hits.size());
		// Counts down the heap size and removes the smallest remaining entry each pass.
		for (int i = hits.size(); --i >= 0;) {
			Map.Entry<String, T> hit = hits.remove();
			if (checkMseed) {
				if (Integer.class.cast(hit.getValue()) >= mseed) {
					result.add(hit.getKey());
				}
			} else result.add(hit.getKey());
		}
		return result;
	}

	@Override
	public Schema getOutputSchema() {
		return outputSchema;
	}
	
}
