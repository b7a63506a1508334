/*
 * Counts tweets that mention any of a set of keywords, once per window, and prints the counts to
 * standard output. The constructor does all the work. It scans a tab-separated tweet file and
 * keeps its three columns, then drops tweets whose content matches no keyword. Next it adds a
 * constant hit column, windows the stream, counts tuples grouped by that column and hands the
 * counts to a printer.
 */
package kn.uni.inf.niagarino.awsandbox;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.AggregationFunction;
import edu.pdx.cs.niagarino.operator.AggregationType;
import edu.pdx.cs.niagarino.operator.Derive;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.OrderedAggregate;
import edu.pdx.cs.niagarino.operator.Print;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.Selection;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;

import java.util.Date;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kn.uni.inf.niagarino.operator.LambdaPredicate;
import kn.uni.inf.niagarino.operator.Projection;
import kn.uni.inf.niagarino.util.LambdaDerivationFunction;
import kn.uni.inf.niagarino.util.StringFunction;

public class ECIR_count {

	private static final Schema TWITTER_SCHEMA = new Schema(1,
			new Attribute("tweetid", Long.class),
			new Attribute("creationdate", Date.class),
			new Attribute("content", String.class));

	private String streamFile;

	public static void main(String[] args) {
		// The object is built only for the plan its constructor runs, which leaves the variable
		// unused; the tracked keyword is fixed here.
		@SuppressWarnings("unused")
		ECIR_count eci = new ECIR_count(new String[] { "slenderised" });

	}

	/**
	 * 
	 * Constructs a plan to count tweets to a term for (event) detection. The
	 * plan returns the counts of tweets for each minute and specific terms.
	 * 
	 * @param keywords
	 *            terms to track
	 */
	private ECIR_count(String[] keywords) {
		streamFile = "/Users/jdoe/Desktop/projects/twistor/output/1hour-10events.csv";
		// build scan
		Operator scan = new Scan("scan", TWITTER_SCHEMA, streamFile, "\t");

		// build aselect
		Operator aselect = new Projection(scan.getOutputSchema(), new int[] {
				0, 1, 2 }, 1);

		// build keyword selection
		StringFunction<Boolean> filter = (String check) -> containsIgnoreCase(
				check, keywords);
		// The predicate applies containsIgnoreCase to position 2, the content column, and the
		// lambda captures the constructor's keywords array.
		Operator keywordSelection = new Selection(aselect.getOutputSchema(),
				new LambdaPredicate(filter, 2)
				);

		// build conversion
		Function<String, String> getTrue = (String check) -> "true";
		// Every tweet that passes the filter gets the same hit value, "true". The counter below
		// groups on position 3, the column after the three projected ones, so a constant value
		// there gives each window one group counting all matching tweets. Its new int[1] is {0},
		// so COUNT is taken over position 0.
		Operator derive = new Derive(keywordSelection.getOutputSchema(),
				new LambdaDerivationFunction(2, "hit", getTrue));

		// build count window
		Operator tupleWindow = new ValueWindow(derive.getOutputSchema(), 60000L,
				60000L);

		// build counter for grouping and counting
		Operator counter = new OrderedAggregate(tupleWindow.getOutputSchema(),
				new int[] { 3 }, new int[1], new AggregationFunction(
						AggregationType.COUNT));

		// build a printer
		Operator printer = new Print(counter.getOutputSchema(), true, System.out);

		// build plan
		PhysicalQueryPlan plan = new PhysicalQueryPlan(false);
		plan.addOperator(scan, PhysicalQueryPlan.OperatorType.SOURCE);
		plan.addOperator(aselect);
		plan.addOperator(keywordSelection);
		plan.addOperator(derive);
		plan.addOperator(tupleWindow);
		plan.addOperator(counter);
		plan.addOperator(printer, PhysicalQueryPlan.OperatorType.SINK);

		plan.addStream(scan, aselect);
		plan.addStream(aselect, keywordSelection);
		plan.addStream(keywordSelection, derive);
		plan.addStream(derive, tupleWindow);
		plan.addStream(tupleWindow, counter);
		plan.addStream(counter, printer);

		// execute
		plan.execute();
	}

	/**
	 * Returns true as soon as any keyword occurs anywhere in haystack, ignoring case, and false
	 * for an empty keyword array. LITERAL makes regex characters in a keyword match as plain text,
	 * and an empty keyword matches every string. For example, the keyword slenderised matches the
	 * content "Feeling SLENDERISED today". A pattern is compiled for each keyword on every call,
	 * which means once per keyword for each tweet.
	 */
	private boolean containsIgnoreCase(String haystack, String[] mainNeedles) {
		boolean found = false;
		for (String mainNeedle : mainNeedles) {
			Pattern p = Pattern.compile(mainNeedle, Pattern.LITERAL
					| Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(haystack);
			if (m.find()) {
				found = true;
				break;
			}
		}
		return found;
	}

}
