package edu.pdx.cs.niagarino.operator;

import static org.junit.Assert.assertEquals;

import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kn.uni.inf.niagarino.TestFiles;
import kn.uni.inf.niagarino.TestPlans;
import kn.uni.inf.niagarino.operator.MemoryStream;

import org.junit.After;
import org.junit.Test;

/**
 * The segment ids the windows give the tuples of a plan.
 */
public class WindowTest {

	private static final String FILE = "target/window-test.csv";
	private static final Schema SCHEMA = new Schema(0, new Attribute("value", Long.class));

	@After
	public void deleteInput() {
		TestFiles.clean();
	}

	private List<List<Long>> segmentIds(Window window) throws Exception {
		MemoryStream sink = new MemoryStream("sink", window.getOutputSchema());
		TestPlans.chain(new Scan(SCHEMA, FILE), window, sink).execute();
		List<List<Long>> ids = new ArrayList<List<Long>>();
		for (Iterator<Tuple> it = sink.getTupleIterator(); it.hasNext();) {
			ids.add(it.next().getElementMetadata().getSegmentIds());
		}
		return ids;
	}

	@Test
	public void testTupleWindow() throws Exception {
		TestFiles.write(FILE, "9", "9", "9", "9", "9", "9");
		// size 4, slide 2: window i covers tuples [2i, 2i + 4)
		assertEquals(Arrays.asList(Arrays.asList(0L), Arrays.asList(0L), Arrays.asList(0L, 1L), Arrays.asList(0L, 1L),
				Arrays.asList(1L, 2L), Arrays.asList(1L, 2L)), segmentIds(new TupleWindow(SCHEMA, 4, 2)));
	}

	@Test
	public void testValueWindow() throws Exception {
		TestFiles.write(FILE, "100", "104", "107", "117", "131");
		// values are measured from the first one: 0, 4, 7, 17, 31 in windows [5i, 5i + 10)
		assertEquals(Arrays.asList(Arrays.asList(0L), Arrays.asList(0L), Arrays.asList(0L, 1L), Arrays.asList(2L, 3L),
				Arrays.asList(5L, 6L)), segmentIds(new ValueWindow(SCHEMA, 10, 5)));
		// a dummy tuple goes first and sets the origin, so 100 lies 10 past it
		Tuple dummy = new Tuple(SCHEMA, Arrays.<Object>asList(90L));
		assertEquals(Arrays.asList(Arrays.asList(0L), Arrays.asList(1L, 2L)), segmentIds(new ValueWindow(SCHEMA, 10, 5, dummy)).subList(0, 2));
		// size 10, slide 4: 8 and 9 lie in three windows, [0, 10), [4, 14) and [8, 18)
		TestFiles.write(FILE, "100", "108", "109", "112");
		assertEquals(Arrays.asList(Arrays.asList(0L), Arrays.asList(0L, 1L, 2L), Arrays.asList(0L, 1L, 2L),
				Arrays.asList(1L, 2L, 3L)), segmentIds(new ValueWindow(SCHEMA, 10, 4)));
	}
}
