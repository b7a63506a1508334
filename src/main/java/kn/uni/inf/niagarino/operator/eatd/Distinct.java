/*
 * Forwards a tuple only when the string form of its chosen attribute has not been seen since the
 * last reset, and drops repeats.
 */
package kn.uni.inf.niagarino.operator.eatd;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;

public class Distinct extends AbstractOperator {

	private final ArrayList<String> seen;
	private final int attributePosition;
	private int resetSegmentId;
	private int oresetSegmentId;
	private long lastclearedId = -1;
	
	public Distinct(String operatorId, Schema inputSchema, int attributePosition, int resetSegmentId) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		this.seen = new ArrayList<>();
		this.attributePosition = attributePosition;
		this.resetSegmentId = resetSegmentId;
		this.oresetSegmentId = resetSegmentId;
	}
	
	@Override
	protected void processTuple(int input, Tuple tuple) {
		long segmentId = tuple.getElementMetadata().getSegmentIds().get(0);
		// The list is cleared at the first tuple whose segment id reaches the threshold, and the
		// threshold then rises by the original step. Example: with step 10 it clears at segment
		// 10, then at the first segment of 20 or more. lastclearedId blocks a second clear within
		// one segment.
		if (segmentId != this.lastclearedId && (segmentId >= this.resetSegmentId)) {
			this.seen.clear();
			this.lastclearedId = segmentId;
			this.resetSegmentId += oresetSegmentId;
		}
		String value = String.valueOf(tuple.getAttributeValue(attributePosition));
		if(!seen.contains(value)) {
			pushTuple(tuple);
			seen.add(value);
		}
	}

	@Override
	public Schema getOutputSchema() {
		return getInputSchemas().get(0);
	}
}
