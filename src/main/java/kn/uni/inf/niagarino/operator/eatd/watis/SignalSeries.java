/*
 * Stores a signal with its NaN values removed, together with uniform time positions and a sampling
 * interval. It supplies the signal to the wavelet code in the interleaved real/imaginary layout
 * the FFT reads. All work happens once in the constructor, and the getters hand out the stored
 * arrays directly.
 */
package kn.uni.inf.niagarino.operator.eatd.watis;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SignalSeries {

    private double[] signal;

    private long deltaT;

    private long[] positions;


    public SignalSeries(double[] data, long[] timeIntervals) {
        makeSignal(data, timeIntervals);
    }

    private void makeSignal(double[] data, long[] timeIntervals) {

        if (data == null) {
            throw new IllegalStateException("Passed empty data");
        }

        long[] timeIntervalsTemp;
        // Times that are missing or of the wrong length are replaced by 1..n.
        if (timeIntervals == null || timeIntervals.length != data.length) {
            timeIntervalsTemp = createUniformelySampledTimePositions(data.length);
        } else {
            timeIntervalsTemp = timeIntervals;
        }

        List<Long> timesL = new ArrayList<>();
        List<Double> dataL = new ArrayList<>();

        Double[] dataObjects = ArrayUtils.toObject(data);

        for (int i = 0; i < dataObjects.length; i++) {
            // Double.equals treats NaN as equal to NaN, so this test skips NaN entries, and their
            // time positions are skipped with them.
            if (!(dataObjects[i].equals(Double.NaN))) {

                long initialTime = timeIntervalsTemp[i];

                timesL.add(initialTime);
                dataL.add(data[i]);
            }
        }

        signal = ArrayUtils.toPrimitive(dataL.toArray(new Double[timesL.size()]));

        // Positions are regenerated as 1..k over the k kept values rather than taken from the
        // collected times, so deltaT is 1. With one value or none, positions stays null and deltaT
        // stays 0.
        if (signal.length > 1) {
            positions = createUniformelySampledTimePositions(signal.length);
            deltaT = positions[1] - positions[0];
        }

    }



    private long[] createUniformelySampledTimePositions(int length) {
        long[] uniformelySampledTimes = new long[length];

        for (int i = 0; i < length; i++) {
            uniformelySampledTimes[i] = i + 1;
        }
        return uniformelySampledTimes;
    }

    public Long deltaT() {
        return deltaT;
    }

    public int length() {
        return signal.length;
    }

    public long[] getTime() {
        return positions;
    }

    public double[] getSignal() {
        return signal;
    }

    public double[] getComplexSignal() {
        return getComplexSignal(getSignal());
    }

    /**
     * Even slots hold the real values and odd slots stay 0, so [a, b] becomes [a, 0, b, 0], which
     * is the layout DoubleFFT_1D.complexForward reads.
     */
    private double[] getComplexSignal(double[] signal) {
        double[] complexSignal = new double[signal.length * 2];
        for (int i = 0; i < complexSignal.length; i++) {
            if (i % 2 == 0) {
                complexSignal[i] = signal[i / 2];
            }
        }
        return complexSignal;
    }

}
