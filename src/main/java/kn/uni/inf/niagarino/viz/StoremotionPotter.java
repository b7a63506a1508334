package kn.uni.inf.niagarino.viz;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Stream;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * StoremotionPotter Observatory (SPO)
 * 
 */
public final class StoremotionPotter extends AbstractOperator{
	/** overview chart panel */
	private JPanel drawPanel;
	/** sentiment range chart panel for real-time values */
	private JPanel linePanel;
	/** last seen segment id */
	private Long lastSegmentId = 0L;
	/** temporary storage for the latest segment */
	private ArrayList<Integer> values = new ArrayList<>(0);
	/** hashmap for all other tokens and counters */
	private HashMap<String, Integer> tokens = new HashMap<>();
	/** token counters of the previous term cloud interval */
	private HashMap<String, Integer> oldtokens = new HashMap<>();
	/** maximum size (height and width) of a glyph */
	private int maxsize = 120;
	/** counter for number of rendered termclouds */
	private int termClouds =0;
	/** RGB value for neutral sentiment color */
	private Color neutral = new Color(255,247,188);
	/** dialog for the tweet view */
	private JDialog dialog = new JDialog();
	/** editor panel for tweets */
	private JEditorPane texta;
	/** hashmap for term related tweets */	
	private HashMap<String,ArrayList<String>> termTweets = new HashMap<>();
	/** time tracking */
	private long starttime = System.currentTimeMillis();
	/** mean token count of the last term cloud interval */
	private double lastAverage = 0;
	
	
	public StoremotionPotter(String operatorId, Schema inputSchema,JPanel linePanel) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		
		// layer panel for glyphs
		drawPanel = new JPanel(null);
		drawPanel.setOpaque(false);
		drawPanel.setBackground(Color.WHITE);
		
		drawPanel.setBounds(5,15,2450,110);
		
		// sec panel for sentiment range chart
		this.linePanel = linePanel;
		this.linePanel.add(drawPanel);
		this.linePanel.validate();
		
		// add color scheme
		this.addColors();

	    // set dialog for tweet view
	    texta = new JEditorPane();
	    HTMLEditorKit kit = new HTMLEditorKit();
	    texta.setEditorKit(kit);
	    StyleSheet styleSheet = kit.getStyleSheet();
	    styleSheet.addRule("body {font-family:arial; font-size:8px;}");
	    styleSheet.addRule(".neut td {background-color: #fff7bc}");

		// Shades for sentiment magnitudes 0-3: 255 - i*38.75 gives 255, 216, 177, 139. Only the
		// classes p0-p3 and n0-n3 get a rule.
		for (int i = 0; i < 4; i += 1)
			styleSheet.addRule(".p" + i + " td {background-color: "
					+ String.format("#%02x%02x%02x", 0, (255 - (int) (i * 38.75)), 0) + "}");

		for (int i = 0; i < 4; i += 1)
			styleSheet.addRule(".n" + i + " td {background-color: "
					+ String.format("#%02x%02x%02x", (255 - (int) (i * 38.75)), 0, 0) + "}");
	    
	    texta.setDocument(kit.createDefaultDocument());
	    texta.setAutoscrolls(false);
	}
	
	/** adds the color scheme around the glyph bar chart 
	 * 
	 */
	private void addColors(){
		JPanel colors = new JPanel(null);
        colors.setBounds(2, 15, 12, 92);
        
        int pix = 1;
        // Legend of about 40 one-pixel green rows, darkest at the top. Math.round(i*10) snaps the
        // accumulated double back to whole tenths: 4.0 gives 255-155 = 100, and 0.1 gives 252. The
        // glyph colors in Framelipse use the same mapping.
        for (double i = 4.0; i >= 0.1; i -= 0.1) {
          JPanel tmp = new JPanel(null);
          tmp.setBounds(1, pix, 10, 1);
          tmp.setBackground(new Color(0,255 - (int) (Math.round(i * 10.0) * 3.875), 0));
          colors.add(tmp);
     
          pix++;
        }

        JPanel tmp = new JPanel(null);
        // Neutral block between the green rows and the red rows, which start at y=52.
        tmp.setBounds(1, 41, 10, 10);
        tmp.setBackground(neutral);
        colors.add(tmp);
        
        pix = 52;
        for (double i = 0.1; i <= 4.0; i += 0.1) {
          tmp = new JPanel(null);
          tmp.setBounds(1, pix, 10, 1);
          tmp.setBackground(new Color((255 - (int) (Math.round(i * 10.0) * 3.875)),0,0));
          colors.add(tmp);

          pix++;
        }

        colors.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

        drawPanel.add(colors);
        drawPanel.repaint();
	}
    
	@Override
	protected void processTuple(int input, Tuple tuple) {
		long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
		
		// check if new segment
		if(currentSegmentId != lastSegmentId){
			// The glyph describes the finished segment (lastSegmentId), not the one just starting.
			int tupleCount = getQueryPlan().getTupleCount((int)((long)lastSegmentId));
			double hitCount = values.size();
			double positivecount =0;
			double negativecount =0;
			// The mean of an empty set is NaN. Math.round turns it into 0 in Framelipse, so the
			// unused color is still built.
			DescriptiveStatistics negativeStats = new DescriptiveStatistics();
			DescriptiveStatistics positiveStats = new DescriptiveStatistics();
			// get positive and negative counts
			for(Integer val: values){
				// Zero sentiments count toward hitCount but toward neither share. What remains is
				// drawn neutral.
				if(val >0){
					positivecount++;
					positiveStats.addValue(val);
				}else if(val<0){
					negativecount++;
					negativeStats.addValue(Math.abs(val));
				}
			}	
			// calculate IDF values
			double totalidf = Math.log(tupleCount/1.0);
			// The size reduces to ln(hitCount)/ln(tupleCount)*maxsize. For example, 100 hits out
			// of 1000 tuples give 2/3*120 = 80 px.
			double hitidf = Math.log(tupleCount/hitCount);
			
			
			// set range and value for glyph
			float size = (float)((totalidf-hitidf)*(maxsize/totalidf));
			float positivesize = (float) (positivecount/hitCount);
			float negativesize = (float) (negativecount/hitCount);
			// paint framelipse (glyph)
			Framelipse lipse = new Framelipse((int)((long)lastSegmentId),size,positivesize,negativesize,positiveStats.getMean(),negativeStats.getMean());
		
			drawPanel.add(lipse);
			drawPanel.repaint();
			// Set before drawTermCloud, which places the cloud from the new id.
			lastSegmentId = currentSegmentId;
			
			// draw termcloud if segment id is divisible by 5
			if(currentSegmentId %5==0){
				// The cloud uses the tokens gathered since the previous cloud, up to five
				// segments.
				drawTermCloud();
			}
			
			// Sentiments reset every segment. Token counts persist until the next cloud.
			values.clear();
			
			
		}
		
		try{
			String content = String.valueOf(tuple.getAttributeValue(2));
			String sent = String.valueOf(tuple.getAttributeValue(4));
			// The sentiment is parsed first, so an unparsable one also skips the tuple's tokens.
			values.add(Integer.valueOf(sent));		
			
			// This local shadows the field. A term repeated in one tuple counts twice and stores
			// its tweet twice.
			ArrayList<String> tokens = (ArrayList<String>) tuple.getAttributeValue(3);
			for (String key : tokens) {
				if (this.tokens.containsKey(key)) {
					int value = this.tokens.get(key) + 1;
					this.tokens.put(key, value); // update counter term value += 1	
					ArrayList<String> tmp = this.termTweets.get(key);		
					// Stored as "sentiment\ttext". TermLabel splits on the tab.
					tmp.add(sent +"\t"+content);
					termTweets.put(key, tmp);
				} else {
					this.tokens.put(key, 1); // add new term
					
					ArrayList<String> tmp = new ArrayList<>();
					tmp.add(sent +"\t"+content);
					termTweets.put(key, tmp);			
				}
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * renders a new term cloud
	 * 
	 */
	private void drawTermCloud() {
		termClouds++;
		
		HashMap<String, Double> tokensshift = new HashMap<>(); // storage for the shift related to the previous interval											
		ArrayList<String> printingTerms = new ArrayList<>(); // storage for the top 5 terms
		DescriptiveStatistics average = new DescriptiveStatistics();// average token count
		
		// check if we have term values from the previous interval, else use the current counts
		if (!oldtokens.isEmpty()) {
			// find top terms for the current interval
			for (Map.Entry<String, Integer> tok : this.tokens.entrySet()) {
				String key = tok.getKey();
				int value = tok.getValue();
				average.addValue(value);
				
				// if token at interval t-1 exists
				if (this.oldtokens.containsKey(key)) {
					int ovalue = this.oldtokens.get(key);
					// The shift is the current count as a percentage of the previous count: 4
					// before and 6 now give 150.
					double shift = (100.0d / ovalue) * value;// calculate shift
					tokensshift.put(key, shift);
				} else {
					// New terms are weighted by the previous interval's mean. lastAverage is only
					// set in this branch, so at the first comparison it is 0 and new terms score
					// 0.
					tokensshift.put(key, this.lastAverage * value);
				}
			}
			
			// get top 5 terms
			Map.Entry<String, Double>[] top5 = sortHashMap(tokensshift, 5);
			// store in array
			for (Map.Entry<String, Double> e : top5)
				printingTerms.add(e.getKey());

			// Stored after scoring, so the next cloud weights by this interval's mean.
			lastAverage = average.getMean();
		} else { // if previous interval does not exist, use current counts
			Map.Entry<String, Integer>[] top5 = sortHashMap(this.tokens, 5);
			// store in array
			for (Map.Entry<String, Integer> e : top5)
				printingTerms.add(e.getKey());
		}
    
		// set positions for terms in the termcloud
		int[] y = new int[]{40,60,20,80,0};

		// Ranked terms fill the y slots middle first (40, 60, 20, 80, 0). Fonts shrink 14, 13, 12,
		// 11, 10 as tsize drops from 11.
		int count =0;
		int tsize = 14-3;
		
		JPanel termPanel = new JPanel(null);
		// Matches Framelipse's position*12+19 for the segment five back. A cloud at segment 10
		// starts at x=79, over segment 5's glyph.
		termPanel.setBounds(((int)((lastSegmentId-5)*12))+19,5,65,135);

		termPanel.setOpaque(false);
		
		// render the terms
		for (String s : printingTerms) {
			TermLabel label = new TermLabel(s,termTweets.get(s));
			int width = 50;
			int height = tsize*2;
			label.setFont(new Font("Arial", Font.PLAIN, tsize + 3));
			// Shorter terms move right to roughly center in 50 px, so 4 letters give x=17. Terms
			// over 10 letters move left, so 12 letters give x=1.
			label.setBounds(5 + ((10 - s.length()) * 2), y[count], 50, height);
			termPanel.add(label);
			count++;
			tsize--;
		}

		// Index 0 puts the cloud above the glyphs in z-order.
		drawPanel.add(termPanel, 0);
		drawPanel.repaint();

		// clear tokens and set
		oldtokens.clear();
		// The current counts become the baseline and counting restarts from zero. termTweets is
		// kept.
		oldtokens.putAll(this.tokens);
		this.tokens.clear();
	}

	@Override
	protected void processForwardControl(int input, Control message) {
		// print execution timer when input EOF control message is received
		if(Control.Type.EOF.equals(message.getType())){
			// Elapsed minutes since construction.
			System.out.println("Time used: "+ ((System.currentTimeMillis()-starttime)/1000.0/60.0));
		}
		// forward control message
		pushControl(Stream.Flow.FORWARD, message);
	}

	@Override
	public Schema getOutputSchema() {
		// output same as input
		return getInputSchemas().get(0);
	}
	
	/** escapes HTML markup characters in tweet text */
	private static String escapeHtml(String text) {
		// The & is replaced first so the entities added by later replacements are not escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/** term label for the termcloud including the mouse click event listener 
	 * 
	 *
	 */
	private final class TermLabel extends JLabel{
		
		private TermLabel(final String title, ArrayList<String> tweets){
			super(title);
			
			ArrayList<String> contents = new ArrayList<>();
			final StringBuilder sb = new StringBuilder();
			
			// create tweet view panel
			int length = tweets.size();
			// Only the first 20 stored tweets are read. Skipped duplicates still use up slots.
			for(int i =0;i<20;i++){	
				if(i<length){
					// Text after a second tab is not shown.
					String[] items = tweets.get(i).split("\t");
					String content = items[1];	
					if(!contents.contains(content)){
						contents.add(content);
						
						// The sentiment picks the row class. Magnitudes above 3 get a class with
						// no rule.
						int sent = Integer.valueOf(items[0]);
						if (sent == 0) {
							sb.append("<tr class=\"neut\"><td>"+escapeHtml(items[1])+"</td></tr>");
						}else if (sent < 0)
							sb.append("<tr class=\"n"+Math.abs(sent)+"\"><td>"+escapeHtml(items[1])+"</td></tr>");
						else if (sent > 0)
							sb.append("<tr class=\"p"+sent+"\"><td>"+escapeHtml(items[1])+"</td></tr>");
					}		
				}
			}
			
			// add mouse event handler
			this.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent evt) {
					// One dialog and editor are shared by all labels, so each click replaces the
					// content.
					dialog.setTitle("Tweets for \"" + title + "\"");
					dialog.setBounds(getBounds().x,getBounds().y,200,200);
					
					// sb is fixed when the label is built, so later tweets for the term don't
					// appear.
					texta.setText("<html><body><table>"+sb.toString()+"</table></body></html>");
					dialog.add(texta);
					
					dialog.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - getWidth() / 2, Toolkit.getDefaultToolkit().getScreenSize().height / 2
							- getHeight() / 2);
					dialog.setVisible(true);
				}

				@Override
				public void mouseEntered(MouseEvent evt) {}

				@Override
				public void mouseExited(MouseEvent evt) {}

				@Override
				public void mousePressed(MouseEvent evt) {}

				@Override
				public void mouseReleased(MouseEvent evt) {}

			});
		}		
	}
	
	/**
	 * renders a glyph at a specific position
	 * 
	 * 
	 */
	private class Framelipse extends JComponent {
		private int height;	
		private LinearGradientPaint lgp;
		private Shape rectangle;

		public Framelipse(int position, float height, float positivesize, float negativesize, double positivesentiment, double negativesentiment) {
			int val = maxsize;// glyph scale value
			Color neutral = StoremotionPotter.this.neutral;
			
			// Each segment gets a 12 px column offset by 19, so segment 3 sits at x=55. The bar is
			// centered vertically in a maxsize square.
			this.setBounds(position * 12+19, 0, val, val);// position for each bar in the main bar chart
			this.height = Math.round(height);// get height of glyph value at segment

			Color negative = new Color((255 - (int) (Math.round(negativesentiment * 10.0) * 3.875)),0,0);
			Color positive = new Color(0,255 - (int) (Math.round(positivesentiment * 10.0) * 3.875), 0);// colors
			
			// 3rd decimal
			float nsize = (float) (Math.round(negativesize*1000)/1000.0);
			// Rounded to three decimals, so a share like 0.99996 counts as exactly 1 and takes the
			// single-color branch.
			float psize = (float) (Math.round(positivesize*1000)/1000.0);
		
			// The gradient runs bottom to top: negative at the bottom, positive at the top.
			Point2D top = new Point2D.Double(0, (val / 2 - (height / 2)));
			Point2D bottom = new Point2D.Double(0, (val / 2 + (height / 2)));


			
			// create gradient for background paint 
			if(height >1){
				// lgp is built only when height > 1. paintComponent requires the rounded height >
				// 1, which implies that.
				if (nsize == 0 && psize == 0){// nothing
					Color[] colors = new Color[] {neutral,neutral};
				    float[] dist = {0.0f, 1.0f};
				    lgp = new LinearGradientPaint(bottom, top, dist, colors);
				}else if(nsize==0){// nur positiver anteil
					if(psize==1){// nur positive sentiments
						// LinearGradientPaint needs strictly increasing fractions, so a
						// single-color fill keeps a 0.1 neutral stripe.
						Color[] colors = new Color[] {neutral,positive,positive};
						// define small border for neutral sentiments
					    float[] dist = {0.0f,0.1f, 1.0f};
					    lgp = new LinearGradientPaint(bottom, top, dist, colors);
					}else{ // not completely positive

						Color[] colors = new Color[] {neutral,neutral,positive};
					    float[] dist = {0.0f, 1.0f-psize, 1.0f};
					    lgp = new LinearGradientPaint(bottom, top, dist, colors);
					}
				}else if(psize==0){// nur negative sentiments
					if(nsize==1){//nur negative sentiments
						Color[] colors = new Color[] {negative,negative,neutral};
						// define small border for neutral sentiments
					    float[] dist = {0.0f,0.9f, 1.0f};
					    lgp = new LinearGradientPaint(bottom, top, dist, colors);
					}else{
						Color[] colors = new Color[] {negative, neutral,neutral};
					    float[] dist = {0.0f, nsize, 1.0f};
					    lgp = new LinearGradientPaint(bottom, top, dist, colors);
					}
				}else{
					// mixed color
					Color[] colors = new Color[] {negative, neutral,neutral,positive};
					// The offset keeps the fractions strictly increasing when there is no neutral
					// share: 0.4 and 0.6 give 0.39999 and 0.40001.
					float npart = nsize-0.00001f;
					float ppart = psize-0.00001f;
				    float[] dist = {0.0f, npart, 1.0f-(ppart), 1.0f};
				    // bottom to top
				    lgp = new LinearGradientPaint(bottom, top, dist, colors);
				}
			}
			// size of glyph
			rectangle = new RoundRectangle2D.Float(0,(val / 2 - (height / 2)), 12, height, 4, 4);
		}

		@Override
		public void paintComponent(Graphics g) {
			if (this.height > 1) {
				Graphics2D g2 = (Graphics2D) g;// rendering framework 
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); // in order to eliminate aliasing
				g2.setPaint(lgp);
				g2.fill(rectangle);
				// add light border frame
				g2.setColor(new Color(0, 0, 0, 15));
				g2.draw(rectangle);
				super.paintComponent(g);
			}
	    }
	}
	
	

	/**
	 * A min-heap keeps the n largest values, returned in descending order. An empty map yields an
	 * empty array.
	 */
	private <T extends Comparable<T>> Map.Entry<String, T>[] sortHashMap(HashMap<String, T> input, int n) {
		// prioritized ranking of terms by value
		Comparator<Map.Entry<String, T>> comparator = new Comparator<Map.Entry<String, T>>() {
			public int compare(Map.Entry<String, T> arg0, Map.Entry<String, T> arg1) {
				return arg0.getValue().compareTo(arg1.getValue());
			}
		};

		PriorityQueue<Map.Entry<String, T>> hits = new PriorityQueue<Map.Entry<String, T>>(n + 1, comparator);

		for (Map.Entry<String, T> e : input.entrySet()) {
			hits.add(e);

			if (hits.size() > n) {
				hits.remove();
			}
		}

		@SuppressWarnings("unchecked")
		Map.Entry<String, T>[] result = new Map.Entry[hits.size()];

		for (int i = result.length - 1; i >= 0; --i) {
			result[i] = hits.remove();
		}

		return result;
	}
}
