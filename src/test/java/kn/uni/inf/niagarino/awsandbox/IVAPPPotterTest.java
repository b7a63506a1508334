package kn.uni.inf.niagarino.awsandbox;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import kn.uni.inf.niagarino.TestFiles;

import org.junit.Test;

/**
 * Runs Stor-e-Motion on six chapters written where it reads them and checks the rows of sentiment
 * glyphs and the term clouds its window gets.
 */
public class IVAPPPotterTest {

	private static final String DIR = "/Users/researcher/Desktop/Dissertation/Data/ivapp/harrypotter/stripped/";

	/** Adds the glyph count and the cloud terms in the tree to the row. */
	private static int collect(Container parent, List<String> terms) {
		int glyphs = 0;
		for (Component child : parent.getComponents()) {
			if (child instanceof JLabel) {
				terms.add(((JLabel) child).getText());
			}
			glyphs += (child.getClass().getSimpleName().equals("Framelipse") ? 1 : 0) + collect((Container) child, terms);
		}
		return glyphs;
	}

	/** Each row as "title glyphs [cloud terms, sorted]". */
	private static List<String> rows(Container main) {
		List<String> rows = new ArrayList<String>();
		for (Component row : main.getComponents()) {
			List<String> terms = new ArrayList<String>();
			int glyphs = collect((Container) row, terms);
			Collections.sort(terms);
			rows.add(((TitledBorder) ((JComponent) row).getBorder()).getTitle() + " " + glyphs + " " + terms);
		}
		return rows;
	}

	@Test
	public void drawsGlyphRowsAndTermClouds() throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int chapter = 1; chapter <= 6; chapter++) {
			for (String line : new String[] { "Dobby died and Harry and Hermione and Hagrid cry", "Yay Dobby and Harry and Hermione and Hagrid",
					"Yay Harry and Hermione and Hagrid", "Harry and Hermione", "Harry" }) {
				lines.add(chapter + "\t1\t" + line);
			}
		}
		Frame frame = null;
		try {
			TestFiles.write(DIR + "book1.txt", lines.toArray(new String[0]));
			IVAPPPotter.main(new String[0]);
			for (Frame open : Frame.getFrames()) {
				if (open.isDisplayable() && "Stor-e-Motion".equals(open.getTitle())) {
					frame = open;
				}
			}
			Container main = (Container) ((JScrollPane) ((JFrame) frame).getContentPane()).getViewport().getView();
			// Chapters 1 to 5 get a glyph once the next one starts; chapter 6 starts the first
			// cloud, of the terms of the rows' lines without the row's own keywords.
			List<String> expected = Arrays.asList("Overall 5 [died, dobby, hagrid, harry, hermione]", "Harry 5 [died, dobby, hagrid, hermione]",
					"Hagrid 5 [died, dobby, harry, hermione]", "Hermione 5 [died, dobby, hagrid, harry]", "Kill 5 [dobby, hagrid, harry, hermione]",
					"Dobby 5 [died, hagrid, harry, hermione]", "Hogwarts 0 []", "Horcrux 0 []");
			for (long end = System.currentTimeMillis() + 20000; !rows(main).equals(expected) && System.currentTimeMillis() < end;) {
				Thread.sleep(50);
			}
			assertEquals(expected, rows(main));
			List<String> overall = new ArrayList<String>();
			collect((Container) main.getComponent(0), overall);
			assertEquals(Arrays.asList("harry", "hermione", "hagrid", "dobby", "died"), overall);
		} finally {
			if (frame != null) {
				frame.dispose();
			}
			TestFiles.clean();
		}
	}
}
