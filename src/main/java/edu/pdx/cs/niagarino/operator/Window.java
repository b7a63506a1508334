/*
 * Holds the size and slide shared by window operators and derives how many windows can overlap one
 * value, which subclasses use when tagging tuples with segment ids. The slide must be positive and
 * the rounded-up size/slide ratio must fit an int.
 */
package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Schema;

public abstract class Window extends Segment {
    private final long size;
    private final long slide;
    private final int maxWindows;

    protected Window(Schema inputSchema, long size, long slide) {
        super(inputSchema);

        if (slide <= 0) throw new IllegalArgumentException("Slide cannot be smaller or equal to zero.");

        this.size = size;
        this.slide = slide;

        // A value can lie in as many windows as the ratio rounded up. For example, size 10 and
        // slide 3 give 4.
        double ratio = Math.ceil((double) size / slide);
        if (ratio > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Ratio size/slide is too large: " + ratio + " > " + Integer.MAX_VALUE + ".");

        maxWindows = (int) ratio;
    }

    protected long getSize() {
        return size;
    }

    protected long getSlide() {
        return slide;
    }

    protected int getMaxWindows() {
        return maxWindows;
    }

    /**
     * True only when size equals slide, so windows neither overlap nor leave gaps.
     */
    public boolean isTumbling() {
        if (size == slide) return true;
        else return false;
    }
}
