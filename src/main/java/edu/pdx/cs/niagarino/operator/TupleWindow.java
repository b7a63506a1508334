/*
 * Tags each tuple with every count-based window covering its arrival position, forwards it, then
 * advances the position counter.
 */
package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

public class TupleWindow extends Window {
    public TupleWindow(Schema inputSchema, long size, long slide) {
        super(inputSchema, size, slide);
    }

    @Override
    protected void processTuple(int input, Tuple tuple) {
        // Window i spans positions i*slide to i*slide+size-1, so size 4, slide 2 and position 5
        // give windows 1 and 2.
        long start = getSegmentId() < getSize() ? 0 : (long) Math.floor((getSegmentId() - getSize()) / getSlide()) + 1;
        long end = (int) Math.floor(getSegmentId() / getSlide());
        for (long i = start; i <= end; i += 1) {
            tuple.getElementMetadata().addSegmentId(i);
        }
        pushTuple(tuple);
        incrementSegmentId();
    }
}
