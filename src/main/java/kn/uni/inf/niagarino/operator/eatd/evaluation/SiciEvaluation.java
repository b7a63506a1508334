/*
 * Summarises a tab-separated survey export as LaTeX list items and tab-separated tables on
 * standard output. The constructor skips the header row, drops participants who spent under five
 * minutes or have a 1 in column 33, and files every other row into total and into exactly one of
 * with or without, depending on whether column 39 is blank. After reading, it prints the overall
 * figures and then runs each analyse method on the three groups. These methods only read the
 * lists, though analyseDesignExp also uses the size of total to pad its rows.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class SiciEvaluation {
	public static void main(String[] args) {
		try {
			new SiciEvaluation();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the kept rows with a non-blank column 39; together, with and without always hold
	 * exactly the rows of total.
	 */
	private final ArrayList<String[]> with = new ArrayList<String[]>();
	private final ArrayList<String[]> without = new ArrayList<String[]>();
	private final ArrayList<String[]> total = new ArrayList<String[]>();

	private SiciEvaluation() throws Exception {
		File check = new File("/Users/user/Desktop/data_sici.csv");
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(check)));

		boolean debug = false;
		// skip the first line
		String line = in.readLine();
		String[] items;
		int tmptime;
		int daltonism;
		int und;
		int female;

		int count = 0;
		int ecount = 0;
		int encount = 0;
		int daltcount = 0;
		int femcount = 0;
		int bcs = 0;
		int bvis = 0;
		int bda = 0;
		int totaltime = 0;
		double age = 0.0;

		int lcount = 0;

		while ((line = in.readLine()) != null) {
			items = line.split("\t");

			// Rows that split into a single field, such as blank lines, are neither analysed nor
			// counted among participants.
			if (items.length > 1) {
				tmptime = Integer.parseInt(items[60]);
				// Column 60 is in seconds, and integer division applies. 299 seconds gives 4 and
				// is dropped, while 300 gives 5 and is kept.
				if ((tmptime / 60) < 5) {
					lcount++;
					continue;
				}

				// This is checked only after the time filter, so a participant failing both is
				// counted in lcount alone, and the sum count + lcount + daltcount counts no one
				// twice.
				daltonism = Integer.parseInt(items[33]);
				if (daltonism == 1) {
					daltcount++;
					continue;
				}

				String explanation = items[39];
				if (!explanation.trim().isEmpty()) {
					// ecount counts every row with a value here and encount those whose value is
					// above 1; only their ratio is printed.
					und = Integer.parseInt(explanation);
					if (und > 1) encount++;
					ecount++;

					this.with.add(items);
				}
				else {
					this.without.add(items);
				}

				female = Integer.parseInt(items[32]);
				if (female == 1) femcount++;
				// These totals are summed only for kept rows, so the averages below divide by
				// count.
				totaltime += tmptime;
				if (Integer.parseInt(items[35]) == 2) bcs++;
				if (Integer.parseInt(items[36]) == 2) bvis++;
				if (Integer.parseInt(items[37]) == 2) bda++;
				age += Integer.parseInt(items[34]);

				this.total.add(items);

				count++;
			}
		}

		// The number of time-filtered rows is printed on its own, before the LaTeX output.
		System.out.println(lcount);

		System.out.println("\\subsection{Overall results}");
		System.out.println("\\begin{itemize}");
		// Percentages are rounded to whole numbers; with no kept rows or no explanations the
		// division gives NaN, and Math.round turns that into 0.
		System.out.println("\\item The survey was done by " + (count + lcount + daltcount) + " participants. " + lcount
				+ " of them were filtered out because they took less then 5 minutes for the survey. Also " + daltcount + " participants were filtered out cause of daltonism (red-green blindness). After the filtering " + count + " participants were left, from them "
				+ Math.round(((double) ecount / (double) count) * 100) + "\\% got an explanation, whereat " + Math.round(((double) encount / (double) ecount) * 100) + "\\% marked that they didn't understand the explanation.");
		System.out.println("\\item " + Math.round(((double) femcount / (double) count) * 100) + "\\% were female.");
		// Rounded to two decimals: ages summing to 250 over 9 rows give 2777.8, which rounds to
		// 2778 and prints as 27.78.
		System.out.println("\\item Average age was " + (Math.round(100 * age / (double) count) / 100.0) + ".");
		System.out.println("\\item " + Math.round(((double) bcs / (double) count) * 100) + "\\% have background in computer science, " + Math.round(((double) bvis / (double) count) * 100) + "\\% in visualization, and " + Math.round(((double) bda / (double) count) * 100) + "\\% in data analysis.");
		// totaltime is in seconds, so 5400 over 10 rows is 540 seconds and prints as 9 minutes.
		System.out.println("\\item The average time taken for the survey was " + Math.round((((double) totaltime / (double) count) / 60)) + " minutes.");
		System.out.println("\\end{itemize}");

		System.out.println("\\subsection{Topic Recognition}");
		System.out.println("\\begin{itemize}");
		analyseTopicRecognition("total", this.total);
		analyseTopicRecognition("without", this.without);
		analyseTopicRecognition("with", this.with);
		System.out.println("\\end{itemize}");

		System.out.println("\\subsection{Sentiment Recognition}");
		System.out.println("\\begin{itemize}");
		analyseSentimentRecognition("total", this.total);
		analyseSentimentRecognition("without", this.without);
		analyseSentimentRecognition("with", this.with);
		System.out.println("\\end{itemize}");

		System.out.println("\\subsection{Event Development}");
		System.out.println("\\begin{itemize}");
		analyseEventDevelopment("total", this.total);
		analyseEventDevelopment("without", this.without);
		analyseEventDevelopment("with", this.with);
		System.out.println("\\end{itemize}");

		System.out.println("***************** RData for Event Detection *****************");

		// The header columns match counts indices 0 to 6, so an answer code of 1 lands under Never
		// and a code of 7 under 6.
		System.out.println("Type\tNever\t1\t2\t3\t4\t5\t6");
		analyseEventDetection(19, "Aw", this.with);
		analyseEventDetection(19, "Awo", this.without);
		analyseEventDetection(19, "Ato", this.total);

		System.out.println(" \t\t\t\t\t\t\t");

		analyseEventDetection(20, "Bw", this.with);
		analyseEventDetection(20, "Bwo", this.without);
		analyseEventDetection(20, "Bto", this.total);

		System.out.println("  \t\t\t\t\t\t\t");

		analyseEventDetection(21, "Cw", this.with);
		analyseEventDetection(21, "Cwo", this.without);
		analyseEventDetection(21, "Cto", this.total);

		System.out.println("***************** RData for Event Recognition Capitol Hill *****************");

		System.out.println("Type\t1\t2\t3\t4\t5");

		analyseEventRecognition(40, "Q1w", this.with);
		analyseEventRecognition(40, "Q1wo", this.without);
		analyseEventRecognition(40, "Q1to", this.total);

		System.out.println(" \t\t\t\t\t\t");

		analyseEventRecognition(41, "Q2w", this.with);
		analyseEventRecognition(41, "Q2wo", this.without);
		analyseEventRecognition(41, "Q2to", this.total);

		System.out.println("  \t\t\t\t\t\t");

		analyseEventRecognition(42, "Q3w", this.with);
		analyseEventRecognition(42, "Q3wo", this.without);
		analyseEventRecognition(42, "Q3to", this.total);

		System.out.println("***************** RData for Event Recognition Boston I *****************");

		System.out.println("Type\t1\t2\t3\t4\t5");

		analyseEventRecognition(43, "Q1w", this.with);
		analyseEventRecognition(43, "Q1wo", this.without);
		analyseEventRecognition(43, "Q1to", this.total);

		System.out.println(" \t\t\t\t\t\t");

		analyseEventRecognition(44, "Q2w", this.with);
		analyseEventRecognition(44, "Q2wo", this.without);
		analyseEventRecognition(44, "Q2to", this.total);

		System.out.println("  \t\t\t\t\t\t");

		analyseEventRecognition(45, "Q3w", this.with);
		analyseEventRecognition(45, "Q3wo", this.without);
		analyseEventRecognition(45, "Q3to", this.total);

		System.out.println("***************** RData for Event Recognition Boston II *****************");

		System.out.println("Type\t1\t2\t3\t4\t5");

		analyseEventRecognition(46, "Q1w", this.with);
		analyseEventRecognition(46, "Q1wo", this.without);
		analyseEventRecognition(46, "Q1to", this.total);

		System.out.println(" \t\t\t\t\t\t");

		analyseEventRecognition(47, "Q2w", this.with);
		analyseEventRecognition(47, "Q2wo", this.without);
		analyseEventRecognition(47, "Q2to", this.total);

		System.out.println("  \t\t\t\t\t\t");

		analyseEventRecognition(48, "Q3w", this.with);
		analyseEventRecognition(48, "Q3wo", this.without);
		analyseEventRecognition(48, "Q3to", this.total);

		System.out.println("***************** RData for Event Recognition Aurora *****************");

		System.out.println("Type\t1\t2\t3\t4\t5");

		analyseEventRecognition(49, "Q1w", this.with);
		analyseEventRecognition(49, "Q1wo", this.without);
		analyseEventRecognition(49, "Q1to", this.total);

		System.out.println(" \t\t\t\t\t\t");

		analyseEventRecognition(50, "Q2w", this.with);
		analyseEventRecognition(50, "Q2wo", this.without);
		analyseEventRecognition(50, "Q2to", this.total);

		System.out.println("  \t\t\t\t\t\t");

		analyseEventRecognition(51, "Q3w", this.with);
		analyseEventRecognition(51, "Q3wo", this.without);
		analyseEventRecognition(51, "Q3to", this.total);

		System.out.println("***************** RData for Design Rating *****************");

		System.out.print("Question\tType\t");
		// count equals the size of total here, so the header numbers one column per kept
		// participant.
		for (int i = 0; i < count; i++)
			System.out.print(i + "\t");
		System.out.println();

		analyseDesignExp("DS1", "without", 23, this.without);
		analyseDesignExp("DS2", "without", 24, this.without);
		analyseDesignExp("DS3", "without", 25, this.without);
		analyseDesignExp("DS4", "without", 26, this.without);

		analyseDesignExp("DS1", "with", 23, this.with);
		analyseDesignExp("DS2", "with", 24, this.with);
		analyseDesignExp("DS3", "with", 25, this.with);
		analyseDesignExp("DS4", "with", 26, this.with);

		analyseDesignExp("DS1", "total", 23, this.total);
		analyseDesignExp("DS2", "total", 24, this.total);
		analyseDesignExp("DS3", "total", 25, this.total);
		analyseDesignExp("DS4", "total", 26, this.total);

		System.out.println("***************** RData for Experience Rating *****************");

		System.out.print("Question\tType\t");
		for (int i = 0; i < count; i++)
			System.out.print(i + "\t");
		System.out.println();

		analyseDesignExp("EX1", "without", 27, this.without);
		analyseDesignExp("EX2", "without", 28, this.without);
		analyseDesignExp("EX3", "without", 29, this.without);
		analyseDesignExp("EX4", "without", 30, this.without);
		analyseDesignExp("EX5", "without", 31, this.without);

		analyseDesignExp("EX1", "with", 27, this.with);
		analyseDesignExp("EX2", "with", 28, this.with);
		analyseDesignExp("EX3", "with", 29, this.with);
		analyseDesignExp("EX4", "with", 30, this.with);
		analyseDesignExp("EX5", "with", 31, this.with);

		analyseDesignExp("EX1", "total", 27, this.total);
		analyseDesignExp("EX2", "total", 28, this.total);
		analyseDesignExp("EX3", "total", 29, this.total);
		analyseDesignExp("EX4", "total", 30, this.total);
		analyseDesignExp("EX5", "total", 31, this.total);

		in.close();
	}

	/**
	 * Scores columns 6 to 12 as seven questions with one accepted answer each, except column 7,
	 * which accepts 1 or 2. The share is hits over seven times the row count, so 2 rows with 10
	 * hits give 10/14 and print 71; an empty list gives NaN, which rounds to 0.
	 */
	private void analyseTopicRecognition(String type, ArrayList<String[]> results) {
		int thit = 0;
		int Q001;
		int Q002;
		int Q003;
		int Q004;
		int Q005;
		int Q006;
		int Q007;

		for (String[] items : results) {
			Q001 = Integer.parseInt(items[6]);
			Q002 = Integer.parseInt(items[7]);
			Q003 = Integer.parseInt(items[8]);
			Q004 = Integer.parseInt(items[9]);
			Q005 = Integer.parseInt(items[10]);
			Q006 = Integer.parseInt(items[11]);
			Q007 = Integer.parseInt(items[12]);

			if (Q001 == 3) {
				thit++;
			}
			if ((Q002 == 1) || (Q002 == 2)) {
				thit++;
			}
			if (Q003 == 3) {
				thit++;
			}
			if (Q004 == 2) {
				thit++;
			}
			if (Q005 == 3) {
				thit++;
			}
			if (Q006 == 3) {
				thit++;
			}
			if (Q007 == 1) {
				thit++;
			}
		}

		System.out.println("\\item Topic recognition (" + type + "): A total of " + Math.round((double) thit / (results.size() * 7) * 100) + "\\% was correctly recognized.");
	}

	/**
	 * Scores columns 13 to 18 against a set of accepted answers per column; in columns 15 and 16
	 * the middle answer earns 1 and its two neighbours earn 0.5 each. Each column's checks test
	 * one value for equality, so a column adds at most 1, and the share is taken over six times
	 * the row count.
	 */
	private void analyseSentimentRecognition(String type, ArrayList<String[]> results) {
		double thit = 0;
		int Q008_01;
		int Q008_02;
		int Q008_03;
		int Q008_04;
		int Q008_05;
		int Q008_06;

		for (String[] items : results) {
			Q008_01 = Integer.parseInt(items[13]);
			Q008_02 = Integer.parseInt(items[14]);
			Q008_03 = Integer.parseInt(items[15]);
			Q008_04 = Integer.parseInt(items[16]);
			Q008_05 = Integer.parseInt(items[17]);
			Q008_06 = Integer.parseInt(items[18]);

			if (Q008_01 == 5) {
				thit += 1;
			}
			if (Q008_01 == 4) {
				thit += 1;
			}

			if (Q008_02 == 5) {
				thit += 1;
			}
			if (Q008_02 == 4) {
				thit += 1;
			}
			if (Q008_02 == 3) {
				thit += 1;
			}

			if (Q008_03 == 4) {
				thit += 0.5;
			}
			if (Q008_03 == 3) {
				thit += 1;
			}
			if (Q008_03 == 2) {
				thit += 0.5;
			}

			if (Q008_04 == 3) {
				thit += 0.5;
			}
			if (Q008_04 == 2) {
				thit += 1;
			}
			if (Q008_04 == 1) {
				thit += 0.5;
			}

			if (Q008_05 == 1) {
				thit += 1;
			}
			if (Q008_05 == 2) {
				thit += 1;
			}

			if (Q008_06 == 2) {
				thit += 1;
			}
			if (Q008_06 == 3) {
				thit += 1;
			}
			if (Q008_06 == 1) {
				thit += 1;
			}
		}

		System.out.println("\\item Sentiment recognition (" + type + "): A total of " + Math.round(thit / (results.size() * 6) * 100) + "\\% was correctly recognized.");
	}

	/**
	 * Tallies the answers in one column, each expected between 1 and 7, and prints each code's
	 * share of the rows, so a non-empty group's fractions add up to 1. A value outside that range
	 * throws ArrayIndexOutOfBoundsException, which ends the constructor and leaves main to print
	 * the stack trace.
	 */
	private void analyseEventDetection(int field, String type, ArrayList<String[]> results) {
		int[] counts = new int[7];
		int pos;

		for (String[] items : results) {
			pos = Integer.parseInt(items[field]);

			counts[pos - 1]++;
		}

		System.out.print(type + "\t");
		for (int value : counts)
			System.out.print(value / (double) results.size() + "\t");
		System.out.println();
	}

	/**
	 * Counts answer 4 in column 22 as correct and prints its rounded share of the rows.
	 */
	private void analyseEventDevelopment(String type, ArrayList<String[]> results) {
		int thit = 0;
		int evdev;

		for (String[] items : results) {
			evdev = Integer.parseInt(items[22]);

			if (evdev == 4) thit++;
		}

		System.out.println("\\item Event Development recognition (" + type + "): A total of " + Math.round((double) thit / (double) results.size() * 100) + "\\% was correctly recognized.");
	}

	/**
	 * Works like analyseEventDetection for codes 1 to 5, and is called on columns 40 to 51 in
	 * groups of three.
	 */
	private void analyseEventRecognition(int field, String type, ArrayList<String[]> results) {
		int[] counts = new int[5];
		int pos;

		for (String[] items : results) {
			pos = Integer.parseInt(items[field]);

			counts[pos - 1]++;
		}

		System.out.print(type + "\t");
		for (int value : counts)
			System.out.print(value / (double) results.size() + "\t");
		System.out.println();
	}

	/**
	 * Prints one row: the raw value of the column for each row in results, then the mean repeated
	 * until the row has as many value cells as total has rows, then the mean once more. With 4
	 * rows out of 10 and values summing to 14, six cells of 3.5 follow the four values, then a
	 * final 3.5.
	 */
	private void analyseDesignExp(String name, String type, int field, ArrayList<String[]> results) {
		System.out.print(name + "\t" + type + "\t");
		int total = 0;

		for (String[] items : results) {
			total += Integer.parseInt(items[field]);
			System.out.print(items[field] + "\t");
		}

		// this.total is the list field, while the bare total in this method is the local sum.
		for (int i = results.size(); i < this.total.size(); i++)
			System.out.print(Math.round(100 * total / (double) results.size()) / (double) 100 + "\t");

		// The mean is rounded to two decimals; for an empty list, 0 over 0.0 is NaN, which rounds
		// to 0 and prints as 0.0.
		System.out.print(Math.round(100 * total / (double) results.size()) / (double) 100);
		System.out.println();
	}
}
