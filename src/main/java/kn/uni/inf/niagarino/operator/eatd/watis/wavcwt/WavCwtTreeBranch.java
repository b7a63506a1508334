/*
 * Holds one modulus-maxima branch as parallel arrays taken from the lists the tree builder
 * collects: time and scale indices shifted to 1-based, the matching time and scale values, and
 * |cwt| at each point. The point with the smallest scale value marks the branch end, fixed at
 * construction. Branches are ordered by that end index so the tree can sort them.
 */
package kn.uni.inf.niagarino.operator.eatd.watis.wavcwt;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WavCwtTreeBranch implements Comparable<Object>
{
    private final long[] iTime;
    private final int[] iScale;
    private final long[] time;
    private final int[] scale;
    private final double[] extrema;
    private final int iEndTime;
    private final long endTime;

    /**
     * All five lists must be at least as long as iTimeL, which sets the loop bound, and an empty
     * list makes Collections.min throw. The end is the first position holding the smallest scale
     * value: scale values [4, 2, 1] at 0-based time indices [10, 11, 12] give iEndTime 13 and
     * endTime the time value stored for index 12.
     */
    public WavCwtTreeBranch(List<Long> iTimeL, List<Integer> iScaleL, List<Long> cwtTimeL, List<Integer> cwtScaleL, List<Double> wtmmL)
    {
        long[] iTime = new long[iTimeL.size()];
        int[] iScale = new int[iScaleL.size()];
        long[] time = new long[cwtTimeL.size()];
        int[] scale = new int[cwtScaleL.size()];
        double[] extrema = new double[wtmmL.size()];
        for (int i = 0; i < iTime.length; i++) {
            iTime[i] = iTimeL.get(i) + 1;
            iScale[i] = iScaleL.get(i) + 1;
            time[i] = cwtTimeL.get(i);
            scale[i] = cwtScaleL.get(i);
            extrema[i] = wtmmL.get(i);
        }
        this.iTime = iTime;
        this.iScale = iScale;
        this.time = time;
        this.scale = scale;
        this.extrema = extrema;
        int minScaleIndex = cwtScaleL.indexOf(Collections.min(cwtScaleL));
        this.iEndTime = (int) iTime[minScaleIndex];
        this.endTime = time[minScaleIndex];
    }

    /**
     * 1-indexed branch vector
     */
    public long[] getITime() {
        return iTime;
    }

    /**
     * 1-indexed branch vector
     */
    public int[] getIScale() {
        return iScale;
    }

    public long[] getTime() {
        return time;
    }

    public int[] getScale() {
        return scale;
    }

    public double[] getExtrema() {
        return extrema;
    }

    /**
     * 1-indexed
     */
    public int getIEndTime() {
        return iEndTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Only the five arrays are compared; the end fields are derived from them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WavCwtTreeBranch)) return false;

        WavCwtTreeBranch that = (WavCwtTreeBranch) o;

        if (!Arrays.equals(extrema, that.extrema)) return false;
        if (!Arrays.equals(iScale, that.iScale)) return false;
        if (!Arrays.equals(iTime, that.iTime)) return false;
        if (!Arrays.equals(scale, that.scale)) return false;
        if (!Arrays.equals(time, that.time)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = iTime != null ? Arrays.hashCode(iTime) : 0;
        result = 31 * result + (iScale != null ? Arrays.hashCode(iScale) : 0);
        result = 31 * result + (time != null ? Arrays.hashCode(time) : 0);
        result = 31 * result + (scale != null ? Arrays.hashCode(scale) : 0);
        result = 31 * result + (extrema != null ? Arrays.hashCode(extrema) : 0);
        return result;
    }

    /**
     * Orders by iEndTime only, so different branches ending at the same index compare as 0; an
     * argument that is not a WavCwtTreeBranch throws ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        WavCwtTreeBranch tmp = (WavCwtTreeBranch) obj;
        if (this.iEndTime < tmp.getIEndTime())
            return -1;
        else if (this.iEndTime > tmp.getIEndTime())
            return 1;
        else return 0;
    }
}
