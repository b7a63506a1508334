/*
 * Queries web search once for each tab-separated input line past a start line and records how many
 * results come from news sites in a fixed list. The constructor reads the input, takes the third
 * column as search terms and calls executeQuery with a fixed day range from getJuliandate.
 * executeQuery fetches and parses the result page with Jsoup, extracts each result's host, and
 * appends the input line plus its hit count to the output file. Lines with fewer than three
 * columns are skipped and get no output line.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class GooglePrecision {
	public static void main(String[] args) {
		new GooglePrecision();
	}

	private final String google = "https://www.google.com/search?q=";
	private final String userAgent = "Chrome 41.0.2227.1";

	private BufferedWriter writer;

	private int current = 0;
	private int linestart = 590;
	private boolean searchInText = true;

	/**
	 * Each name is matched as a substring of a result's host, so it counts wherever it appears in
	 * that host.
	 */
	private String[] newsSites = new String[] { "cnn", "cbsnews", "abcnews", "reuters", "bbc", "msnbc", "foxnews", "usatoday", "guardian", "nytimes", "latimes", "nypost", "washingtonpost", "huffingtonpost", "nbcnews" };

	private GooglePrecision() {
		// Both bounds go into the daterange: operator as integer day numbers. This start evaluates
		// to 2457075.
		int startdate = getJuliandate(2015, 2, 21);
		int enddate = getJuliandate(2015, 2, 26);

		try {
			File check = new File("/Users/user/Desktop/ENB/ds2/ENB_ds2_c3.txt");
			this.writer = new BufferedWriter(new FileWriter(new File("/Users/user/Desktop/ENB/ds2/ENB_ds2_c3_google.txt"), true));

			String line;
			String[] items;
			String search;
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(check)));

			while ((line = in.readLine()) != null) {
				this.current++;

				if (this.current > this.linestart) {
					items = line.split("\t");
					if (items.length < 3)
						continue;

					// Commas become spaces, then double spaces are collapsed in a single pass, so
					// "a, b" turns into "a  b" and then "a b".
					search = items[2].replace(",", " ").replace("  ", " ");

					executeQuery(line, search, startdate, enddate);
				}
			}

			in.close();
			this.writer.close();
		}
		catch (Exception e) {
			// current was already incremented for the failing line, so this prints how many lines
			// were finished before it, the linestart value at which a rerun would query that line
			// first; the output file is opened for appending, so a rerun adds to the earlier
			// results.
			System.out.println(this.current - 1);
			e.printStackTrace();
		}
	}

	private void executeQuery(String line, String search, int startDate, int endDate) throws Exception {
		if (this.searchInText) search = "allintext:" + search;

		// The allintext: prefix and the daterange: bounds are encoded together into the single q
		// parameter, so the day numbers from getJuliandate travel inside the query text.
		String url = this.google + URLEncoder.encode(search + " daterange:" + startDate + "-" + endDate, "UTF-8") + "&source=lnt&hl=en&gl=en";
		int spos;
		int bpos;
		int hits = 0;

		String href = "";
		String chref;

		// A failed connection or error status makes get() throw, which reaches the constructor's
		// catch and ends the whole run after the last flushed line.
		Document document = Jsoup.connect(url).userAgent(this.userAgent).get();
		Elements results = document.select("h3.r");

		for (Element result : results) {

			// child(0) is taken as the link; an h3.r with no child element makes it throw and stop
			// the run.
			href = result.child(0).attr("href");

			spos = href.indexOf("www.");
			if (spos == -1) spos = href.indexOf("p://");
			if (spos == -1) spos = href.indexOf("s://");
			if (spos == -1) continue;

			chref = href.substring(spos + 4);
			bpos = chref.indexOf("/");
			// A link with no slash after its host is skipped rather than counted.
			if (bpos == -1) continue;

			chref = chref.substring(0, bpos);

			// The break counts each result at most once, even if several names match its host.
			for (String newsSite : this.newsSites) {
				if (chref.contains(newsSite)) {
					hits++;
					break;
				}
			}
		}

		// Flushing after each line keeps finished results in the file if a later query throws.
		this.writer.write(line + "\t" + hits + "\n");
		this.writer.flush();
	}

	// Julian day number of the given date at midnight
	private int getJuliandate(int year, int month, int day) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		double extra;

		// extra always ends in .5, so it is never zero and the division below is defined; the term
		// 0.5*extra/|extra| is +0.5 from March 1900 on and -0.5 before, so for 2015-02 it is +0.5.
		extra = (100.0 * year) + month - 190002.5;
		// Hour, minute and second are zero, so the time fraction vanishes. For 2015-02-21 the sum
		// is 2457074.5, the Julian date of that midnight, which rounds to the day number 2457075.
		return (int) Math.round((367.0 * year) - Math.floor((7.0 * (year + Math.floor((month + 9.0) / 12.0))) / 4.0) + Math.floor((275.0 * month) / 9.0) + day + (hour + ((minute + (second / 60.0)) / 60.0)) / 24.0 + 1721013.5 - ((0.5 * extra) / Math.abs(extra)) + 0.5);
	}
}
