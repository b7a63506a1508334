/*
 * Finds terms whose frequency in a stream segment stands out against all earlier segments, and
 * emits the topN highest-scoring ones as event tuples. processTuple counts terms of the current
 * segment; when the first segment id changes, it scores the ended segment with runLLH against the
 * accumulated history, then merges the current counts into that history. runLLH rates each term
 * with fourfoldTest and keeps the best with sortHashMap, and pushEvents turns them into output
 * tuples. The first segment only builds history and is never scored; the last one is scored at
 * EOF.
 */
package kn.uni.inf.niagarino.operator.eatd;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Stream;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class LLH extends AbstractOperator {

    /**
     * Maximum number of events per scored segment; it must be at least zero, because sortHashMap
     * sizes its queue as topN + 1 and a capacity below one makes the PriorityQueue constructor
     * throw.
     */
    private final int topN;

    /**
     * Term occurrence counts of the segment being read; a term listed twice in one tuple counts
     * twice.
     */
    private HashMap<String, Integer> acTermCounts = new HashMap<String, Integer>();
    /**
     * Summed term counts of every earlier segment, the baseline runLLH compares against.
     */
    private HashMap<String, Integer> toTermCounts = new HashMap<String, Integer>();
	/**
	 * Segment id of the previous tuple; -1 marks that no tuple has been read yet.
	 */
	private Long lastSegmentId = -1L;
	private final Schema outputSchema;

    private final int attributePosition;

    public LLH(String operatorId, Schema inputSchema, int attributePosition,
               int topN) {
        super(operatorId, Arrays.asList(inputSchema), 1, 1);
        // initSchema reads getInputSchemas, so it can run here only after the super constructor
        // has stored the input schema.
        this.outputSchema = initSchema();
        this.attributePosition = attributePosition;
        this.topN = topN;
    }

    /**
     * Tuples read in the current segment and in all earlier segments; these are the row totals of
     * the fourfold table.
     */
    private int acTupleCount = 0;
    private int toTupleCount = 0;
    /**
     * Last tuple read, kept so EOF can stamp the final segment's events.
     */
    private Tuple ltuple;

    @Override
    protected void processTuple(int input, Tuple tuple) {
        // Only the first segment id is used, so the metadata must carry at least one.
        long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
                if (currentSegmentId != lastSegmentId) {
            // An empty history means the ended segment is the first, which only seeds the history
            // and is not scored. Events of a scored segment carry the first tuple of the next
            // segment.
            if (toTermCounts.size() > 0) {
                // run
                try {
                    ArrayList<String> topics = runLLH();
                    pushEvents(topics, tuple);
                } catch (Exception e) {
                    // A scoring failure is printed and the merge below still runs, so the
                    // segment's counts still reach the history.
                    e.printStackTrace();
                }
            }
            // move all to "to"
            if (lastSegmentId != -1L) {
                // Counts are added per term, e.g. a history count of 3 plus a current count of 2
                // gives 5; afterwards the co-occurrence map and the current counters restart for
                // the new segment.
                for (Map.Entry<String, Integer> e : acTermCounts.entrySet()) {
                    if (toTermCounts.containsKey(e.getKey())) {
                        int value = toTermCounts.get(e.getKey()) + e
                                .getValue();
                        toTermCounts.put(e.getKey(), value);
                    } else {
                        toTermCounts.put(e.getKey(), e.getValue());
                    }
                }
                acTermCounts.clear();
                coocTerms.clear();
                toTupleCount = toTupleCount + acTupleCount;
                acTupleCount = 0;
            }
            lastSegmentId = currentSegmentId;
        }
        // The attribute must hold an ArrayList of strings, else the cast throws.
        ArrayList<String> items = (ArrayList<String>) tuple
                .getAttributeValue(attributePosition);
        for (String key : items) {
            addCoocs(items, key);
            if (acTermCounts.containsKey(key)) {
                int value = acTermCounts.get(key) + 1;
                acTermCounts.put(key, value);
            } else {
                acTermCounts.put(key, 1);
            }
        }
        acTupleCount++;
        ltuple = tuple;
    }

    /**
     * Adds one to the pair count of term with every other entry of content; entries equal to term,
     * including repeats of it, are skipped, and the map for term is created on first use.
     */
    private void addCoocs(List<String> content, String term) {
        HashMap<String, Integer> strcoocs = coocTerms.get(term);
        if (strcoocs == null) {
            strcoocs = new HashMap<String, Integer>();
        }
        for (String s : content) {
            if (!s.equals(term)) {
                if (strcoocs.containsKey(s)) {
                    int tmp = strcoocs.get(s) + 1;
                    strcoocs.put(s, tmp);
                } else {
                    strcoocs.put(s, 1);
                }
            }
        }
        coocTerms.put(term, strcoocs);
    }

    /**
     * Per term, how often each other term shared a tuple with it in the current segment; reset on
     * every segment change.
     */
    private HashMap<String, HashMap<String, Integer>> coocTerms = new HashMap<String, HashMap<String, Integer>>();

    @Override
    protected void processForwardControl(int input, Control message) {

        // The last segment is scored here, as a segment change would score it. Its events carry
        // the progressing value and metadata of its last tuple.
        if (Control.Type.EOF.equals(message.getType()) && toTermCounts.size() > 0) {
            pushEvents(runLLH(), ltuple);
        }
        pushControl(Stream.Flow.FORWARD, message);
    }

    /**
     * Pushes one tuple per topic, with the progressing value and metadata of the given tuple.
     */
    private void pushEvents(List<String> topics, Tuple tuple) {
        for (String topic : topics) {
            // output
            List<Object> tupleValues = new ArrayList<Object>();
            tupleValues.add(tuple.getProgressingValue());
            tupleValues.add(topic);
            pushTuple(new Tuple(this.getOutputSchema(), tupleValues,
                    tuple.getElementMetadata()));
        }
    }

    private ArrayList<String> runLLH() {
        ArrayList<String> events = new ArrayList<String>();
        // wc any term
        HashMap<String, Double> fftr = new HashMap<String, Double>();
        // Each term of the ended segment gets a 2x2 table: a is its count now, b is acTupleCount
        // minus a, c is its history count, d is toTupleCount minus c.
        for (Map.Entry<String, Integer> e : acTermCounts.entrySet()) {
            String key = e.getKey();
            int value = e.getValue();

            double pr;
            // A term absent from the history gets a pseudo-count of acTupleCount / 250, e.g. 500
            // tuples give c = 2.0, so a new term is not compared against zero.
            if (this.toTermCounts.containsKey(key)) {
                pr = this.toTermCounts.get(key);
            } else {
                // for new terms
                pr = acTupleCount / 250.0;
            }

            double res = fourfoldTest(value, acTupleCount - value, pr,
                                       toTupleCount - pr);
            fftr.put(key, res);
        }
        // Only the topN highest scores survive, in descending order; equal scores come out in
        // whatever order the queue yields them.
        Map.Entry[] results = sortHashMap(fftr, topN);
        for (Map.Entry<String, Double> e : results) {
            StringBuilder sb = new StringBuilder();
            sb.append(e.getKey());
            events.add(sb.toString());
        }

        return events;
    }

    @Override
    public Schema getOutputSchema() {
        return outputSchema;
    }

    /**
     * Output rows hold the input's progressing attribute followed by a String attribute named
     * event, and keep the same progressing attribute.
     */
    private Schema initSchema() {
        List<Attribute> attributes = new ArrayList<Attribute>();
        Schema schema = this.getInputSchemas().get(0);
        attributes.add(schema.getAttribute(schema.getProgressingAttribute()));
        attributes.add(new Attribute("event", String.class));
        return new Schema(schema.getProgressingAttribute(),
                attributes.toArray(new Attribute[0]));
    }

    /**
     * Returns a signed log-likelihood score for the table; for a = 10, b = 90, c = 5, d = 995 it
     * gives about 30.7, positive because 10/90 exceeds 5/995.
     */
    private double fourfoldTest(double a, double b, double c, double d) {
        // A term absent from the segment scores 0.
        if (a == 0) {
            return 0;
        }
        // Zero cells become 0.001 so that no logarithm below sees zero and no ratio divides by
        // zero, including the direction test at the end.
        if (b == 0) {
            b = 0.001;
        }
        if (c == 0) {
            c = 0.001;
        }
        if (d == 0) {
            d = 0.001;
        }

        double n = a + b + c + d;
        double n11 = a / (a + b);
        double n12 = b / (a + b);
        double n21 = c / (c + d);
        double n22 = d / (c + d);

        double m11 = (a + c) / n;
        double m12 = (b + d) / n;
        double m21 = (a + c) / n;
        double m22 = (b + d) / n;

        double v11 = a * Math.log(n11 / m11);
        double v12 = b * Math.log(n12 / m12);
        double v21 = c * Math.log(n21 / m21);
        double v22 = d * Math.log(n22 / m22);

        double minusTwoLogLambda = 2.0 * (v11 + v12 + v21 + v22);

        // as I use negative values I need a direction
        if (a/b < c/d) {
            return -minusTwoLogLambda;
        } else {
            return minusTwoLogLambda;
        }
    }

    /**
     * Keeps the n largest values by pushing each entry into a min-heap and dropping the head once
     * the heap holds n + 1; e.g. with n = 2 and values 5, 1, 7 the 1 is dropped, and the result is
     * 7 then 5.
     */
    @SuppressWarnings("hiding")
    private <T extends Comparable<T>> Map.Entry<String, T>[] sortHashMap(
            HashMap<String, T> input, int n) {
        Comparator<Map.Entry<String, T>> comparator = new Comparator<Map.Entry<String, T>>() {
            // ascending by value, so the queue head is the smallest kept entry
            public int compare(Map.Entry<String, T> o1,
                               Map.Entry<String, T> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        };
        PriorityQueue<Map.Entry<String, T>> hits = new PriorityQueue<Map.Entry<String, T>>(n + 1, comparator);
        for (Map.Entry<String, T> e : input.entrySet()) {
            hits.add(e); // added automatically into the correct spot.
            if (hits.size() > n) {
                hits.remove();
            }
        }
        // the n largest entries, in descending order
        Map.Entry[] result = new Map.Entry[hits.size()];
        // Removal yields the smallest value first, so the array is filled back to front.
        for (int i = result.length; --i >= 0; ) {
            result[i] = hits.remove();
        }
        return result;
    }

}
