/*
 * Prints a tab-separated table of yearly Scholar hit counts: a header row of "YEAR" and each
 * search term, then one row per year from 2000 to 2015 with one cell per term. The constructor
 * writes the labels and newlines and executeQuery prints each cell, so both follow the same term
 * order; any exception stops the table at the current cell.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation;

import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public final class ScholarCount {
	public static void main(String[] args) {
		new ScholarCount();
	}

	private final String google = "https://scholar.google.de/scholar?q=";
	private final String userAgent = "Chrome 41.0.2228.0";

	private ScholarCount() {

		String[] searches = new String[] { "xquery" };

		System.out.print("YEAR\t");

		for (String s : searches) {
			System.out.print(s + "\t");
		}
		System.out.println();

		try {
			for (int i = 0; i <= 15; i++) {

				// i below 10 needs the extra zero, so i = 7 prints 2007 and i = 12 prints 2012.
				if (i < 10) System.out.print("200" + i + "\t");
				else System.out.print("20" + i + "\t");

				for (String s : searches) {
					executeQuery(s, 2000 + i);
				}
				System.out.println();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void executeQuery(String search, int year) throws Exception {
		search = "allintitle:" + search;

		// as_ylo and as_yhi both get the same year, so each count covers that one year only;
		// allintitle: matches the term in titles only.
		String url = this.google + URLEncoder.encode(search, "UTF-8") + "&btnG=&hl=de&as_sdt=1%2C5&as_ylo=" + year + "&as_yhi=" + year + "&as_vis=1";

		Document document = Jsoup.connect(url).userAgent(this.userAgent).get();

		// With hl=de the count line is in German: the "Ungefähr " prefix is dropped, the text up
		// to the first space is kept and its dot thousands separators are removed, so "1.234 …"
		// prints 1234; a non-blank text with no space would make substring throw.
		String res = document.getElementById("gs_ab_md").text().replace("Ungef\u00e4hr ", "");

		if (res.trim().isEmpty()) System.out.print("0\t");
		else System.out.print(res.substring(0, res.indexOf(" ")).replace(".", "") + "\t");
	}
}
