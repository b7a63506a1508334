package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Schema;

import java.util.Arrays;

/**
 * Passes its input on and keeps the id of the current segment, which subclasses assign to the
 * tuples.
 */
public abstract class Segment extends AbstractOperator {
	private long segmentId = 0;

	public Segment(Schema inputSchema) {
		super(Segment.class.getSimpleName(), Arrays.asList(inputSchema), 1, 1);
	}

	public long getSegmentId() {
		return segmentId;
	}

	public void incrementSegmentId() {
		segmentId++;
	}

	public void incrementSegmentId(long increment) {
		segmentId += increment;
	}

	@Override
	public Schema getOutputSchema() {
		return getInputSchemas().get(0);
	}
}
