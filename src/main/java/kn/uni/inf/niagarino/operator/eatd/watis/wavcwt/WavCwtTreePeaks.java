/*
 * Picks peaks from the branches of a WavCwtTree and keeps the end-time index of each branch that
 * passes every test. The constructor does all the work once. It derives a global noise floor, a
 * scale range and a noise span, then a local noise level for each tree end time. It builds one
 * PeakFrame per branch at that branch's largest extremum and keeps a frame only if it passes four
 * tests: SNR at least 3, scale at least the lower scale bound, at least 10 scales inside the
 * range, and an end index clear of both edges.
 */
package kn.uni.inf.niagarino.operator.eatd.watis.wavcwt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.util.Pair;

public class WavCwtTreePeaks {
    private int[] iEndTimes;
    public WavCwtTreePeaks(WavCwtTree thisTree){
        int snrMin=3;
        int lengthMin=10;
        long[] endTimes=thisTree.getEndTime();
        long[] times=thisTree.getTime();
        long[] scale=thisTree.getScale();
        // Taken from the first two time stamps, so the tree needs at least two times; times 100
        // and 110 give 10.
        int samplingInterval=(int)Math.abs(times[1]-times[0]);
        double[] noise=thisTree.getNoise();
        double[] branchHist =thisTree.getBranchHist();
        double[] absNoise=absNoiseArray(noise);
        // The 5% quantile of absolute noise; every local noise level is raised to at least this
        // value.
        double noiseMin= calcQuantile(0.05,absNoise);
        // Scales whose branch count is above the 80% quantile of the histogram mark the range used
        // by the scale and length tests.
        Pair<Long,Long>scaleRange=calcScaleRange(branchHist,scale,0.8);
        double noiseSpan= calcNoiseSpan(times,samplingInterval);
        double[] noiseLevels= calcNoiseLevels(endTimes,times,noise,noiseMin,noiseSpan);

        List<PeakFrame> peaks= calcPeaks(thisTree);
        // Peak i is divided by noise level i, so this relies on the peak list and the end-time
        // list being in the same order.
        double[] peakSnr=calcPeakSnr(peaks,noiseLevels);
        double[] peakScale= calcPeakScale(peaks);
        double[] branchLengths= calcBranchLengths(thisTree,scaleRange);


        boolean[] goodSnr= trueIfFirstMoreOrEqualThanSecond(peakSnr,snrMin);
        boolean[] goodScale= trueIfFirstMoreOrEqualThanSecond(peakScale,scaleRange.getFirst());
        boolean[] goodLength= trueIfFirstMoreOrEqualThanSecond(branchLengths,lengthMin);
        // The margin is a quarter of the noise span in samples, but never less than 3; span 50 and
        // interval 10 give 1.25, truncated to 1, so 3 is used.
        int iEndTimeMin=Math.max((int) ((noiseSpan /samplingInterval)/4.0),3);
        // With 100 times and margin 3 this is 98, and calcGoodEnd then keeps only indices 4 to 97.
        int iEndTimeMax=times.length-iEndTimeMin+1;
        boolean[] goodEnd= calcGoodEnd(peaks,iEndTimeMin,iEndTimeMax);

        peaks=keepGoodPeaksOnly(peaks,goodSnr,goodScale,goodLength,goodEnd);
        this.iEndTimes= calcPeakTimes(peaks);
    }

    private int[] calcPeakTimes(List<PeakFrame> peaks) {
        int[] result=new int[peaks.size()];
        for(int i=0; i<result.length;i++)
            result[i]=(int)peaks.get(i).getIEndTime();
        return result;
    }

    private List<PeakFrame> keepGoodPeaksOnly(List<PeakFrame> peaks, boolean[] goodSnr, boolean[] goodScale, boolean[] goodLength, boolean[] goodEnd) {
        List<PeakFrame> goodPeakFrames=new ArrayList<>();
        for(int i=0;i<peaks.size();i++)
            if(goodSnr[i]&&goodScale[i]&&goodLength[i]&&goodEnd[i])
                goodPeakFrames.add(peaks.get(i));
        return goodPeakFrames;
    }

    private boolean[] calcGoodEnd(List<PeakFrame> peaks, int iEndTimeMin, int iEndTimeMax) {
        boolean[] goodEnds=new boolean[peaks.size()];
        for(int i=0;i<goodEnds.length;i++)
            goodEnds[i]=peaks.get(i).getIEndTime()>iEndTimeMin&&peaks.get(i).getIEndTime()<iEndTimeMax;
        return goodEnds;
    }

    /**
     * Shared by the SNR, scale and length tests; an int threshold widens to long here.
     */
    private boolean[] trueIfFirstMoreOrEqualThanSecond(double[] peakSnr, long snrMin) {
        boolean[] goodSnr=new boolean[peakSnr.length];
        for(int i=0;i<peakSnr.length;i++)
            goodSnr[i]=peakSnr[i]>=snrMin;
        return goodSnr;
    }

    private double[] calcBranchLengths(WavCwtTree thisTree, Pair<Long, Long> scaleRange) {
        double[] branchLengths=new double[thisTree.getBranches().size()];
        for(int i=0;i<branchLengths.length;i++){
            WavCwtTreeBranch branch=thisTree.getBranches().get(i);
            int[] scales=branch.getScale();
            int lengthCounter=0;
            for(int scale:scales){
                // The bounds are inclusive, so scales equal to either end of the range are
                // counted.
                if (scale>=scaleRange.getFirst()&&scale<=scaleRange.getSecond()){
                    lengthCounter=lengthCounter+1;
                }
            }
            branchLengths[i]=lengthCounter;
        }
        return branchLengths;
    }

    private double[] calcPeakScale(List<PeakFrame> peaks) {
        double[] peakScale=new double[peaks.size()];
        for(int i=0;i<peakScale.length;i++)
            peakScale[i]=peaks.get(i).getScale();
        return peakScale;
    }

    private double[] calcPeakSnr(List<PeakFrame> peaks, double[] noiseLevels) {
        double[] peakSnr=new double[peaks.size()];
        for(int i = 0;i< peaks.size(); i++)
            peakSnr[i]= peaks.get(i).getExtrema()/ noiseLevels[i];
        return peakSnr;
    }

    private List<PeakFrame> calcPeaks(WavCwtTree thisTree) {
        List<PeakFrame> peakFrames=new ArrayList<PeakFrame>(thisTree.getBranches().size());
        for (int i =0;i<thisTree.getBranches().size();i++){
            WavCwtTreeBranch branch=thisTree.getBranches().get(i);
            double[] extrema=branch.getExtrema();
            List<Double> extremaList=makeDoubleList(extrema);
            // indexOf matches the first equal value, so when the maximum repeats, the earliest
            // position on the branch is used.
            int indexOfMaxExtrema=extremaList.indexOf(StatUtils.max(extrema));
            long time=branch.getTime()[indexOfMaxExtrema];
            int scale=branch.getScale()[indexOfMaxExtrema];
            double extremaI=branch.getExtrema()[indexOfMaxExtrema];
            int iEndTime=branch.getIEndTime();
            peakFrames.add(new PeakFrame(time,scale,extremaI,iEndTime));
        }
        return peakFrames;
    }

    private List<Double> makeDoubleList(double[] extrema) {
        List<Double> result=new ArrayList<Double>(extrema.length);
        for(double d:extrema)
            result.add(d);
        return result;
    }

    // Quantile with linear interpolation between the neighbouring sorted values
    private double calcQuantile(double v, double[] array) {
        int n=array.length;
        double qs=0;
        if(n>0) {

            double index = 1 + ((n - 1) * v);
            int lo = (int) Math.floor(index);
            int hi = (int) Math.ceil(index);
            // toObject builds a new boxed array, so sorting this list leaves the caller's array
            // unchanged.
            List<Double> sortedX = Arrays.asList(ArrayUtils.toObject(array));
            Collections.sort(sortedX);
            qs = sortedX.get(lo - 1);
            double h = index - lo;
            qs = (1 - h) * qs + h * sortedX.get(hi - 1);
        }
        return qs;
    }

    private double[] calcNoiseLevels(long[] endTimes, long[] times, double[] noise, double noiseMin, double noiseSpan) {
        double[] noisesLocal=new double[endTimes.length];
        for(int i=0;i< endTimes.length;i++){
            Pair<Long,Long> timesRange=new Pair<Long,Long>(times[0],times[times.length-1]);
            // The window runs noiseSpan either side of the end time and is clipped to the first
            // and last sample times.
            long timeStart=(long)(endTimes[i]-noiseSpan);
            if(timeStart<timesRange.getFirst())
                timeStart=timesRange.getFirst();
            long timeEnd=(long)(endTimes[i]+noiseSpan);
            if(timeEnd>timesRange.getSecond())
                timeEnd=timesRange.getSecond();
            List<Double> noiseIX=new ArrayList<Double>();
            for(int j=0;j<times.length;j++)
                if(times[j]>=timeStart && times[j]<=timeEnd)
                    noiseIX.add(noise[j]);
            double[] noiseAbsed=absNoiseList(noiseIX);
            // The local level is the 95% quantile of absolute noise in the window; an empty window
            // gives 0, which the floor below replaces with noiseMin.
            double noiseLocal=calcQuantile(0.95,noiseAbsed);
            if (noiseLocal<noiseMin)
                noiseLocal=noiseMin;
            noisesLocal[i]=noiseLocal;
        }
        return noisesLocal;
    }

    private double calcNoiseSpan(long[] times, int samplingInterval) {
        // One percent of the total time span, but at least five samples; times 0 to 10000 at
        // interval 10 give max(100, 50) = 100.
        return Math.max(0.01*(times[times.length-1]-times[0]),5*samplingInterval);
    }

    private Pair<Long,Long> calcScaleRange(double[] branchHist, long[] scale, double v) {
        double quantileEightyPercent= calcQuantile(v,branchHist);
        List<Integer> indexesInScaleThatAreNotNoise = new ArrayList<Integer>();
        for(int i=0;i<branchHist.length;i++)
            if(branchHist[i]>quantileEightyPercent)
                indexesInScaleThatAreNotNoise.add(i);
        int left=Collections.min(indexesInScaleThatAreNotNoise);
        int right=Collections.max(indexesInScaleThatAreNotNoise);
        // The returned range is the scale values at the first and last qualifying positions, not
        // the positions themselves.
        return new Pair<>(scale[left],scale[right]);
    }


    private double[] absNoiseArray(double[] noise) {
        return absNoiseList(Arrays.asList(ArrayUtils.toObject(noise)));
    }

    private double[] absNoiseList(List<Double> noiseIX) {
        double[] result= ArrayUtils.toPrimitive(noiseIX.toArray(new Double[noiseIX.size()]));
        for (int i=0; i<result.length;i++)
            result[i]=Math.abs(result[i]);
        return result;
    }

    public int[] getIEndTimes() {
        return iEndTimes;
    }
}
