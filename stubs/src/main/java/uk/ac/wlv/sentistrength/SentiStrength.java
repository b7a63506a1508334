/*
 * Small stand-in for the outside sentiment-scoring library, written from its callers in this
 * code base. It scores a text by the strongest positive and the strongest negative word it holds,
 * looked up in a plain word list.
 */
package uk.ac.wlv.sentistrength;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Word-list sentiment scorer. The word list is the file {@value #WORD_LIST} in the data folder
 * named after the "sentidata" option; each line holds a word, a tab and a strength from -5 to -2
 * or 2 to 5.
 */
public class SentiStrength {

	/** Name of the word list file inside the data folder. */
	public static final String WORD_LIST = "sentiment_words.txt";

	private final Map<String, Integer> strengths = new HashMap<String, Integer>();

	/**
	 * Creates a scorer and reads its word list.
	 *
	 * @param args options: "sentidata" followed by the data folder; other options are ignored
	 * @throws IllegalStateException if the word list cannot be read
	 */
	public SentiStrength(String[] args) {
		String folder = null;
		for (int i = 0; i < args.length; i++) {
			if ("sentidata".equalsIgnoreCase(args[i]) && i + 1 < args.length) {
				folder = args[++i];
			}
		}
		readWordList(new File(folder, WORD_LIST));
	}

	private void readWordList(File file) {
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.split("\t");
				strengths.put(parts[0], Integer.parseInt(parts[1]));
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read sentiment word list " + file, e);
		}
	}

	/**
	 * Scores a text.
	 *
	 * @param text the text; letters are lower-cased and anything else separates words
	 * @return "positive negative scale", separated by single spaces: positive is 1 to 5 (1 when no
	 *         positive word is found), negative is -1 to -5 (-1 when no negative word is found) and
	 *         scale is their sum
	 */
	public String computeSentimentScores(String text) {
		int positive = 1;
		int negative = -1;
		for (String word : text.toLowerCase().split("[^\\p{L}]+")) {
			Integer strength = strengths.get(word);
			if (strength != null) {
				positive = Math.max(positive, strength);
				negative = Math.min(negative, strength);
			}
		}
		return positive + " " + negative + " " + (positive + negative);
	}
}
