/*
 * Tags each tuple with the value-based windows holding its progressing value, a number or a date
 * in milliseconds, measured from the first value seen. Once a value passes the oldest open window,
 * the segment id jumps ahead and the count of tuples since the last jump goes to the query plan.
 */
package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.Date;

public class ValueWindow extends Window {
    private double offset;
    private int tupleCount = 0;
    private Tuple dummy;
    private boolean processDummy = true;

    public ValueWindow(Schema inputSchema, long size, long slide) {
        super(inputSchema, size, slide);
        this.offset = Double.NaN;
    }

    public ValueWindow(Schema inputSchema, long size, long slide, Tuple dummy) {
        super(inputSchema, size, slide);
        this.offset = Double.NaN;
        this.dummy = dummy;
    }

    @Override
    protected void processTuple(int input, Tuple tuple) {
        // The optional dummy tuple runs once through this method, as input 0, before the first
        // real tuple.
        if (dummy != null && processDummy) {
            processDummy = false;
            processTuple(0, dummy);
        }
        tupleCount++;
        tuple.getElementMetadata().clearSegmentIds();
        Object obj = tuple.getProgressingValue();
        double value = Double.NaN;
        if (obj instanceof Number) {
            value = ((Number) obj).doubleValue();
        } else if (obj instanceof Date) {
            value = ((Date) obj).getTime();
        }
        // The first value becomes the offset, so the first window starts at it.
        if (Double.isNaN(offset)) offset = value;
        value = value - offset;

        // Size 10, slide 5, segment id 0 and value 17 give (17-10)/5+1 = 2.4, so the id moves to
        // 2.
        final long increment = (long) ((value - getSize()) / getSlide() - getSegmentId() + 1);
        if (increment > 0) {
            getQueryPlan().setNumOfTuples(tupleCount);
            tupleCount = 0;
            incrementSegmentId(increment);
        }

        // Only the next maxWindows windows from the current id are checked, as no value can lie in
        // more.
        for (int i = 0; i < getMaxWindows(); i++) {
            long start = (getSegmentId() + i) * getSlide();
            long end = start + getSize();
            if (start <= value && value < end) tuple.getElementMetadata().addSegmentId(getSegmentId() + i);
        }

        pushTuple(tuple);
    }
}
