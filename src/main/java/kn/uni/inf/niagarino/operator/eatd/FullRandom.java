/*
 * Gathers the distinct terms of each input segment and, when the segment ends, emits a fixed
 * number of random "events", each built from five of those terms. Terms arrive as a list attribute
 * and are added to an insertion-ordered list, with a set blocking repeats. A change of segment id,
 * or an EOF control message, triggers sampling. Output tuples copy the progressing value and
 * metadata of the last tuple seen.
 */
package kn.uni.inf.niagarino.operator.eatd;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Stream;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class FullRandom extends AbstractOperator {

	private Long lastSegmentId = -1l;
	private final Schema outputSchema;
	private final int number;
	/**
	 * Works with terms: seen answers membership quickly, while terms keeps an indexable order for
	 * random picks.
	 */
	private HashSet<String> seen = new HashSet<String>();
	private ArrayList<String> terms = new ArrayList<String>();
	private final int attributePosition;
	/**
	 * When runFR is called on a segment change, this still holds the previous segment's last
	 * tuple, because it is reassigned only after sampling.
	 */
	private Tuple ltuple;
	private Random random = new Random(); 
	
	public FullRandom(String operatorId, Schema inputSchema, int attributePosition, int number) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		outputSchema=initSchema();
		this.attributePosition = attributePosition;
		this.number = number;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processTuple(int input, Tuple tuple) {
		long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
        if(currentSegmentId!=lastSegmentId) {
        	// The -1 sentinel means no segment has been read yet, so the very first tuple starts
        	// collecting without sampling.
        	if (lastSegmentId!=-1l) {

        		runFR();
        		
        		// clean up
        		seen.clear();
        		terms.clear();
        	}
        	lastSegmentId=currentSegmentId;
        }

        ArrayList<String> items = (ArrayList<String>) tuple.getAttributeValue(attributePosition);
		for (String key : items) {
			if (!seen.contains(key)) {
				terms.add(key);
				seen.add(key);
			}
		}
        ltuple = tuple;
        
	}
	
	private void runFR() {
		// nothing to sample from
		if (terms.isEmpty()) {
			return;
		}
		for (int i=0; i<number;i++) {
			StringBuilder sb = new StringBuilder();
			// Each event draws five terms uniformly with replacement, so one term can appear more
			// than once. For example, terms [a, b] could give "a, b, b, a, a".
			for (int j = 0; j< 5; j++) {
				int next = random.nextInt(terms.size());
				String t = terms.get(next); 
				if (j==0) {
					sb.append(t);
				}
				else {
					sb.append(", "+t);
				}
			}

			List<Object> tupleValues = new ArrayList<Object>();
    		tupleValues.add(ltuple.getProgressingValue());
    		tupleValues.add(sb.toString());
        	pushTuple(new Tuple(getOutputSchema(), tupleValues, ltuple.getElementMetadata()));

		}
	}

	@Override
	protected void processForwardControl(int input, Control message) {
		// The last segment never sees a following segment id, so EOF is the only point where it
		// gets sampled before the message is passed on.
		if(Control.Type.EOF.equals(message.getType())) {
    		runFR();
        }
		pushControl(Stream.Flow.FORWARD, message);
	}
	
	@Override
	public Schema getOutputSchema() {
		return outputSchema;
	}
	
	private Schema initSchema() {
		List<Attribute> attributes = new ArrayList<Attribute>();
		Schema schema = this.getInputSchemas().get(0);
        attributes.add(schema.getAttribute(schema.getProgressingAttribute()));		
		attributes.add(new Attribute("event", String.class));
		return new Schema(schema.getProgressingAttribute(), attributes.toArray(new Attribute[0]));
	}
}
