/*
 * Converts a scale range to base-2 logarithms so that scales can be spaced evenly in octaves. A
 * range of 1 to 64 gives 0 to 6, with diff 6.
 */
package kn.uni.inf.niagarino.operator.eatd.watis;

public class Octave {

    private final Double left;
    private final Double right;

    public Octave(ScaleRange scaleRange) {
        left = Math.log(scaleRange.getLeft()) / Math.log(2.00);
        right = Math.log(scaleRange.getRight()) / Math.log(2.00);
    }

    public Double getLeft() {
        return left;
    }

    public Double getRight() {
        return right;
    }

    public Double diff() {
        return this.right-this.left;
    }
}
