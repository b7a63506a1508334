/*
 * Draws a live timeline of tweet sentiment from a stream of tuples whose attributes are a date,
 * the text, a token list and an integer sentiment. processTuple collects each segment's sentiment
 * values and, when the segment id changes, turns them into one Framelipse bar on drawPanel. Every
 * 60th segment, drawTermCloud ranks the terms gathered since the last cloud and places up to five
 * clickable TermLabels; clicking one opens the shared dialog listing that term's tweets. The
 * collection of tokens and sentiments (and so any new clouds) stops after 24 clouds, and on EOF
 * one last cloud is drawn from whatever is left.
 */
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
import java.util.Map.Entry;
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

public final class StoremotionTwitter extends AbstractOperator
{
	private JPanel linePanel,  drawPanel;
	/**
	 * Id of the segment being collected; frames and term panels are placed horizontally by this
	 * value, so it doubles as an x coordinate.
	 */
	private Long lastSegmentId = 0L;
	/**
	 * Sentiment values of the current segment only; cleared after each frame is built.
	 */
	private ArrayList<Integer> values = new ArrayList<Integer>();
	/**
	 * Token counts for the current cloud window, moved into oldtokens and cleared by
	 * drawTermCloud.
	 */
	private HashMap<String, Integer> tokens = new HashMap<String, Integer>();
	private HashMap<String, Integer> oldtokens = new HashMap<String, Integer>();
	/**
	 * maxsize is both the side of each frame component and the bar height a segment reaches when
	 * every tuple in it is a hit; termClouds counts clouds drawn and caps collection at 24.
	 */
	private int maxsize = 120,  termClouds = 0;
	private Color neutral = new Color(255, 247, 188);
	private JDialog dialog = new JDialog();
	private JEditorPane texta;
	/**
	 * Every tweet line seen per term, as "sentiment<TAB>date<TAB>text"; this map is never cleared,
	 * so labels show tweets from earlier windows too.
	 */
	private HashMap<String, ArrayList<String>> termTweets = new HashMap<String, ArrayList<String>>();
	private long starttime = System.currentTimeMillis();
	/**
	 * Mean term count of the previous cloud window, used to score terms that did not appear in the
	 * window before.
	 */
	private double lastAverage = 0.0;
	public StoremotionTwitter(String operatorId, Schema inputSchema, JPanel linePanel)
	{
		super(operatorId, Arrays.asList(inputSchema), 1, 1);

		this.drawPanel = new JPanel(null);
		this.drawPanel.setOpaque(false);
		this.drawPanel.setBackground(Color.WHITE);
		this.drawPanel.setBounds(5, 15, 1470, 110);

		this.linePanel = linePanel;
		this.linePanel.add(drawPanel);
		this.linePanel.validate();
		addColors();

		this.texta = new JEditorPane();

		HTMLEditorKit kit = new HTMLEditorKit();
		this.texta.setEditorKit(kit);

		StyleSheet styleSheet = kit.getStyleSheet();
		styleSheet.addRule("body {font-family:arial; font-size:8px;}");
		styleSheet.addRule(".neut td {background-color: #fff7bc}");
		// Builds the row classes p1–p3 and n1–p3 used by TermLabel; the green or red channel falls
		// as i grows, e.g. i=2 gives 255-77=178.
		for(int i = 0;i < 4;i++)
		{
			styleSheet.addRule(".p"+i+" td {background-color: "+String.format("#%02x%02x%02x", 0, 255 - (int)(i * 38.75), 0)+"}");
			styleSheet.addRule(".n"+i+" td {background-color: "+String.format("#%02x%02x%02x", 255 - (int)(i * 38.75), 0, 0)+"}");
		}

		this.texta.setDocument(kit.createDefaultDocument());
		this.texta.setAutoscrolls(false);


	}

	private void addColors()
	{
		JPanel colors = new JPanel(null);
		colors.setBounds(2, 15, 12, 92);

		int pix = 1;
		// Draws a legend of one-pixel strips, positive greens above the neutral square at y=41 and
		// reds below from y=52, using the same formula as Framelipse, so a mean of 4.0 maps to
		// 255-155=100.
		for(double i = 4.0;i>=0.1;i-=0.1)
		{
			JPanel tmp = new JPanel(null);
			tmp.setBounds(1, pix, 10, 1);
			tmp.setBackground(new Color(0, 255 - (int)(Math.round(i*10)*3.875), 0));
			colors.add(tmp);
			pix++;
		}

		JPanel tmp = new JPanel(null);
		tmp.setBounds(1, 41, 10, 10);
		tmp.setBackground(neutral);
		colors.add(tmp);

		pix = 52;

		for(double i = 0.1;i<=4.0;i+=0.1)
		{
			tmp = new JPanel(null);
			tmp.setBounds(1, pix, 10, 1);
			tmp.setBackground(new Color(255 - (int)(Math.round(i*10)*3.875), 0, 0));
			colors.add(tmp);
			pix++;
		}

		colors.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));

		drawPanel.add(colors);
		drawPanel.repaint();
		
	}

	protected void processTuple(int input, Tuple tuple)
	{
		// Only the first segment id of the tuple is used.
		long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);

		if(currentSegmentId != lastSegmentId.longValue())
		{
			// Summarises the segment just finished: tupleCount is all its tuples, hitCount the
			// tuples recorded into values.
			int tupleCount = getQueryPlan().getTupleCount(lastSegmentId.intValue());

			double hitCount = values.size();
			double positivecount = 0.0,  negativecount = 0.0;
			DescriptiveStatistics negativeStats = new DescriptiveStatistics();
			DescriptiveStatistics positiveStats = new DescriptiveStatistics();

			for(Integer val : values)
			{
				if(val>0)
				{
					positivecount++;
					positiveStats.addValue(val);
				}
				else if(val<0)
				{
					negativecount++;
					negativeStats.addValue(Math.abs(val));
				}
			}

			// totalidf-hitidf reduces to ln(hitCount), so the bar height is
			// maxsize*ln(hits)/ln(total); with 100 hits out of 1000 tuples that is 120*2/3=80, and
			// a single hit gives 0, which is too short to be painted.
			double totalidf = Math.log(tupleCount/1.0);
			double hitidf = Math.log(tupleCount/hitCount);

			float size = (float)((totalidf-hitidf)*((maxsize)/totalidf));
			// Shares of positive and negative tuples; zero sentiments count toward hitCount but
			// neither share, leaving the rest of the bar neutral.
			float positivesize = (float)(positivecount/hitCount);
			float negativesize = (float)(negativecount/hitCount);

			Framelipse frame = new Framelipse((int)lastSegmentId.longValue(), size, positivesize, negativesize, positiveStats.getMean(), negativeStats.getMean());
			drawPanel.add(frame);
			drawPanel.repaint();
			
			// Updated before the cloud is drawn so the term panel is placed at the new segment's
			// position.
			lastSegmentId = currentSegmentId;

			if(currentSegmentId % 60 == 0)
			{
				drawTermCloud();
			}

			// Cleared here, before the current tuple is recorded below, so the tuple that opened
			// the new segment counts toward it.
			values.clear();
		}

		if(this.termClouds < 24)
		{
			try
			{
				String date = String.valueOf(tuple.getAttributeValue(0));
				String content = String.valueOf(tuple.getAttributeValue(1));
				String sent = String.valueOf(tuple.getAttributeValue(3));

				// Integer.valueOf throws before anything is stored, so a tuple with a non-numeric
				// sentiment adds neither a value nor its tokens.
				values.add(Integer.valueOf(sent));

				@SuppressWarnings("unchecked")
				ArrayList<String> tokens = (ArrayList<String>)tuple.getAttributeValue(2);

				for(String key : tokens)
				{
					if(this.tokens.containsKey(key))
					{
						int value = this.tokens.get(key);
						value++;

						this.tokens.put(key, value);

						ArrayList<String> tmp = termTweets.get(key);
						tmp.add(sent+"\t"+date+"\t"+content);

						termTweets.put(key, tmp);
					}
					else
					{
						this.tokens.put(key, 1);

						ArrayList<String> tmp = new ArrayList<String>();						
						tmp.add(sent+"\t"+date+"\t"+content);

						termTweets.put(key, tmp);
					}
				}
				
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void drawTermCloud()
	{
		this.termClouds++;

		HashMap<String, Double> tokensshift = new HashMap<String, Double>();
		ArrayList<String> printingTerms = new ArrayList<String>();
		
		DescriptiveStatistics average = new DescriptiveStatistics();

		// With no previous window, terms are ranked by raw count; afterwards by growth relative to
		// that window.
		if(!oldtokens.isEmpty())
		{
			for(Entry<String, Integer> tok : this.tokens.entrySet())
			{
				String key = tok.getKey();
				int value = tok.getValue();
				
				average.addValue(value);

				if(this.oldtokens.containsKey(key))
				{
					int ovalue = this.oldtokens.get(key);
					
					// Percentage of the old count, e.g. old 4 and new 10 gives 250.
					double shift = (100.0 / ovalue) * value;
					tokensshift.put(key, shift);
				}
				else
				{
					// Unseen terms score lastAverage times their count; on the second cloud
					// lastAverage is still 0.0, so they score 0 there.
					tokensshift.put(key, this.lastAverage*value);
				}
			}
			
			Entry<String, Double>[] top5 = sortHashMap(tokensshift, 5);
			
			for(Entry<String, Double> e : top5)
			{
				printingTerms.add(e.getKey());
			}
			
			// Set after scoring, so each cloud's new terms are weighed by the previous window's
			// mean.
			this.lastAverage = average.getMean();
		}
		else
		{
			Entry<String, Integer>[] top5 = sortHashMap(this.tokens, 5);

			for(Entry<String, Integer> e : top5)
			{
				printingTerms.add(e.getKey());
			}
		}

		// The best term goes in the middle (y=40) and later ones alternate below and above it; at
		// most five terms arrive, matching these five slots.
		int[] yPositions = {40, 60, 20, 80, 0};
		// Font size is tsize+3, so it falls from 14 for the first term to 10 for the fifth.
		int count = 0, tsize = 14 - 3;

		JPanel termPanel = new JPanel(null);
		termPanel.setBounds((int)lastSegmentId.longValue()-40, 5, 65, 135);
		termPanel.setOpaque(false);

		for(String s : printingTerms)
		{
			int width = 50, height = tsize * 2;

			TermLabel label = new TermLabel(s, this.termTweets.get(s));
			label.setFont(new Font("Arial", Font.PLAIN, (tsize + 3)));
			// Shorter terms are shifted right to roughly centre them, e.g. a four-letter term
			// starts at x=5+6*2=17; terms over ten characters get a smaller offset.
			label.setBounds(5 + (10 - (s.length())) * 2, yPositions[count], width, height);

			termPanel.add(label);
			count++;
			tsize--;
		}

		// Index 0 puts the term panel in front of the bars that overlap it.
		drawPanel.add(termPanel, 0);
		drawPanel.repaint();

		// Copies the window's counts before clearing tokens, so oldtokens holds only the window
		// just shown.
		this.oldtokens.clear();
		this.oldtokens.putAll(this.tokens);
		this.tokens.clear();
	}

	protected void processForwardControl(int input, Control message)
	{
		if(Control.Type.EOF.equals(message.getType()))
		{
			// Renders the partial window at stream end, unless the cloud limit has been reached.
			if(this.termClouds < 24)
			{
				drawTermCloud();
			}
			// Prints elapsed minutes since construction; every control message, EOF included, is
			// then forwarded.
			System.out.println("Time used: "+((System.currentTimeMillis()-this.starttime)/1000.0)/60.0);
		}
		pushControl(Stream.Flow.FORWARD, message);
	}

	public Schema getOutputSchema()
	{
		return getInputSchemas().get(0);
	}


	@SuppressWarnings("serial")
	private class Framelipse extends JComponent
	{
		/**
		 * The gradient runs from the bottom of the bar (fraction 0) to the top, so negative
		 * colours sit at the bottom and positive at the top.
		 */
		private LinearGradientPaint lgp;
		private Shape rectangle;
		private int height;

		public Framelipse(int position, float height, float positivesize, float negativesize, double positivesentiment, double negativesentiment)
		{
			int val = maxsize;
			Color neutral = StoremotionTwitter.this.neutral;

			setBounds((position+19), 0, val, val);

			this.height = Math.round(height);

			// Deeper mean sentiment gives a darker colour, e.g. mean 2.0 gives 255-77=178; an
			// empty DescriptiveStatistics has a NaN mean, which Math.round turns into 0, giving
			// full brightness 255.
			Color negative = new Color(255 - (int)(Math.round(negativesentiment*10)*3.875), 0, 0);
			Color positive = new Color(0, 255 - (int)(Math.round(positivesentiment*10)*3.875), 0);

			// Shares are rounded to thousandths so the exact 0 and 1 checks below can match.
			float nsize = (float)(Math.round(negativesize*1000)/1000.0);
			float psize = (float)(Math.round(positivesize*1000)/1000.0);

			Point2D top = new Point2D.Double(0, (val/2)-(height/2.0f));
			Point2D bottom = new Point2D.Double(0, (val/2)+(height/2.0f));

			// Bars of height one or less get no paint and are skipped in paintComponent.
			if(height>1)
			{
				if(nsize==0 && psize==0)
				{
					Color[] colors ={neutral, neutral};
					float[] dist ={0.0f,1.0f};

					lgp = new LinearGradientPaint(bottom, top, dist, colors);
				}
				else if(nsize==0)
				{
					// Entirely positive: neutral covers only the bottom tenth.
					if(psize==1)
					{
						Color[] colors ={neutral, positive,positive};
						float[] dist ={0.0f,0.1f,1.f};

						lgp = new LinearGradientPaint(bottom, top, dist, colors);
					}
					else
					{
						Color[] colors ={neutral, neutral,positive};
						float[] dist ={0.0f,1-psize,1.f};

						lgp = new LinearGradientPaint(bottom, top, dist, colors);
					}
				}
				else if(psize==0)
				{
					if(nsize==1)
					{
						Color[] colors ={negative, negative, neutral};
						float[] dist ={0.0f,0.9f,1.f};

						lgp = new LinearGradientPaint(bottom, top, dist, colors);
					}
					else
					{
						Color[] colors ={negative, neutral,neutral};
						float[] dist ={0.0f,nsize,1.f};

						lgp = new LinearGradientPaint(bottom, top, dist, colors);
					}
				}
				else
				{
					Color[] colors ={negative, neutral,neutral,positive};
					// The tiny offsets keep the neutral stops strictly inside the range; if both
					// stops fall on the same thousandth they are pushed 0.01 apart so the
					// fractions increase strictly.
					float nsizet = (nsize-0.00001f);
					float psizet = (1f-(psize-0.00001f));

					// gradient fractions must differ
					if((int)(nsizet*1000)==(int)(psizet*1000))
					{
						nsizet-=0.01f;
						psizet+=0.01f;
					}

					float[] dist ={0.0f,nsizet,psizet,1.f};
					lgp = new LinearGradientPaint(bottom, top, dist, colors);
				}
			}

			// The bar is two pixels wide and centred vertically in the val by val component.
			rectangle = new RoundRectangle2D.Float(0, (val/2)-(height/2.0f), 2, height, 4, 4);
		}
		
		public void paintComponent(Graphics g)
		{
			if(height>1)
			{
				Graphics2D g2 = (Graphics2D)g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				g2.setPaint(lgp);
				g2.fill(rectangle);

				g2.setColor(new Color(0,0,0,15));
				g2.draw(rectangle);

				super.paintComponent(g);
			}
		}
	}

	private final class TermLabel extends JLabel
	{
		private TermLabel(final String title, ArrayList<String> tweets)
		{
			super(title);

			ArrayList<String> contents = new ArrayList<String>();
			final StringBuilder sb = new StringBuilder();

			// Looks at no more than the first 20 stored tweets for the term, skipping repeated
			// texts, so fewer rows can appear.
			for(int i=0;i<20;i++)
			{
				if(i<tweets.size())
				{
					String[] items = tweets.get(i).split("\t");

					String content = items[2].replace("copley", "coply");

					if(!contents.contains(content))
					{
						contents.add(content);
						
						// The sign picks the neutral, n or p class and the magnitude its shade,
						// matching the rules built in the constructor.
						int sent = Integer.valueOf(items[0]);						

						if(sent==0)
						{
							sb.append("<tr class=\"neut\"><td>"+items[1]+"</td><td>"+content+"</td></tr>");
						}
						else if(sent<0)
						{
							sb.append("<tr class=\"n"+Math.abs(sent)+"\"><td>"+items[1]+"</td><td>"+content+"</td></tr>");
						}
						else if(sent>0)
						{
							sb.append("<tr class=\"p"+sent+"\"><td>"+items[1]+"</td><td>"+content+"</td></tr>");
						}
					}
				}
			}			

			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent evt)
				{
				}

				@Override
				public void mouseReleased(MouseEvent evt)
				{
				}

				@Override
				public void mouseEntered(MouseEvent evt)
				{
				}

				@Override
				public void mouseExited(MouseEvent evt)
				{
				}

				@Override
				public void mouseClicked(MouseEvent evt)
				{
					// The dialog and editor pane are shared by all labels; each click replaces the
					// pane's text with this label's table.
					dialog.setTitle("Tweets for "+"\""+title+"\"");
					dialog.setBounds(getBounds().x, getBounds().y, 200, 200);
					texta.setText("<html><body><table>"+sb.toString()+"</table></body></html>");
					dialog.add(texta);					
					dialog.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2 - getWidth()/2, Toolkit.getDefaultToolkit().getScreenSize().height/2 - getHeight()/2);
					dialog.setVisible(true);
				}
			});
		}
	}

	// Returns the n entries with the largest values, largest first.
	@SuppressWarnings("unchecked")
	private <T extends Comparable<T>> Entry<String, T> [] sortHashMap(HashMap<String, T> input, int n)
	{
		// Min-heap on value: once it holds more than n entries the smallest is removed, leaving
		// the n largest; ties are kept in no fixed order.
		PriorityQueue<Entry<String, T> > hits = new PriorityQueue<Entry<String, T> >(n + 1, new Comparator<Entry<String, T> >()
		{
			public int compare(Entry<String, T> arg0, Entry<String, T> arg1)
			{
				return arg0.getValue().compareTo(arg1.getValue());
			}
		});

		for(Entry<String, T> e : input.entrySet())
		{
			hits.add(e);

			if(hits.size() > n)
			{
				hits.remove();
			}
		}

		Entry<String, T> [] result = (Entry<String,T>[])new Entry[hits.size()];

		// The heap yields ascending values, so filling from the end puts the largest first; fewer
		// than n entries gives a shorter array.
		for(int i=result.length-1; i>=0; --i)
		{
			result[i] = hits.remove();
		}

		return result;
	}
}
