/*
 * Writes small input files into the working directory under the names the evaluation programs
 * read, calls each program's test method and compares the output file it leaves behind. Because
 * the outputs are created by the programs and not by TestFiles.write, deleteFiles names them
 * explicitly. TestFiles.clean then removes the written inputs as well.
 */
package kn.uni.inf;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.paging.PagingTest;
import kn.uni.inf.niagarino.paging.evaluation.ScanMultiplexMergePrint;
import kn.uni.inf.niagarino.paging.evaluation.ScanSelectPrint;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the heatmap, paging RMS, paging select and paging multiplex/merge evaluations on small
 * files in the working directory.
 */
public class EvaluationPlansTest {

	/**
	 * The third row's speed field is empty, and it reaches every output as null.
	 */
	private static final String[] PORTAL = { "1,2011-09-15 15:44:40,3,55,7,0", "2,2011-09-15 15:45:00,4,60,8,0",
			"3,2011-09-16 15:45:00,5,,9,2", "4,2011-09-16 15:45:20,6,50,1,0" };

	@After
	public void deleteFiles() {
		TestFiles.clean("outstream.csv", "Pagingtest.csv", "SelectionOut.csv");
	}

	@Test
	public void heatmapSumsPerPid() throws Exception {
		TestFiles.write("frames-180s.csv", "1000,7,1,0.5,0.5,0.25", "2000,9,2,0.5,1.5,0.5", "3000,7,3,1.5,0.5,0.5", "4000,9,1,0.5,0.5,1.0");
		new HeatmapTest().testHeatmap();
		// The second column is the pid, and the last column is summed per pid: pid 7 gives 0.25 +
		// 0.5 = 0.75 and pid 9 gives 0.5 + 1.0 = 1.5.
		assertEquals(Arrays.asList("pid,SUM(pidPercentTimeInCellPerWindow)", "7,0.75", "9,1.5"), TestFiles.read("outstream.csv"));
	}

	@Test
	public void pagingMergesRowsWithSegmentAverages() throws Exception {
		TestFiles.write("1228", "1228,2011-12-28 00:00:00,3,50,4,0", "1228,2011-12-28 00:00:00,2,60,5,0", "1228,2011-12-28 00:00:20,1,40,6,0");
		new PagingTest().testRMSFrameForAvgSpeed();
		List<String> lines = TestFiles.read("Pagingtest.csv");
		assertEquals("detectorid,starttime,volume,speed,occupancy,status,AVG(speed),COUNT(speed),segment-rate,DELTA(speed),SUM(segment-rate)",
				lines.get(0));
		List<String> aggregates = new ArrayList<String>();
		List<String> rows = new ArrayList<String>();
		for (String line : lines.subList(1, lines.size())) {
			// A raw row has no aggregate values; its delta depends on which average the merge saw last.
			if (line.startsWith("null,")) {
				aggregates.add(line);
			} else {
				// Only the raw columns before the three null aggregate fields are compared,
				// because the delta that follows varies from run to run.
				rows.add(line.substring(0, line.indexOf(",null,null,null,")));
			}
		}
		// Windows of 100 ms sliding by 70 ms put the row 20 s later into segment 285.
		assertEquals(Arrays.asList("null,null,null,null,null,null,55.0,2,1,null,1", "null,null,null,null,null,null,40.0,1,286,null,287"), aggregates);
		// The merge interleaves raw rows in an order that is not fixed, so the rows are sorted
		// before the comparison.
		Collections.sort(rows);
		assertEquals(Arrays.asList("1228,2011-12-28 00:00:00,2,60,5,0", "1228,2011-12-28 00:00:00,3,50,4,0", "1228,2011-12-28 00:00:20,1,40,6,0"), rows);
	}

	@Test
	public void pagingSelectKeepsRowsAtQuarterToFour() throws Exception {
		TestFiles.write("portaldata.csv", PORTAL);
		new ScanSelectPrint().testScanSelectPrint();
		// Only the two rows at 15:45:00 pass, and the empty speed of the second one prints as
		// null.
		assertEquals(Arrays.asList("detectorid,starttime,volume,speed,occupancy,status", PORTAL[1], "3,2011-09-16 15:45:00,5,null,9,2"),
				TestFiles.read("SelectionOut.csv"));
	}

	@Test
	public void pagingMultiplexMergeGivesEveryRowTwice() throws Exception {
		TestFiles.write("portaldata.csv", PORTAL);
		new ScanMultiplexMergePrint().testScanSelectPrint();
		List<String> lines = TestFiles.read("SelectionOut.csv");
		assertEquals("detectorid,starttime,volume,speed,occupancy,status", lines.get(0));
		List<String> rows = new ArrayList<String>(lines.subList(1, lines.size()));
		// The two copies of each row arrive in no fixed order, so sorting puts them next to each
		// other before the comparison.
		Collections.sort(rows);
		assertEquals(Arrays.asList(PORTAL[0], PORTAL[0], PORTAL[1], PORTAL[1], "3,2011-09-16 15:45:00,5,null,9,2", "3,2011-09-16 15:45:00,5,null,9,2",
				PORTAL[3], PORTAL[3]), rows);
	}
}
