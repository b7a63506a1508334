/*
 * Builds branches of wavelet-transform modulus maxima from a continuous wavelet transform (CWT).
 * The constructor first finds local maxima of the clamped real CWT along time for every scale and
 * turns them into a 0/1 mask indexed [time][scale]. It then flattens the mask into parallel time
 * and scale index arrays. Those points are chained from one scale index to the next lower one by
 * nearest time to form branches. Branches too short for the octave span are dropped and the rest
 * are sorted by end time. The mask also yields a per-scale histogram, and the getters hand out the
 * same arrays and list the object holds.
 */
package kn.uni.inf.niagarino.operator.eatd.watis.wavcwt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.util.Pair;

public final class WavCwtTree
{
    private List<WavCwtTreeBranch> branches;
    /**
     * 1-based time indices where each kept branch ends, in the same order as branches after
     * sorting; endTime holds the matching time values.
     */
    private int[] iEndTime;
    private long[] endTime;
    private long[] time;
    private long[] scale;
    private double[] noise;
    private double[] branchHist;
    private String wavelet;
    private int filterArg;
    private double[] series;

    public WavCwtTree(WavCwt wavCwt)
    {
        // Passed to the tree builder as the WTMM strength pruning factor, so at 0 only maxima
        // whose |cwt| is 0 would be pruned; nOctaveMin of 1 asks branches to span about one octave
        // of scales.
        double tolerance = 0.0;
        int nOctaveMin = 1;

        long[] times = wavCwt.getTimes();
        long[] scales = wavCwt.getScales();
        int[][] extremaMask = wtmm(wavCwt);
        int nScale = scales.length;

        // bridgeGaps is true, so a branch keeps descending through scales where no nearby maximum
        // is found instead of stopping there.
        Pair<int[], int[]> wtmmTimeScaleIndexes = makeWtmmIndexies(extremaMask);
        List<WavCwtTreeBranch> branches =
                wavUnivTransformContinuousWaveletModulusMaximaTree(wtmmTimeScaleIndexes.getFirst(), wtmmTimeScaleIndexes.getSecond(),
                        wavCwt.getCwt(), times, scales, true, nOctaveMin, tolerance);
        int[] iEndTimes;
        long[] endTime;
        double[] noise;
        double[] branchHistogram;

        // When no branch is found the constructor returns here, so every field stays null and
        // every getter returns null.
        if (branches.isEmpty()) {
            return;
        }
        else {
            List<Long> scalesLTemp = Arrays.asList(ArrayUtils.toObject(scales));
            // Collections.max and min yield Long values, so their quotient is integer division
            // before the logarithm; scales from 1 to 32 give 32 and nOctave 5.
            double nOctave = Math.log(Collections.max(scalesLTemp) / Collections.min(scalesLTemp)) / Math.log(2);
            double nVoice = (nScale - 1) / nOctave;
            // The cast binds to nVoice alone, truncating it before the multiply: 11 scales over 5
            // octaves give nVoice 2.0 and nScaleMin 2, so only branches with more than 2 points
            // are kept below.
            int nScaleMin = (int) nVoice * nOctaveMin;

            List<WavCwtTreeBranch> goodBranches = new ArrayList<>();
            for (WavCwtTreeBranch branch : branches) {
                if (branch.getITime().length > nScaleMin)
                    goodBranches.add(branch);
            }
            // Sorts by iEndTime through WavCwtTreeBranch.compareTo; Collections.sort is stable, so
            // branches ending at the same index keep their discovery order.
            Collections.sort(goodBranches);
            iEndTimes = new int[goodBranches.size()];
            endTime = new long[goodBranches.size()];
            for (int i = 0; i < iEndTimes.length ; i++) {
                iEndTimes[i] = goodBranches.get(i).getIEndTime();
                endTime[i] = goodBranches.get(i).getEndTime();
            }
            // Column 0 of the CWT, i.e. the value at every time sample for the first scale index.
            noise = getColumn(wavCwt.getCwt(), 0);
            branchHistogram = calculateBranchHistogram(extremaMask, wavCwt.getCwt());
            this.iEndTime = iEndTimes;
            this.endTime = endTime;
            this.time = times;
            this.scale = scales;
            this.noise = noise;
            this.branchHist = branchHistogram;
            // The wavelet name is fixed here, and filterArg comes from a static getter on WavCwt
            // rather than from the wavCwt instance.
            this.wavelet = "gaussian2";
            this.filterArg = WavCwt.getFilterArg();
            this.series = wavCwt.getSignalSeries().getSignal();
            this.branches = goodBranches;
        }
    }

    /**
     * Scans scale columns in the outer loop, so the pairs come out sorted by scale index and then
     * by time index; the tree builder's reversal and its choice of the first unused point depend
     * on this order. The mask must have at least one row.
     */
    private Pair<int[], int[]> makeWtmmIndexies(int[][] extremaMask)
    {
        List<Integer> wtmmTimeIndexL = new ArrayList<>();
        List<Integer> wtmmScaleIndexL = new ArrayList<>();
        for (int column = 0; column < extremaMask[0].length; column++) {
            for (int row = 0; row < extremaMask.length; row++) {
                if (extremaMask[row][column] > 0) {
                    wtmmScaleIndexL.add(column);
                    wtmmTimeIndexL.add(row);
                }
            }
        }
        int[] wtmmTimeIndex = ArrayUtils.toPrimitive(wtmmTimeIndexL.toArray( new Integer[wtmmTimeIndexL.size()]));
        int[] wtmmScaleIndex = ArrayUtils.toPrimitive(wtmmScaleIndexL.toArray( new Integer[wtmmScaleIndexL.size()]));
        return Pair.create(wtmmTimeIndex, wtmmScaleIndex);
    }

    /**
     * Sums, per column, the absolute CWT values at the positions marked in the extrema mask.
     */
    private double[] calculateBranchHistogram(int[][] extremaMask, double[][] cwt)
    {
        double[] colSum = new double[extremaMask[0].length];

        for (int i = 0; i < extremaMask.length; i++) {
            for (int j = 0; j < extremaMask[i].length; j++) {
                // Mask entries are 0 or 1, so the product adds |cwt| only where a maximum sits;
                // both matrices must share the same [time][scale] shape, and colSum has one slot
                // per scale.
                colSum[j] += (extremaMask[i][j] * Math.abs(cwt[i][j]));
            }
        }
        return colSum;
    }

    /**
     * All tolerances are zero, so the maxima scan below uses strict comparisons and its plateau
     * branch can never fire, since an absolute difference is never below 0.
     */
    private int[][] wtmm(WavCwt wavCwt)
    {
        long[] scales = wavCwt.getScales();
        double[] tolerances = new double[scales.length];
        Arrays.fill(tolerances, 0.0);

        List<Pair<Integer, Integer>> wtmmz = waveletsTransformContinuousWaveletModulusMaxima(wavCwt.getCwtAsMatrixOfComplexWithZeroIm(), tolerances);
        return buildWtmmMatrix(wtmmz, wavCwt);
    }

    private int[][] buildWtmmMatrix(List<Pair<Integer, Integer>> wtmmz, WavCwt wavCwt)
    {
        int[][] extremaMask = new int[wavCwt.getNColumns()][wavCwt.getNRows()];  // Filled scale-major, transposed below

        // Make binary mask
        for (Pair<Integer,Integer> maximaPoint : wtmmz) {
            // getSecond is the scale index and getFirst the time index, so each maximum lands at
            // [scale][time] and the first dimension must have room for every scale index.
            extremaMask[maximaPoint.getSecond()][maximaPoint.getFirst()] = 1;
        }
        // Transpose
        return transposeMatrix(extremaMask);
    }

    /**
     * Copies one column, one value per row; every row must have at least column + 1 entries.
     */
    private double[] getColumn(double[][] cwt, int column)
    {
        double[] columnN = new double[cwt.length];
        for (int row = 0; row < columnN.length; row++) {
            columnN[row] = cwt[row][column];
        }
        return columnN;
    }

    /**
     * Calculate the coordinates of the wavelet transform modulus maxima.
     * Only the real part of the CWT is used; negative values are treated as zero.
     * Each column (scale) of the input matrix is scanned for local maxima, where
     * the given per-scale tolerance decides what counts as a rise, a fall or a plateau.
     * For a plateau the middle point is reported.
     * @param cwt CWT matrix indexed as [time][scale]
     * @param tolerances one tolerance per scale
     * @return (time index, scale index) pairs of the maxima
     */
    private List<Pair<Integer, Integer>> waveletsTransformContinuousWaveletModulusMaxima(Complex[][] cwt, double[] tolerances)
    {
        List<Pair<Integer, Integer>> iTimeScalePair = new ArrayList<>();
        int nSample = cwt.length;
        int nScale = cwt[0].length;
        double[] modCwt = new double[nSample];    // Vector along column of CWT interest

        if (nSample < 2)
            throw new IllegalStateException("Time coordinates of CWT matrix must be at least 2 elements long.");
        if (tolerances.length != nScale)
            throw new IllegalStateException("Tolerance matrix must contain the same number of elements as there are columns in the CWT input matrix.");

        for (int j = 0; j < nScale; j++) {
            for (int t = 0; t < nSample; t++) {
                double cwtReal = cwt[t][j].getReal();
                modCwt[t] = cwtReal > 0 ? cwtReal : 0.0;  // Negative values are clamped to zero
            }
            double aTol = tolerances[j];

            // up starts true when the second sample does not exceed the first by aTol, so a peak
            // at index 0 can be reported: for [3, 1, ...] with aTol 0, t = 1 sees 1 < 3 and
            // reports time 0.
            boolean up = (modCwt[1] < modCwt[0] + aTol);  // Initialize indicator bit
            double max = modCwt[0];                     // Initialize value of first candidate local maxima
            int iMax = 0;                               // Initialize index of first candidate local maxima
            int plateau = 0;                            // Initialize the "plateau size" vector
            // A maximum on the last sample is never reported, because no later sample can fall
            // below it.
            for (int t = 1; t < nSample; t++) {
                if (((modCwt[t] + aTol) < max) && (max > aTol) && up) {  // Maximal condition
                    // iMax is the last point of a plateau, so subtracting half its length gives
                    // the middle: equal values at t = 4, 5, 6 leave iMax 6 and plateau 2, and 6 -
                    // 1 = 5 is reported.
                    iTimeScalePair.add(Pair.create((int)(iMax - Math.floor(plateau / 2.0)), j));
                    plateau = 0;                        // Reset plateau ticker
                    // Setting max to -1 blocks a second report until a new rise stores a fresh
                    // max; since max must also exceed aTol, zero (clamped negative) values are
                    // never maxima.
                    max = -1.0;                         // Reset local max
                }
                // Samples within aTol of their predecessor while rising extend the plateau; iMax
                // keeps moving to the latest plateau point because up stays true.
                if ((Math.abs(modCwt[t] - modCwt[t-1]) < aTol) && up) {  // Plateau condition
                    up = true;
                    plateau += 1;                       // Add 1 to plateau size ticker
                }
                else {                                  // Not a plateau or at the previous maximum
                    // Outside a plateau a point counts as rising only if it exceeds its
                    // predecessor by more than aTol, and only rising points replace max and iMax;
                    // e.g. [0, 2, 5, 3] with aTol 0 rises to 5 at t = 2 and reports it at t = 3.
                    up = modCwt[t] > (modCwt[t-1] + aTol);
                }
                if (up) {                               // Not maximal or at the maximum; say the current point is strictly larger than its predecessor
                    max = modCwt[t];                    // The new "largest point" takes over
                    iMax = t;
                }
            }
        }
        return iTimeScalePair;
    }

    /**
     * Every row is assumed to be as long as the first one, and the matrix must have at least one
     * row.
     */
    public int[][] transposeMatrix(int[][] m)
    {
        int[][] temp = new int[m[0].length][m.length];
        for (int i = 0; i < m.length; i++)
            for (int j = 0; j < m[0].length; j++)
                temp[j][i] = m[i][j];
        return temp;
    }

    public long[] getEndTime() {
        return endTime;
    }

    public long[] getTime() {
        return time;
    }

    public long[] getScale() {
        return scale;
    }

    public double[] getNoise() {
        return noise;
    }

    public double[] getBranchHist() {
        return branchHist;
    }

    public double[] getSeries() {
        return series;
    }

    public List<WavCwtTreeBranch> getBranches() {
        return branches;
    }

    /**
     * Links the modulus maxima across scales into branches.
     */
    public List<WavCwtTreeBranch> wavUnivTransformContinuousWaveletModulusMaximaTree(int[] wtmmTimeIndex, int[] wtmmScaleIndex,
                                                    double[][] cwt, long[] cwtTime, long[] cwtScale, boolean bridgeGaps, double nOctaveMin, double wtmmStrengthMin)
    {
        int nBranch = 0;         // Branch ticker
        int iFound = 0;          // Index of next point in branch
        int iTime;           // Time index of ith reference point in matrix
        int iDelete = 0;         // Index of next point in branch
        int iScale;           // Scale index of ith reference point in matrix
        double timeSearchLimit; // Range of relationships to compare given
        int nScaleMin;
        int nSample;
        int[] matchIndex;          // Boolean index array to test on
        int nFound;          // Size of matchIndex array
        int count = 0;
        int min = 0;
        int pointer;
        double wtmm;
        double wtmmMax;
        double nVoice;
        double nOctave;
        double samplingInterval;
        boolean reverse;
        int ttData = 0;
        List<WavCwtTreeBranch> branches = new ArrayList<>();

        // Mismatched or empty maxima arrays give an empty list rather than an error, which makes
        // the constructor return early.
        if (wtmmTimeIndex.length != wtmmScaleIndex.length || wtmmTimeIndex.length < 1 || wtmmScaleIndex.length < 1)
            return branches;

        if (cwt.length != cwtTime.length || cwt[0].length != cwtScale.length)
            throw new IllegalStateException("CWT matrix dimensions are inconsistent with CWT time and/or CWT scale vectors.");

        if (cwt.length < 2 || cwt[0].length < 2)
            throw new IllegalStateException("CWT matrix must be at least a 2 x 2.");

        List<Integer> tempWtmmScale = Arrays.asList(ArrayUtils.toObject(wtmmScaleIndex));
        int iScaleMin = Collections.min(tempWtmmScale);
        int iScaleMax = Collections.max(tempWtmmScale);

        List<Integer> tempWtmmTime = Arrays.asList(ArrayUtils.toObject(wtmmTimeIndex));
        int iTimeMax = Collections.max(tempWtmmTime);

        if (iTimeMax > cwt.length || iScaleMax > cwt[0].length)
            throw new IllegalStateException("Index range in either the WTMM scale index or time index vectors exceeds the corresponding dimensions of the input CWT matrix.");

        if (nOctaveMin < 0.0)
            throw new IllegalStateException("Minimum number of octaves to span must be positive.");

        if (wtmmStrengthMin < 0.0 || wtmmStrengthMin > 1)
            throw new IllegalStateException("WTMM strength pruning factor must be in the range of [0,1].");

        int nScale = cwtScale.length;
        nSample = cwtTime.length;   // Needed if bridging gaps between beginning and end of time series signal
        int nMaxima = wtmmTimeIndex.length;
        // The sampling interval is taken from the first two time stamps only.
        samplingInterval = Math.abs(cwtTime[1] - cwtTime[0]);
        // reverse is true when the scales ascend; either way nOctave is log2 of the larger end
        // scale over the smaller, e.g. 31 scales from 2 to 64 give nOctave 5, nVoice 6 and, at
        // nOctaveMin 1, nScaleMin 6.
        reverse = cwtScale[0] < cwtScale[nScale - 1];
        if (reverse)
            nOctave = Math.log((double) cwtScale[nScale - 1] / cwtScale[0]) / Math.log(2.0);
        else
            nOctave = Math.log((double) cwtScale[0] / cwtScale[nScale - 1]) / Math.log(2.0);  // Spans 'nOctave' octaves
        nVoice = (nScale - 1) / nOctave; // Suppose we have 'nVoice' voices per octave
        nScaleMin = (int) Math.floor(nVoice * nOctaveMin);
        // Each branch's points are stored as one contiguous run in branchTime and branchScale in
        // discovery order; branchLength[k] holds the length of the k-th run, and entries past the
        // last branch stay 0.
        int[] branchTime = new int[nMaxima]; // Stores branch coordinate row elements
        int[] branchScale = new int[nMaxima];  // Stores branch coordinate column elements
        int[] branchLength = new int[nMaxima];  // Stores branch length information

        // Working copies; used points are marked with -1
        int[] wtmmTimeIndexTemp = Arrays.copyOf(wtmmTimeIndex, wtmmTimeIndex.length);
        int[] wtmmScaleIndexTemp = Arrays.copyOf(wtmmScaleIndex, wtmmScaleIndex.length);

        // The input is ordered by ascending scale index, so reversing puts the highest scale index
        // first; every branch then starts at the highest unused scale index and walks downward.
        if (reverse) {
            ArrayUtils.reverse(wtmmTimeIndexTemp);
            ArrayUtils.reverse(wtmmScaleIndexTemp);
        }
        // Prune maxima that are too weak relative to the strongest one on their scale
        for (int i = iScaleMin; i <= iScaleMax; i++) {
            matchIndex = compareScalarEqual(wtmmScaleIndexTemp, i);
            wtmmMax = 0;
            for (int j = 0; j < matchIndex.length; j++) {
                wtmm = locallyDefinedWtmm(cwt, wtmmTimeIndexTemp[matchIndex[j]], i);
                if (wtmm > wtmmMax) {
                    wtmmMax = wtmm;
                }
            }
            for (int j = 0; j < matchIndex.length; j++) {
                wtmm = locallyDefinedWtmm(cwt, wtmmTimeIndexTemp[matchIndex[j]], i);
                // With a strength of 0.5 and a strongest |cwt| of 8 on this scale, maxima of 4 or
                // less are marked -1 and can never join a branch.
                if (wtmm <= (wtmmMax * wtmmStrengthMin)) {
                    wtmmTimeIndexTemp[matchIndex[j]] = -1;
                    wtmmScaleIndexTemp[matchIndex[j]] = -1;
                }
            }
        }
        // Each pass seeds a new branch with the lowest unused position, then descends one scale
        // index at a time to iScaleMin; the loop ends when every point is used or only pruned (-1)
        // points are left.
        while (count < wtmmScaleIndex.length) {
            matchIndex = compareScalarGreaterOrEqual(wtmmTimeIndexTemp, 0);
            if (matchIndex.length <= 0) {
                break;
            }
            iFound = matchIndex[0];
            iTime = wtmmTimeIndexTemp[iFound];
            iScale = wtmmScaleIndexTemp[iFound];
            nBranch += 1;
            branchTime[count] = iTime;
            branchScale[count] = iScale;
            wtmmTimeIndexTemp[iFound] = -1;
            wtmmScaleIndexTemp[iFound] = -1;
            count += 1;
            branchLength[nBranch-1] = 1;
            while (iScale > iScaleMin) {
                // Case of still finding a potential wavelet branch...
                iScale = iScale - 1;
                matchIndex = compareScalarEqual(wtmmScaleIndexTemp, iScale);
                nFound = matchIndex.length;
                if (nFound > 0) {
                    // Picks the unused maximum on this scale nearest to iTime, also measuring
                    // distance shifted by plus or minus nSample so points near opposite ends of
                    // the series can match; later candidates win ties in the direct and
                    // forward-shifted tests but not in the backward one.
                    int[] tt = new int[nFound];
                    for (int t = 0; t < nFound; t++) {
                        tt[t] = wtmmTimeIndexTemp[matchIndex[t]];
                        if (t == 0) {
                            ttData = tt[0];
                            iDelete = matchIndex[0];
                            min = Math.abs(tt[t] - iTime);
                        } else {
                            int diff = Math.abs(tt[t] - iTime);
                            if (diff <= min) {
                                min = diff;
                                iDelete = matchIndex[t];
                                ttData = tt[t];
                            }
                        }
                        int diff = Math.abs(tt[t] - iTime - nSample);   // Searching in the neighborhood of the starting point with respect to branch time
                        if (diff <= min) {
                            min = diff;
                            iDelete = matchIndex[t];
                            ttData = tt[t];
                        }
                        diff = Math.abs(tt[t] - iTime + nSample); // Searching beneath
                        if (diff < min) {
                            min = diff;
                            iDelete = matchIndex[t];
                            ttData = tt[t];
                        }
                    }
                    // The allowed jump grows with the scale value: scale 16 with interval 1
                    // accepts up to 15 samples in the direct test. The direct test multiplies the
                    // distance by samplingInterval, while the wrapped tests use raw sample counts.
                    timeSearchLimit = cwtScale[iScale];
                    if (((Math.abs(iTime - ttData) * samplingInterval) < timeSearchLimit)
                            || ((Math.abs(iTime - ttData - nSample)) < timeSearchLimit)
                            || ((Math.abs(iTime - ttData + nSample)) < timeSearchLimit)) {
                        // The matched point becomes the new reference time, extends the current
                        // run and is marked used so no other branch can take it.
                        iTime = ttData;
                        branchTime[count] = iTime;
                        branchScale[count] = iScale;
                        branchLength[nBranch-1] = branchLength[nBranch-1] + 1;
                        wtmmTimeIndexTemp[iDelete] = -1;
                        wtmmScaleIndexTemp[iDelete] = -1;
                        count += 1;
                    } else if (!bridgeGaps) {
                        break;
                    }
                } else if (!bridgeGaps) {
                    break;
                } // end if (nFound > 0)
            } // end while(iScale > iScaleMin)
        } // end while(count < wtmmScaleIndex.length)

        // Keeps runs with at least nScaleMin points; the returned indices ascend, so a single pass
        // over branchLength can pick them out in order.
        Pair<int[], int[]> matchKeysValues = compareScalarGreaterOrEqualReturningPair(branchLength, nScaleMin);
        matchIndex = matchKeysValues.getKey();
        int[] branchLengthLong = matchKeysValues.getValue();
        int dims = branchLengthLong.length;
        if (dims > 0) {
            int[] nRow = new int[dims];
            Arrays.fill(nRow, 5);   // This is the number of columns per branch
            pointer = 0;
            int i = 0;
            // pointer advances by every run's length, kept or not, so it always marks the start of
            // run iBranch, while i advances only when a kept run is consumed.
            for (int iBranch = 0; iBranch < branchLength.length; iBranch++) {
                if (i < dims && iBranch == matchIndex[i]) {
                    List<Long> itimeL = new ArrayList<>();
                    List<Integer> iscaleL = new ArrayList<>();
                    List<Long> cwtTimeL = new ArrayList<>();
                    List<Integer> cwtScaleL = new ArrayList<>();
                    List<Double> wtmmL = new ArrayList<>();
                    for (int t = 0; t < branchLength[iBranch]; t++) {
                        iTime = branchTime[pointer + t];
                        iScale = branchScale[pointer + t];
                        wtmm = locallyDefinedWtmm(cwt, iTime, iScale);
                        itimeL.add((long) iTime);
                        iscaleL.add(iScale);
                        cwtTimeL.add(cwtTime[iTime]);
                        cwtScaleL.add((int) cwtScale[iScale]);
                        wtmmL.add(wtmm);
                    }
                    branches.add(new WavCwtTreeBranch(itimeL, iscaleL, cwtTimeL, cwtScaleL, wtmmL));
                    i += 1;
                }
                pointer += branchLength[iBranch];
            }
        }
        // Reverses in place through the getters, which return the branch's own arrays, so the
        // points end up ordered from the lowest scale index upward; iEndTime and endTime were set
        // at construction and stay as they were.
        for (WavCwtTreeBranch branch : branches) {
            ArrayUtils.reverse(branch.getITime());
            ArrayUtils.reverse(branch.getIScale());
            ArrayUtils.reverse(branch.getTime());
            ArrayUtils.reverse(branch.getScale());
            ArrayUtils.reverse(branch.getExtrema());
        }
        return branches;
    } // End Wavelet Transform Of Continuous Wavelet Modulus Maxima

    /**
     * Returns the positions of the entries that are at least scalar, in ascending order, together
     * with their values.
     */
    private Pair<int[], int[]> compareScalarGreaterOrEqualReturningPair(int[] array, int scalar)
    {
        List<Integer> indexList = new ArrayList<>();
        List<Integer> valueList = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            if (array[i] >= scalar) {
                indexList.add(i);
                valueList.add(array[i]);
            }
        }
        int[] matchIndex = ArrayUtils.toPrimitive(indexList.toArray( new Integer[indexList.size()]));
        int[] matchValue = ArrayUtils.toPrimitive(valueList.toArray( new Integer[valueList.size()]));
        return Pair.create(matchIndex, matchValue);
    }

    /**
     * Returns the ascending positions whose value equals scalar; the tree builder uses it to find
     * the unused maxima on one scale, since used ones hold -1.
     */
    private int[] compareScalarEqual(int[] array, int scalar)
    {
        List<Integer> miList = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            if (array[i] == scalar)
                miList.add(i);
        }
        int[] matchIndex = new int[miList.size()];
        for (int i = 0; i < matchIndex.length; i++) {
            matchIndex[i] = miList.get(i);
        }
        return matchIndex;
    }

    private int[] compareScalarGreaterOrEqual(int[] array, int scalar)
    {
        List<Integer> miList = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            if (array[i] >= scalar)
                miList.add(i);
        }
        int[] matchIndex = new int[miList.size()];
        for (int i = 0; i < matchIndex.length; i++) {
            matchIndex[i] = miList.get(i);
        }
        return matchIndex;
    }

    /**
     * The local WTMM strength is the absolute CWT value at [row][col], with the row narrowed to
     * int.
     */
    private double locallyDefinedWtmm(double[][] cwt, long row, int col)
    {
        return Math.abs(cwt[(int) row][col]);
    }

    /**
     * Two trees are equal when every field matches by content, arrays included.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WavCwtTree)) return false;

        WavCwtTree that = (WavCwtTree) o;

        if (filterArg != that.filterArg) return false;
        if (!Arrays.equals(branchHist, that.branchHist)) return false;
        if (branches != null ? !branches.equals(that.branches) : that.branches != null) return false;
        if (!Arrays.equals(endTime, that.endTime)) return false;
        if (!Arrays.equals(iEndTime, that.iEndTime)) return false;
        if (!Arrays.equals(noise, that.noise)) return false;
        if (!Arrays.equals(scale, that.scale)) return false;
        if (!Arrays.equals(series, that.series)) return false;
        if (!Arrays.equals(time, that.time)) return false;
        if (wavelet != null ? !wavelet.equals(that.wavelet) : that.wavelet != null) return false;

        return true;
    }

    /**
     * Combines the same fields as equals with the factor 31, so equal trees hash alike.
     */
    @Override
    public int hashCode() {
        int result = branches != null ? branches.hashCode() : 0;
        result = 31 * result + (iEndTime != null ? Arrays.hashCode(iEndTime) : 0);
        result = 31 * result + (endTime != null ? Arrays.hashCode(endTime) : 0);
        result = 31 * result + (time != null ? Arrays.hashCode(time) : 0);
        result = 31 * result + (scale != null ? Arrays.hashCode(scale) : 0);
        result = 31 * result + (noise != null ? Arrays.hashCode(noise) : 0);
        result = 31 * result + (branchHist != null ? Arrays.hashCode(branchHist) : 0);
        result = 31 * result + (wavelet != null ? wavelet.hashCode() : 0);
        result = 31 * result + filterArg;
        result = 31 * result + (series != null ? Arrays.hashCode(series) : 0);
        return result;
    }
}
