/*
 * Holds one detected peak: its time, scale, extreme coefficient value and end-time index. All are
 * set once in the constructor, and there are no setters.
 */
package kn.uni.inf.niagarino.operator.eatd.watis.wavcwt;

public class PeakFrame {
    private long time;
    private int scale;
    private double extrema;
    private final int iEndTime;

    public PeakFrame(long time, int scale, double extrema, int iEndTime) {
        this.time = time;
        this.scale = scale;
        this.extrema = extrema;
        this.iEndTime = iEndTime;

    }

    public long getTime() {
        return time;
    }

    public int getScale() {
        return scale;
    }

    public double getExtrema() {
        return extrema;
    }

    /**
     * Returns the int end time widened to a double.
     */
    public double getIEndTime() {
        return iEndTime;
    }

}
