/*
 * Builds a derived signal for a term from its counts per interval, as supplied by an
 * IntervalCreation. computeSignal first takes log(count + 1) of each interval, then slides windows
 * of delta and 2 * delta values along that series, stepping by delta, and emits one value per
 * step. The Own type emits the maximum of each long window; the other two types compare a
 * wavelet-entropy measure H of the short and long windows. H is computed by a chain of methods
 * that pass the wavelet coefficients through instance fields rather than through arguments.
 */
package kn.uni.inf.niagarino.operator.eatd.edcow;

import java.util.HashMap;
import java.util.Map;

import jwave.Transform;
import jwave.transforms.FastWaveletTransform;
import jwave.transforms.wavelets.haar.Haar1;
import jwave.transforms.wavelets.haar.Haar1Orthogonal;
import jwave.transforms.wavelets.Wavelet;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal11;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal13;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal15;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal22;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal24;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal26;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal28;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal31;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal33;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal35;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal37;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal39;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal44;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal55;
import jwave.transforms.wavelets.biorthogonal.BiOrthogonal68;
import jwave.transforms.wavelets.coiflet.Coiflet1;
import jwave.transforms.wavelets.coiflet.Coiflet2;
import jwave.transforms.wavelets.coiflet.Coiflet3;
import jwave.transforms.wavelets.coiflet.Coiflet4;
import jwave.transforms.wavelets.coiflet.Coiflet5;
import jwave.transforms.wavelets.daubechies.Daubechies10;
import jwave.transforms.wavelets.daubechies.Daubechies2;
import jwave.transforms.wavelets.daubechies.Daubechies20;
import jwave.transforms.wavelets.daubechies.Daubechies3;
import jwave.transforms.wavelets.daubechies.Daubechies4;
import jwave.transforms.wavelets.daubechies.Daubechies5;
import jwave.transforms.wavelets.daubechies.Daubechies6;
import jwave.transforms.wavelets.daubechies.Daubechies7;
import jwave.transforms.wavelets.daubechies.Daubechies8;
import jwave.transforms.wavelets.daubechies.Daubechies9;
import jwave.transforms.wavelets.legendre.Legendre1;
import jwave.transforms.wavelets.legendre.Legendre2;
import jwave.transforms.wavelets.legendre.Legendre3;
import jwave.transforms.wavelets.other.DiscreteMayer;
import jwave.transforms.wavelets.symlets.Symlet2;
import jwave.transforms.wavelets.symlets.Symlet20;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.stat.StatUtils;

public class SignalCreation {


	/**
	 * Own selects the windowed-maximum signal; the other two select the entropy signal and decide
	 * whether the energy of the approximation coefficients counts as an extra slot beside the
	 * detail levels.
	 */
	public enum SignalType {
		WithApproximationCoefficients, WithoutApproximationCoefficients, Own
	}
	/**
	 * getWavelet maps each constant to the jwave wavelet class of the same name, except Symlets2
	 * and Symlets20, which map to Symlet2 and Symlet20.
	 */
	public enum Wavelets{
		Coiflet1 , Coiflet2 , Coiflet3 , Coiflet4 ,
		Coiflet5 , DiscreteMayer , Haar1 , Haar1Orthogonal ,
		Legendre1 , Legendre2 , Legendre3 , Daubechies2 ,
		Daubechies3 , Daubechies4 , Daubechies5 , Daubechies6 ,
		Daubechies7 , Daubechies8 , Daubechies9 , Daubechies10 ,
		Daubechies20 , Symlets2 , Symlets20 , BiOrthogonal11 ,
		BiOrthogonal13 , BiOrthogonal15 , BiOrthogonal22 , BiOrthogonal24 ,
		BiOrthogonal26 , BiOrthogonal28 , BiOrthogonal31 , BiOrthogonal33 ,
		BiOrthogonal35 , BiOrthogonal37 , BiOrthogonal39 , BiOrthogonal44 ,
		BiOrthogonal55 , BiOrthogonal68
	}
	
	private SignalType signalType;
	private Wavelet wavelet;
	/**
	 * Window step and short-window length; the long window is twice this. It also fixes the number
	 * of decomposition levels at log2(delta), even when the window being decomposed is 2 * delta
	 * long.
	 */
	private int delta;
	private IntervalCreation intervals;
	/**
	 * maxScales, detailCoefficients and approxCoefficients are written by each getHmeasure call
	 * and read by getEnergy and computeHmeasure; detail arrays are keyed by level, from 1 to
	 * maxScales.
	 */
	private int maxScales;
	private Map<Integer, Double[]> detailCoefficients;
	private double[] approxCoefficients;
	
	/**
	 * The wavelet is built once here and reused for every transform this instance runs.
	 */
	public SignalCreation(SignalType signalType, Wavelets wavelets, int delta, IntervalCreation intervals) {
		this.signalType = signalType;
		this.wavelet = this.getWavelet(wavelets);
		this.delta = delta;
		this.intervals = intervals;
	}
	
	
	/**
	 * Both paths give length / delta - 1 values: 10 interval counts with delta 2 give 4 outputs.
	 */
	public double[] computeSignal(final String term) {
		final double[] firstSignal = this.computeFirstSignal(term);
		if (signalType == SignalType.Own) {
			return this.computeSecondSignalOwn(firstSignal);
		} else {
			return this.computeSecondSignal(firstSignal);
		}
	}
	
	
	private double[] computeFirstSignal(final String term) {
		final double[] termC = this.intervals.getTermCountInIntervals(term);
		final double[] inputData = new double[termC.length];

		for (int i = 0; i < termC.length; i++) {
			final double termcc = termC[i] + 1;
			// log(termC[i] + 1) keeps the log finite for empty intervals, e.g. term 0 gives 0; a term
			// with the same count in every interval gives exactly the same value in each.
			final double value = Math.log(termcc);
			inputData[i] = value;
		}
		return inputData;
	}

	private double[] computeSecondSignalOwn(final double[] firstSignal) {
		double max = 0.0;
		// Each output reads a window of 2 * delta values starting at i, so the count is length /
		// delta - 1 to keep the last window inside the array. Fewer values than delta give an
		// empty result, and delta must be positive.
		final int sizeSecondSignal = (firstSignal.length / this.delta) - 1;
		if (sizeSecondSignal < 0) {
			return new double[0];
		}
		final double[] secondSignal = new double[sizeSecondSignal];
		int i = 0;
		int k = 0;
		// Trace for 10 values and delta 2: the size is 4, so i takes 0, 2, 4 and 6, and the last
		// window reads indices 6 to 9, which ends on the final value.
		while (i < (secondSignal.length * this.delta)) {
			for (int j = 0; j < (this.delta * 2); j++) {
				if (firstSignal[i + j] > max) {
					max = firstSignal[i + j];
				}
			}
			secondSignal[k] = max;
			// max restarts at 0.0 for each window, so no output is ever below 0.
			max = 0.0;
			i += this.delta;
			k++;

		}
		return secondSignal;
	}

	private double[] computeSecondSignal(final double[] firstSignal) {

		final int sizeSecondSignal = (firstSignal.length / this.delta) - 1;
		if (sizeSecondSignal < 0) {
			return new double[0];
		}
		final double[] secondSignal = new double[sizeSecondSignal];
		int i = 0;
		int k = 0;
		// Trace for 12 values and delta 4: the size is 2, so i takes 0 and 4; the short windows
		// cover indices 0 to 3 and 4 to 7, the long ones 0 to 7 and 4 to 11.
		while (i < (secondSignal.length * this.delta)) {

			// The short window is the first delta values of the long one, so both start at i.
			final double[] dtPrimeMinusOne = new double[this.delta];
			for (int j = 0; j < this.delta; j++) {

				dtPrimeMinusOne[j] = firstSignal[i + j];
			}
			final double htPrimeMinusOne = this.getHmeasure(dtPrimeMinusOne);

			final double[] dtStar = new double[this.delta * 2];
			for (int j = 0; j < (this.delta * 2); j++) {

				dtStar[j] = firstSignal[i + j];
			}
			final double htStar = this.getHmeasure(dtStar);
			// This is the relative rise of H from the delta window to the doubled window, and 0
			// when H does not rise or the delta window's H is 0, so there is nothing to rise from.
			// If delta is not a power of two, both H values are 0, so every output is 0.
			secondSignal[k] = htStar > htPrimeMinusOne && htPrimeMinusOne > 0 ? (htStar - htPrimeMinusOne) / htPrimeMinusOne : 0;

			i += this.delta;
			k++;

		}
		return secondSignal;
	}
	
	/**
	 * Halves x while it is even and above 1, then checks that it reached 1: 8 goes to 4, 2, 1 and
	 * passes, 12 goes to 6, 3 and fails. 1 passes as 2 to the power 0; 0 and negative numbers
	 * fail.
	 */
	boolean isPowerOfTwo (int x)
	{
	    while (x % 2 == 0 && x > 1)
	    {
	        x /= 2;
	    }
	    if (x == 1) 
	    	return true;
	    else
	    	return false;
	}

	
	private double getHmeasure(final double[] values) {
		// the fast wavelet transform needs a power-of-two input length
		if (!isPowerOfTwo(values.length)) {
			return 0;
		}
		try {
			final Transform transform = new Transform(
					new FastWaveletTransform(this.wavelet));
			final double[][] transformArray = transform.decompose(values);
			// The level count comes from delta, not from the window length. With delta 4, a window
			// of 4 splits into 2 + 1 = 3 detail coefficients and 1 approximation coefficient,
			// while a window of 8 splits into 4 + 2 = 6 and 2.
			this.maxScales = (int) (Math.log(this.delta) / Math
					.log(2));
			int j = 0;
			int n = 0;
			double[] scaleArray = null;
			// The coefficients are kept in fields that getProb reads afterwards, so this method
			// must run before getProb and the instance is not shareable across threads. A failed
			// transform is printed by the library and yields null, and the exception that follows
			// is printed below.
			this.detailCoefficients = new HashMap<>();

			// Each level's row is reversed in place, then countCoeff = length / 2^i entries are
			// copied from the running offset j. Level 1 therefore takes the first half of its
			// reversed row, level 2 the next quarter of its own reversed row, and so on. Each
			// copied block is reversed back before it is stored, and n counts every copied entry.
			for (int i = 1; i <= this.maxScales; i++) {
				scaleArray = transformArray[i];
				ArrayUtils.reverse(scaleArray);

				final int countCoeff = (int) (values.length / Math
						.pow(2, i));

				final Double[] detailCoeffArray = new Double[countCoeff];

				// The break on the block's last index ends the loop and moves j just past the
				// block for the next level.
				for (int k = j, m = 0; k < (countCoeff + j); k++) {
					n++;
					detailCoeffArray[m] = scaleArray[k];
					if (k == ((countCoeff + j) - 1)) {
						ArrayUtils.reverse(detailCoeffArray);
						this.detailCoefficients.put(i, detailCoeffArray);
						j = k + 1;
						break;
					}
					m++;
				}
			}

			// The approximation part is what remains of the last level's reversed row after the n
			// copied entries, reversed back into the row's order.
			this.approxCoefficients = new double[values.length
					- n];

			for (int i = n, m = 0; i < values.length; i++) {
				this.approxCoefficients[m] = scaleArray[i];
				m++;

			}

			ArrayUtils.reverse(this.approxCoefficients);
		} catch (final RuntimeException e1) {

			e1.printStackTrace();
		}
		// This chain runs whether or not the decomposition threw, on whatever values the fields
		// hold at this point.
		final double[] prob = this.getProb();
		final double SWEvalue = this.getSWEvalue(prob);
		return this.computeHmeasure(SWEvalue);

	}

	/**
	 * One slot per detail level holds the sum of its squared coefficients, and a final slot holds
	 * the approximation energy when that type is chosen. The Own type would leave the array null,
	 * but Own never reaches here because computeSignal sends it to computeSecondSignalOwn.
	 */
	private double[] getEnergy() {
		double[] energy = null;
		if (this.signalType == SignalType.WithApproximationCoefficients) {
			energy = new double[this.maxScales + 1];
		} else if (this.signalType == SignalType.WithoutApproximationCoefficients) {
			energy = new double[this.maxScales];
		}

		for (int i = 0; i < this.maxScales; i++) {
			// Slot i holds level i + 1, because the map's keys start at 1.
			final Double[] coefficients = this.detailCoefficients.get(i + 1);
			final double sumCoefficients = StatUtils.sumSq(ArrayUtils
					.toPrimitive(coefficients));
			energy[i] = sumCoefficients;
		}

		if (this.signalType == SignalType.WithApproximationCoefficients) {
			energy[this.maxScales] = StatUtils
					.sumSq(this.approxCoefficients);
		}

		return energy;
	}

	/**
	 * Divides each energy by the total so that the slots sum to 1: energies 3 and 1 give 0.75 and
	 * 0.25. A total of 0 yields all zeros.
	 */
	private double[] getProb() {
		final double[] energy = this.getEnergy();
		final double[] prob = new double[energy.length];
		double sumEtotal = 0;
		for (int i = 0; i < energy.length; i++) {
			sumEtotal += energy[i];
		}
		for (int i = 0; i < energy.length; i++) {
			prob[i] = sumEtotal == 0 ? 0 : energy[i] / sumEtotal;
		}

		return prob;
	}

	/**
	 * Worked example: 0.75 and 0.25 give 0.75 * 0.415 + 0.25 * 2, about 0.811.
	 */
	private double getSWEvalue(final double[] prob) {
		double swe = 0.0;
		for (int i = 0; i < prob.length; i++) {
			// This is the Shannon entropy in bits of the scale energy distribution; a slot without
			// energy adds nothing.
			if (prob[i] > 0) swe -= prob[i] * (Math.log(prob[i]) / Math.log(2));
		}
		return swe;
	}

	/**
	 * Divides by the entropy of a uniform distribution over the same number of slots, which is
	 * log2 of the slot count, so with two or more slots the result lies between 0 and 1. With
	 * maxScales 2 and the approximation slot there are 3 slots: 0.811 / 1.585 is about 0.51.
	 */
	private double computeHmeasure(final double swe) {
		double divider = this.maxScales;
		int pjSize = this.maxScales;
		if (this.signalType == SignalType.WithApproximationCoefficients) {
			divider = divider + 1;
			pjSize++;
		}
		final double[] pj = new double[pjSize];

		for (int i = 0; i < pjSize; i++) {
			pj[i] = 1.0 / divider;
		}

		final double SWEmax = this.getSWEvalue(pj);
		return swe / SWEmax;
	}
	

	/**
	 * Every Wavelets constant has its own case, so a non-null argument never yields null; a null
	 * argument throws NullPointerException at the switch.
	 */
	private Wavelet getWavelet(Wavelets w) {
		Wavelet result = null;
		switch(w) {
	    case Coiflet1:  
	    	result = new Coiflet1();
	    	break;
	    case Coiflet2:  
	    	result = new Coiflet2();
	    	break;
	    case Coiflet3:  
	    	result = new Coiflet3();
	    	break;
	    case Coiflet4:  
	    	result = new Coiflet4();
	    	break;
	    case Coiflet5:  
	    	result = new Coiflet5();
	    	break;
	    case DiscreteMayer:  
	    	result = new DiscreteMayer();
	    	break;
	    case Haar1:  
	    	result = new Haar1();
	    	break;
	    case Haar1Orthogonal:  
	    	result = new Haar1Orthogonal();
	    	break;
	    case Legendre1:  
	    	result = new Legendre1();
	    	break;
	    case Legendre2:  
	    	result = new Legendre2();
	    	break;
	    case Legendre3:  
	    	result = new Legendre3();
	    	break;
	    case Daubechies2:
	    	result = new Daubechies2();
	    	break;
	    case Daubechies3:
	    	result = new Daubechies3();
	    	break;
	    case Daubechies4:
	    	result = new Daubechies4();
	    	break;
	    case Daubechies5:
	    	result = new Daubechies5();
	    	break;
	    case Daubechies6:
	    	result = new Daubechies6();
	    	break;
	    case Daubechies7:
	    	result = new Daubechies7();
	    	break;
	    case Daubechies8:
	    	result = new Daubechies8();
	    	break;
	    case Daubechies9:
	    	result = new Daubechies9();
	    	break;
	    case Daubechies10:
	    	result = new Daubechies10();
	    	break;
	    case Daubechies20:
	    	result = new Daubechies20();
	    	break;
	    case Symlets2:
	    	result = new Symlet2();
	    	break;
	    case Symlets20:
	    	result = new Symlet20();
	    	break;
	    case BiOrthogonal11:
	    	result = new BiOrthogonal11();
	    	break;
	    case BiOrthogonal13:
	    	result = new BiOrthogonal13();
	    	break;
	    case BiOrthogonal15:
	    	result = new BiOrthogonal15();
	    	break;
	    case BiOrthogonal22:
	    	result = new BiOrthogonal22();
	    	break;
	    case BiOrthogonal24:
	    	result = new BiOrthogonal24();
	    	break;
	    case BiOrthogonal26:
	    	result = new BiOrthogonal26();
	    	break;
	    case BiOrthogonal28:
	    	result = new BiOrthogonal28();
	    	break;
	    case BiOrthogonal31:
	    	result = new BiOrthogonal31();
	    	break;
	    case BiOrthogonal33:
	    	result = new BiOrthogonal33();
	    	break;
	    case BiOrthogonal35:
	    	result = new BiOrthogonal35();
	    	break;
	    case BiOrthogonal37:
	    	result = new BiOrthogonal37();
	    	break;
	    case BiOrthogonal39:
	    	result = new BiOrthogonal39();
	    	break;
	    case BiOrthogonal44:
	    	result = new BiOrthogonal44();
	    	break;
	    case BiOrthogonal55:
	    	result = new BiOrthogonal55();
	    	break;
	    case BiOrthogonal68:
	    	result = new BiOrthogonal68();
	    	break;
	    default:
	    	break;
		}
		return result;
	}
}
