/*
 * Stand-in for the outside string-similarity library's metric base class, written from its
 * callers; the metrics hand on to the served simmetrics-core package.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

/**
 * A similarity between two strings, normalised to 0..1.
 */
public abstract class AbstractStringMetric {

	public abstract float getSimilarity(String first, String second);
}
