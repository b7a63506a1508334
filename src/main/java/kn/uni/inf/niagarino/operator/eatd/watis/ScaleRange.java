/*
 * Holds the smallest and largest wavelet scale, from one sampling interval up to the whole signal
 * length. For example, deltaT 1 and length 50 give 1 to 50.
 */
package kn.uni.inf.niagarino.operator.eatd.watis;

public class ScaleRange {

    private final long left;

    private final long right;

    public ScaleRange(long deltaT, int length) {
        left = 1*deltaT;
        right = length*deltaT;
    }

    public long getLeft() {
        return left;
    }

    public long getRight() {
        return right;
    }

}
