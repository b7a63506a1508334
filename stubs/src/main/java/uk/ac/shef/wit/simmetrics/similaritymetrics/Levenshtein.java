/*
 * Stand-in for the outside string-similarity library's Levenshtein metric, written from its
 * callers; it hands on to org.simmetrics.metrics.Levenshtein.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

/**
 * One minus the edit distance divided by the length of the longer string.
 */
public final class Levenshtein extends AbstractStringMetric {

	private final org.simmetrics.metrics.Levenshtein metric = new org.simmetrics.metrics.Levenshtein();

	@Override
	public float getSimilarity(String first, String second) {
		return metric.compare(first, second);
	}
}
