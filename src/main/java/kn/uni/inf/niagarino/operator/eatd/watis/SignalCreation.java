/*
 * Turns one term's per-interval counts into a smoothed signal and returns the end times found by
 * the wavelet peak search. The counts become log values and pass through a plain KZ smoothing,
 * whose output guides the adaptive KZA pass. The KZA result is wrapped in a SignalSeries,
 * transformed by WavCwt, and searched through WavCwtTree and WavCwtTreePeaks.
 */
package kn.uni.inf.niagarino.operator.eatd.watis;

import kn.uni.inf.niagarino.operator.eatd.edcow.IntervalCreation;
import kn.uni.inf.niagarino.operator.eatd.watis.kzf.KolmogorovZurbenkoFilter;
import kn.uni.inf.niagarino.operator.eatd.watis.wavcwt.WavCwt;
import kn.uni.inf.niagarino.operator.eatd.watis.wavcwt.WavCwtTree;
import kn.uni.inf.niagarino.operator.eatd.watis.wavcwt.WavCwtTreePeaks;

public class SignalCreation {
    private IntervalCreation intervals;
    private int windowSize;
    private int iterationCount;
    private KolmogorovZurbenkoFilter kzfilter;

    public SignalCreation(IntervalCreation intervals, int windowSize, int iterationCount) {
        this.intervals = intervals;
        this.windowSize = windowSize;
        this.iterationCount = iterationCount;
        kzfilter = new KolmogorovZurbenkoFilter();
    }

    public int[] computeSignal(String term) {
        // SIGNAL CREATION
        double[] termC = intervals.getTermCountInIntervals(term); // term count per interval
        double[] tupleC = intervals.getTupleCountInIntervals(); // tuple count per interval

        double[] inputData = new double[termC.length];
        double value;
        for (int i = 0; i < termC.length; i++) {
            double tuplecc = tupleC[i] + 1.0;
            double termcc = termC[i] + 1.0;
            // The tuple count cancels out, because log(a) − log(a/b) is log(b), so the value is
            // log(term count + 1). A count of 3 gives log 4 ≈ 1.386 whatever the tuple count.
            value = Math.log(tuplecc) - Math.log(tuplecc / termcc);
            // A zero term count gives 0, so no input value is negative and absence stays below
            // one occurrence.
            inputData[i] = (value > 0) ? value : 0.0;
        }
        // apply KZ-KZA-Filter
        double[] kzResults = kzfilter.kz(inputData, windowSize, iterationCount);
        // KZA uses the KZ output only to find where the level changes and averages the raw input,
        // so both arrays must have the same length. With the default settings, the first
        // windowSize values and the last windowSize+1 values come back NaN.
        double[] kzaResults = kzfilter.kza(inputData, kzResults, windowSize, iterationCount);
        long[] times = new long[inputData.length];
        for (int i = 0; i < times.length; i++) {
            times[i] = i;
        }

        // SignalSeries drops those NaN values and renumbers the rest from 1, so the times built
        // above are not used when lengths match. A series no longer than about twice the window
        // leaves nothing, which the empty check catches.
        SignalSeries signalSeries = new SignalSeries(kzaResults, times);
        if (signalSeries.length() == 0) {
            return new int[0];
        }
        WavCwt wavCwt = new WavCwt(signalSeries);
        WavCwtTree tree = new WavCwtTree(wavCwt);
        // When the tree has no branches, no peak search is made and an empty array is returned.
        if (tree.getBranches() != null) {
            WavCwtTreePeaks wavCwtTreePeaks = new WavCwtTreePeaks(tree);
            return wavCwtTreePeaks.getIEndTimes();
        } else {
            return new int[0];
        }

    }
}
