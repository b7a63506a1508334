/*
 * Computes a continuous wavelet transform of a SignalSeries over a set of scales spaced evenly in
 * log2 between the scale range bounds. The constructor builds the scale list and then runs the
 * transform at once. The signal gets one forward FFT; each scale then multiplies it by a
 * frequency-domain wavelet and applies an inverse FFT, and the real parts become that scale's
 * coefficients. The result is a matrix with one row per sample and one column per scale, in the
 * order getScales returns.
 */
package kn.uni.inf.niagarino.operator.eatd.watis.wavcwt;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import kn.uni.inf.niagarino.operator.eatd.watis.Octave;
import kn.uni.inf.niagarino.operator.eatd.watis.ScaleRange;
import kn.uni.inf.niagarino.operator.eatd.watis.SignalSeries;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.jtransforms.fft.DoubleFFT_1D;

public class WavCwt {

    private static final int FILTER_ARG = 1;

    private SignalSeries signalSeries;

    private ScaleRange scaleRange;

    private final Long samplingInterval;

    private final List<Long> scaleList;

    private int nScale;

    private long[] times;

    private double[][] cwt;

    public WavCwt(SignalSeries signalSeries) {
        this(signalSeries, null, 100);
    }

    /**
     * A null scale range falls back to one sampling interval up to the signal length times that
     * interval. A null or non-positive scale count falls back to 100.
     */
    public WavCwt(SignalSeries signalSeriesArg, ScaleRange scaleRangeArg, Integer nScaleArg) {
        this.signalSeries = signalSeriesArg;

        scaleRange = (scaleRangeArg != null) ? scaleRangeArg : new ScaleRange(signalSeriesArg.deltaT(), signalSeriesArg.length());

        nScale =  (nScaleArg != null && nScaleArg > 0) ? nScaleArg : 100;

        this.samplingInterval = signalSeries.deltaT();

        times = signalSeries.getTime();

        final Octave octave = new Octave(scaleRange);
        List<Long> scale = new ArrayList<>();
        final List<Double> scaleTemp = new ArrayList<>();
        if (nScale > 1) {
            // seq yields 0..nScale−2 and the top scale is appended afterwards, giving nScale
            // entries. With range 1 to 64 and 100 scales, exponent i is 6i/99, so i 1 gives
            // 2^0.0606 ≈ 1.04, rounded to 1. The transform is lazy and runs when
            // Lists.newArrayList iterates it.
            Iterable<Long> scaleIterables = Iterables.transform(seq(0,nScale-2), new Function<Long, Long>() {
                @Override
                public Long apply(Long input) {
                    double expression = octave.getLeft() + (input * octave.diff()) / (Math.floor(nScale) - 1);
                    double resultOne = Math.pow(2.00, expression);
                    scaleTemp.add(expression);
                    // Scales are rounded to whole multiples of the sampling interval, so
                    // neighbouring small scales can coincide.
                    return Math.round(resultOne / samplingInterval) * samplingInterval;
                }
            });
            scale = Lists.newArrayList(scaleIterables);
            scale.add(Math.round(Math.pow(2.00, octave.getRight()) / samplingInterval) * samplingInterval);
        } else {
            scale.add(scaleRange.getLeft());
        }

        // LinkedHashSet removes the rounded duplicates while keeping the ascending order. The list
        // may therefore hold fewer than nScale scales, and column i of the result matches the i-th
        // of them.
        scaleList = Lists.newArrayList(new LinkedHashSet<Long>(scale));

        // Throws when the smallest scale is below the sampling interval.
        if (Collections.min(scaleList) < samplingInterval) {
            throw new IllegalStateException("Minimum scale must be greater than or equal to sampling interval of time series");
        }
        cwt = calculateCWT();
    }

    private List<Long> seq(long start, long finish) {
        List<Long> sequence = new ArrayList<>((int) finish - (int) start);
        for (long i = start; i <= finish; i++) {
            sequence.add(i);
        }
        return sequence;
    }

    public long[] getTimes() {
        return times;
    }

    /**
     * Returns the scales in ascending order, one per cwt column.
     */
    public long[] getScales() {
        long[] result = new long[scaleList.size()];
        for (int i = 0; i< result.length; i++) {
            result[i] = scaleList.get(i);
        }
        return result;
    }

    public static int getFilterArg() {
        return FILTER_ARG;
    }

    private double[][] calculateCWT() {
        return calculateCWT(signalSeries, samplingInterval, FILTER_ARG, scaleList);
    }

    /**
     * The signal is transformed once and reused for every scale. The per-scale rows of length
     * nSample are transposed at the end, so the returned matrix is nSample by the number of
     * scales.
     */
    private double[][] calculateCWT(SignalSeries signalSeries, Long samplingInterval,
                                    int filterArg, List<Long> scale) {
        long nSample = signalSeries.length();
        long nScale = scale.size();

        double cwt[][] = new double[(int)nScale][signalSeries.length()];

        double[] dft = signalSeries.getComplexSignal();

        final DoubleFFT_1D fft = new DoubleFFT_1D(nSample);

        // complexForward works in place, reading and writing n interleaved real/imaginary pairs.
        fft.complexForward(dft);

        Complex[] dftComplex = createComplexAsDoubleSizedDoubleArray(dft);

        for (int iScale = 0; iScale < nScale; iScale++) {
            double cwtCoefficients[] = localFunCwt(filterArg, scale.get(iScale), samplingInterval, dftComplex);
            cwt[iScale] = cwtCoefficients;
        }
        return transposeMatrix(cwt);
    }

    /**
     * Transforms a double sized complex in a double array containing complex values as imaginary pairs
     * as found in the JTransform library
     * @param dft the JTransform DoubleFFT_1D.complexForward(double) modified array of that complex FFT
     * @return an array of complexes
     */
    private Complex[] createComplexAsDoubleSizedDoubleArray(double[] dft) {
        Complex[] result = new Complex[dft.length/2];
        // Only even indices build a pair, so [r0, i0, r1, i1] becomes two Complex values.
        for (int i = 0; i < dft.length-1; i++) {
            if (i % 2 == 0) {
                result[i/2] = new Complex(dft[i],dft[i+1]);
            }
        }
        return result;
    }

    private double[][] transposeMatrix(double[][] m) {
        double[][] temp = new double[m[0].length][m.length];
        for (int i = 0; i < m.length; i++) {
            for (int j = 0; j < m[0].length; j++) {
                temp[j][i] = m[i][j];
            }
        }
        return temp;
    }

    private double[] localFunCwt(int filterArg, Long scale, Long samplingInterval, Complex[] dft) {
        final long nSample = dft.length;

        // Scales are multiples of the sampling interval, so the division is exact; scale 4 with
        // interval 1 gives tau 4.
        final long tau = scale / samplingInterval;

        final Complex[] wavelet = waveletEulerMaclaurinExpansion(filterArg, tau, 5, nSample);

        final Complex[] filteredSeriesComplex = new Complex[dft.length];

        // Multiplying the spectra point by point is a circular convolution of the signal with the
        // wavelet in time.
        for (int j = 0; j < nSample; j++) {
            filteredSeriesComplex[j] = dft[j].multiply(wavelet[j]);
        }

        double[] filteredSeries = createDoubleArrayOfComplex(filteredSeriesComplex);
        final DoubleFFT_1D ifft = new DoubleFFT_1D(nSample);

        // Passing true divides by n, so a forward transform followed by this inverse returns
        // values at the original scale.
        ifft.complexInverse(filteredSeries, true);

        return stripOfImaginaryPart(filteredSeries);

    }

    private double[] stripOfImaginaryPart(double[] filteredSeries) {
        double[] result = new double[filteredSeries.length/2];
        for (int i = 0; i < filteredSeries.length-1; i++) {
            if (i % 2 == 0) {
                result[i/2] = filteredSeries[i];
            }
        }
        return result;
    }

    private double[] createDoubleArrayOfComplex(Complex[] complexSignal) {
        double[] complexSignalAsArray = new double[complexSignal.length * 2];
        for (int i = 0; i < complexSignalAsArray.length; i++) {
            if (i % 2 == 0) {
                complexSignalAsArray[i] = complexSignal[i / 2].getReal();
                complexSignalAsArray[i + 1] = complexSignal[i / 2].getImaginary();
            }
        }
        return complexSignalAsArray;
    }

    /**
     * Builds the wavelet's frequency response at each of the n FFT bins. With x = a·j + b·k, it
     * sums x²·exp(−x²/2), the Mexican-hat spectrum shape, over k = −kSum..kSum, folding in shifted
     * copies one period b apart. The hots term estimates the copies beyond kSum with a normal-CDF
     * integral plus Euler–Maclaurin corrections. The total is scaled by cSigma·√tau.
     */
    private Complex[] waveletEulerMaclaurinExpansion(int filterArg, long tau, int kSum, long nSample) {
        Complex[] result = new Complex[(int) nSample];
        double cSigma = Math.sqrt(8.00/3.00) * Math.sqrt(filterArg)*Math.pow(Math.PI, 1/4.00);
        double b = 2.00 * Math.PI * tau * filterArg;
        // a maps a bin index to angular frequency at this scale. Tau 4 and n 64 give b = 8π ≈
        // 25.13 and a ≈ 0.393, so bin 2 sits at 0.785.
        double a = b/ nSample;
        double b3 = b * b * b;
        for (int j = 0; j < nSample; j++) {
            double aj = a * j;
            double cjPlus = aj + b* kSum;
            double cjMinus = aj - b* kSum;
            double cjPlus2 = cjPlus * cjPlus;
            double cjMinus2 = cjMinus * cjMinus;
            double expcjPlus = Math.exp(-cjPlus2/2.00);
            double expcjMinus = Math.exp(-cjMinus2/2.00);
            double sum = 0.00;
            for (int k = -kSum; k <= kSum; k++) {
                double ajbk = aj+b*k;
                sum += ajbk * ajbk * Math.exp(-ajbk*ajbk/2.00);
            }
            NormalDistribution normalDistribution = new NormalDistribution();
            double hots = Math.sqrt(2.00*Math.PI)/b*(1+normalDistribution.cumulativeProbability(cjMinus)- normalDistribution.cumulativeProbability(cjPlus)) +
                    expcjPlus/2.00*(2.00/b-cjPlus2-b*cjPlus*(2-cjPlus2)/6.00-b3*cjPlus*expcjPlus*(12-9*cjPlus2+cjPlus2*cjPlus2)/360.00) -
                    expcjMinus/2.00*(2.00/b-cjMinus2-b*cjMinus*(2.00-cjMinus2)/6.00
                            +b3*cjMinus*expcjMinus*(12-9*cjMinus2+cjMinus2*cjMinus2)/360);
            double realPart = cSigma*Math.sqrt(tau)*(sum+hots);
            // The response is real, so filtering changes amplitudes without shifting phase.
            double imaginaryPart = 0.00;
            result[j] = new Complex(realPart, imaginaryPart);
        }
        return result;
    }

    public SignalSeries getSignalSeries() {
        return signalSeries;
    }

    /**
     * Wraps each real coefficient as a Complex with a zero imaginary part, in the same shape as
     * getCwt.
     */
    public Complex[][] getCwtAsMatrixOfComplexWithZeroIm() {
        Complex[][] result = new Complex[cwt.length][cwt[0].length];
        for (int row = 0; row < cwt.length; row++) {
            for (int column = 0; column < cwt[row].length; column++) {
                result[row][column] = new Complex(cwt[row][column], 0.0);
            }
        }
        return result;
    }

    public int getNRows() {
        return cwt.length;
    }

    /**
     * Reads row 0, so it needs at least one sample.
     */
    public int getNColumns() {
        return cwt[0].length;
    }

    public double[][] getCwt() {
        return cwt;
    }
}
