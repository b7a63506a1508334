/*
 * Opens a scrollable window with one titled strip per keyword group, and for each group starts a
 * thread that runs its own stream query over the tab-separated text at streamFile. Each query
 * scans tuples and keeps those whose content mentions the group's keywords. It then derives tokens
 * and sentiment from that text and hands the result to a StoremotionPotter sink that draws into
 * the group's strip. The groups share only the main panel and the file path; each plan and each
 * strip belongs to one thread. A group named "overall" lets every tuple through the filter.
 */
package kn.uni.inf.niagarino.awsandbox;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.operator.Derive;
import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.operator.Scan;
import edu.pdx.cs.niagarino.operator.Selection;
import edu.pdx.cs.niagarino.operator.ValueWindow;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import kn.uni.inf.niagarino.operator.LambdaPredicate;
import kn.uni.inf.niagarino.util.SentimentDerivationFunction;
import kn.uni.inf.niagarino.util.StringFunction;
import kn.uni.inf.niagarino.util.TokensDerivationFunction;
import kn.uni.inf.niagarino.viz.StoremotionPotter;

import org.apache.commons.lang3.text.WordUtils;

public final class IVAPPPotter {

    /**
     * The first Schema argument, 0, is the same slot Projection fills with its progressing
     * attribute, here id. Content sits at position 2, which the selection and the derive functions
     * read.
     */
    private static final Schema POTTER_SCHEMA = new Schema(0, new Attribute("id", Integer.class), new Attribute("bookid", Integer.class), new Attribute("content", String.class));

    private String streamFile = "/Users/researcher/Desktop/Dissertation/Data/ivapp/harrypotter/stripped/";

    private JPanel mainPanel;

    public static void main(String[] args) {
        new IVAPPPotter();
    }

    private IVAPPPotter() {
        JFrame frame = new JFrame("Stor-e-Motion");
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainPanel = new JPanel(null);
        // Height 1400 leaves room for the eight strips stacked 160 pixels apart (8 × 160 = 1280).
        // With the null layout, each strip keeps the bounds it sets itself.
        mainPanel.setPreferredSize(new Dimension(2430, 1400));
        JScrollPane panel = new JScrollPane(mainPanel);
        frame.setContentPane(panel);
        frame.pack();
        frame.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - frame.getWidth() / 2,
                Toolkit.getDefaultToolkit().getScreenSize().height / 2 - frame.getHeight() / 2);
        // The first word of each group is both the strip title and the query id. A group with
        // several words is matched in any-of mode; a group with one word must simply contain that
        // word.
        String[][] storees = new String[][]{{"overall"}, {"harry"}, {"hagrid"}, {"hermione"},{"kill","death","died","killed","dead"}, {"dobby"}, {"hogwarts"}, {"horcrux"}};
        for (int i = 0; i < storees.length; i++) {
            String[] keys = storees[i];
            JPanel linePanel = new LinePanel(i * 160, keys[0]);
            mainPanel.add(linePanel);
            mainPanel.repaint();
            // Each group runs its plan on its own thread, so the eight queries read the file
            // concurrently and the constructor returns without waiting for them.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    PhysicalQueryPlan pl = createQueryPlan(keys[0], keys, linePanel, keys.length > 1);
                    pl.execute();
                }
            };
            thread.start();
        }
    }

    /**
     * oid names the sink, keywords drive both the selection and the token derivation, and or picks
     * any-of over all-of matching. The operators form one linear chain: scan, window, selection,
     * tokens, sentiment, sink.
     */
    private PhysicalQueryPlan createQueryPlan(String oid, String[] keywords, JPanel drawPanel, boolean or) {
        Operator scan = new Scan("scan", POTTER_SCHEMA, streamFile, "\t");
        Operator window = new ValueWindow(scan.getOutputSchema(), 1L, 1L);
        StringFunction<Boolean> filter = (check -> containsIgnoreCase(check,keywords,or));
        // Index 2 is the content attribute; with the string-lambda overload, LambdaPredicate
        // requires that attribute to be a String.
        Operator keywordSelection = new Selection(window.getOutputSchema(), new LambdaPredicate(filter,2));
        Function<String,String> cleanTerm = (check -> TokensDerivationFunction.getCleanTerm(check));
        Operator deriveTokens = new Derive(window.getOutputSchema(), new TokensDerivationFunction(2, "\\s", cleanTerm, keywords));
        Operator deriveSentiment = new Derive(deriveTokens.getOutputSchema(), new SentimentDerivationFunction(2,false));
        Operator storee = new StoremotionPotter(oid, deriveSentiment.getOutputSchema(), drawPanel);

        PhysicalQueryPlan plan = new PhysicalQueryPlan(false);
        plan.addOperator(scan, PhysicalQueryPlan.OperatorType.SOURCE);
        plan.addOperator(window);
        plan.addOperator(keywordSelection);
        plan.addOperator(deriveTokens);
        plan.addOperator(deriveSentiment);
        plan.addOperator(storee, PhysicalQueryPlan.OperatorType.SINK);
        plan.addStream(scan, window);
        plan.addStream(window, keywordSelection);
        plan.addStream(keywordSelection, deriveTokens);
        plan.addStream(deriveTokens, deriveSentiment);
        plan.addStream(deriveSentiment, storee);

        return plan;
    }

    /**
     * Keywords compile as literal, case-insensitive patterns, so regex characters in them match
     * themselves. In any-of mode the first hit returns true. Otherwise every hit is counted and
     * all keywords must hit: {"harry","dobby"} with only "harry" present gives 1 of 2, so the
     * result is false. An empty array yields true because 0 equals 0.
     */
    private boolean containsIgnoreCase(String haystack, String[] needles, boolean or) {
        int found = 0;
        for (String needle : needles) {
            // The keyword overall accepts any text, before later keywords are even checked.
            if (needle.equals("overall"))return true;
            Pattern p = Pattern.compile(needle, Pattern.LITERAL|Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(haystack);
            if(m.find()) {
                if (or) return true;
                else found++;
            }
        }
        if (found == needles.length)return true;
        return false;
    }

    /**
     * Strip that draws a fixed axis behind whatever the sink paints; position sets its vertical
     * offset and title its capitalized border label.
     */
    private final class LinePanel extends JPanel {

        private LinePanel(int position, String title) {
            setLayout(null);
            setBackground(Color.WHITE);
            setBorder(BorderFactory.createTitledBorder(WordUtils.capitalize(title)));
            setBounds(0, position, 2410, 160);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.LIGHT_GRAY);

            // The axis is a gray baseline from x=24, 2370 pixels wide, with 40 ticks 60 pixels
            // apart labeled C0, C5, … C195. The last tick lands at 24 + 39 × 60 = 2364.
            int xpos = 24;
            g2.fillRect(xpos, 125, 2370, 2);
            int desc = 0;
            for (int i = 0; i < 40; i++) {
                g2.setColor(Color.LIGHT_GRAY);
                g2.fillRect(xpos, 110, 2, 25);
                g2.setColor(Color.BLACK);
                if (desc < 10)g2.drawString("C" + desc, xpos, 150);
                else g2.drawString("C" + desc, xpos, 150);
                xpos += 60;
                desc += 5;
            }
        }
    }
}
