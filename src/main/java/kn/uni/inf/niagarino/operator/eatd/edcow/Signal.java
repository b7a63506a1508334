/*
 * Holds one term's signal, its autocorrelation (the sum of squared values) and its dot product
 * with each signal in a list. Call computeAutoCorrelation and computeCrossCorrelation before
 * clean. clean drops both arrays but keeps the autocorrelation value.
 */
package kn.uni.inf.niagarino.operator.eatd.edcow;

import java.util.List;

public class Signal {
	private String term;
	private double[] secondSignal;
	private double autoCorrelation;
	private double[] crossCorrelation;

	public Signal(String term, double[] secondSignal) {
		this.term = term;
		this.secondSignal = secondSignal;
	}

	public String getTerm() {
		return term;
	}

	public double[] getSecondSignal() {
		return secondSignal;
	}

	public double getAutoCorrelation() {
		return autoCorrelation;
	}

	public double[] getCrossCorrelation() {
		return crossCorrelation;
	}

	public void clean() {
		crossCorrelation = null;
		secondSignal = null;
	}

	public void computeAutoCorrelation() {
		autoCorrelation = 0;
		for (double d : secondSignal) {
			autoCorrelation += Math.pow(d, 2);
		}
	}

	public void computeCrossCorrelation(List<Signal> wordList) {
		crossCorrelation = new double[wordList.size()];
		// Entry i belongs to wordList entry i. If this signal is in the list, its own entry equals
		// its autocorrelation.
		for (int i = 0; i < wordList.size(); i++) {
			crossCorrelation[i] = Correlation.computeCrossCorrelation(secondSignal, wordList.get(i).getSecondSignal());
		}
	}
}
