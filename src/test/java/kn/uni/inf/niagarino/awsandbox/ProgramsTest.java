/*
 * Runs the KDDCup, ECIR_count and DEBS2015 main programs on inputs written where they read them,
 * captures what they print to System.out and compares the printed lines. Each test deletes its
 * inputs and any folders it created inside finally, so a failed assertion leaves no files that the
 * next run would read. The DEBS tests pass a temp file, the query name and "true" as program
 * arguments.
 */
package kn.uni.inf.niagarino.awsandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.pdx.cs.niagarino.util.TypeSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kn.uni.inf.niagarino.TestFiles;

import org.junit.Test;

/**
 * Runs the KDD Cup log scan, the keyword count per minute and both DEBS 2015 queries on small
 * inputs written where they read them.
 */
public class ProgramsTest {

	@Test
	public void kddCupPrintsSchemaAndTuples() throws Exception {
		String path = "/Users/researcher/Desktop/kddcup/test/log_test.csv";
		try {
			TestFiles.write(path, "enrollment_id,username,course_id,time,source,event,object", "1,u1,c1,2014-06-14T09:38:29,server,nagivate,o1",
					"2,u2,c2,2014-07-20T10:00:00,browser,video,");
			// The input header is not printed as a tuple. The printed header drops the underscores
			// from the attribute names, each time prints with a space in place of the T, and the
			// empty object field stays empty.
			assertEquals(Arrays.asList("enrollmentid,username,courseid,time,source,event,object", "1,u1,c1,2014-06-14 09:38:29,server,nagivate,o1",
					"2,u2,c2,2014-07-20 10:00:00,browser,video,"), TestFiles.lines(TestFiles.captureOut(() -> KDDCup.main(new String[0]))));
		} finally {
			TestFiles.clean();
		}
	}

	@Test
	public void ecirCountsKeywordTweetsPerMinute() throws Exception {
		String path = "/Users/jdoe/Desktop/projects/twistor/output/1hour-10events.csv";
		try {
			TestFiles.write(path, "1\t2012-10-01 10:00:05\tgot slenderised", "2\t2012-10-01 10:00:30\tnothing here",
					"3\t2012-10-01 10:00:50\tSLENDERISED again", "4\t2012-10-01 10:01:10\tslenderised", "5\t2012-10-01 10:03:20\tslenderised",
					"6\t2012-10-01 10:03:40\tslenderised too", "7\t2012-10-01 10:03:59\tslenderised!");
			// Matching ignores case: minute 10:00 has tweets 1 and 3, minute 10:01 has tweet 4,
			// and minute 10:03 has tweets 5, 6 and 7. Minute 10:02 and the non-matching tweet 2
			// produce no line.
			assertEquals(Arrays.asList("hit,COUNT(tweetid)", "true,2", "true,1", "true,3"),
					TestFiles.lines(TestFiles.captureOut(() -> ECIR_count.main(new String[0]))));
		} finally {
			TestFiles.clean();
		}
	}

	/** A trip from cell 160.154 dropped off at the time (hh:mm:ss) and place given. */
	private static String trip(String dropoff, String dropoffLon, String dropoffLat) {
		// Every trip is picked up at midnight at -73.99, 40.75 with the same fares, so only the
		// drop-off time and place differ.
		return "m,h,2013-01-01 00:00:00,2013-01-01 " + dropoff + ",60,0.5,-73.990000,40.750000," + dropoffLon + "," + dropoffLat
				+ ",CSH,5.00,0.50,0.50,1.00,0.00,7.00";
	}

	@Test
	public void debsRanksFrequentRoutesAndRunsProfitableAreas() throws Exception {
		File file = File.createTempFile("trips", ".csv");
		try {
			// Two trips to cell 161.153 and one to 163.151 in second 1; the trip in second 2 closes it.
			TestFiles.write(file.getPath(), trip("00:00:01", "-73.996000", "40.745000"), trip("00:00:01", "-74.008000", "40.736000"),
					trip("00:00:01", "-73.996000", "40.745000"), trip("00:00:02", "-73.996000", "40.745000"));
			// The output must be the header, one ranking line and a final line of digits.
			List<String> q1 = TestFiles.lines(TestFiles.captureOut(() -> DEBS2015.main(new String[] { file.getPath(), "q1", "true" })));
			assertEquals(3, q1.size());
			assertTrue(q1.get(0).startsWith("pickup_datetime, dropoff_datetime, start_cell_id_0, end_cell_id_0, start_cell_id_1"));
			// The expected times are built from converted Date objects because the program prints
			// a Date's toString, not the input text.
			Object pickup = TypeSystem.convertValue(Date.class, "2013-01-01 00:00:00");
			Object dropoff = TypeSystem.convertValue(Date.class, "2013-01-01 00:00:01");
			// The route with two trips ranks ahead of the route with one. The loop adds eight NULL
			// pairs, which fills the list to ten routes.
			StringBuilder ranking = new StringBuilder(pickup + ", " + dropoff + ", 160.154, 161.153, 160.154, 163.151");
			for (int i = 2; i < 10; i++) {
				ranking.append(", NULL, NULL");
			}
			// Only the prefix is checked, so any fields after the tenth route may vary.
			assertTrue(q1.get(1), q1.get(1).startsWith(ranking + ", "));
			assertTrue(q1.get(2).matches("\\d+"));

			List<String> q2 = TestFiles.lines(TestFiles.captureOut(() -> DEBS2015.main(new String[] { file.getPath(), "q2", "true" })));
			assertTrue(q2.get(0).startsWith("pickup_datetime, dropoff_datetime, profitable_cell_id_0, empty_taxies_in_cell_id_0, "));
			// Between the header and the final line of digits, q2 prints exactly four "test"
			// lines, for six lines in all.
			assertEquals(Arrays.asList("test", "test", "test", "test"), q2.subList(1, 5));
			assertTrue(q2.size() == 6 && q2.get(5).matches("\\d+"));
		} finally {
			TestFiles.clean();
		}
	}

	@Test
	public void debsRanksANewRouteAgainstTheTopListLeftAfterExpiry() throws Exception {
		File file = File.createTempFile("trips", ".csv");
		try {
			// Ten routes in second 0 expire when second 1800 closes; a new route in second 1801 then
			// outranks their counts of 0. The trips without a place only move the window on.
			List<String> trips = new ArrayList<String>();
			for (int i = 0; i < 10; i++) {
				// The drop-off longitudes run from -74.000000 to -74.090000, which gives ten
				// distinct routes in second 0.
				trips.add(trip("00:00:00", "-74.0" + i + "0000", "40.745000"));
			}
			// The trips at 0.000000, 0.000000 only move the time on, to 00:30:00 and then
			// 00:30:02. The trip at 00:30:01 starts a new route, ending at 163.153.
			trips.addAll(Arrays.asList(trip("00:30:00", "0.000000", "0.000000"), trip("00:30:01", "-73.996000", "40.736000"),
					trip("00:30:02", "0.000000", "0.000000")));
			TestFiles.write(file.getPath(), trips.toArray(new String[0]));
			List<String> q1 = TestFiles.lines(TestFiles.captureOut(() -> DEBS2015.main(new String[] { file.getPath(), "q1", "true" })));
			// Four lines are expected, and the line at index 2 must hold the ranking written at
			// 00:30:01.
			assertEquals(4, q1.size());
			StringBuilder ranking = new StringBuilder(", 160.154, 163.153");
			// The new route comes first, and nine NULL pairs follow, because the ten expired
			// routes no longer appear.
			for (int i = 1; i < 10; i++) {
				ranking.append(", NULL, NULL");
			}
			assertTrue(q1.get(2), q1.get(2).contains(TypeSystem.convertValue(Date.class, "2013-01-01 00:30:01") + "" + ranking + ", "));
		} finally {
			TestFiles.clean();
		}
	}
}
