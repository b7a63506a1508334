/*
 * Emits, for each segment of a stream of term lists, a fixed number of terms drawn at random from
 * the distinct terms seen in that segment. processTuple collects the distinct terms in first-seen
 * order and, when the first segment id changes, calls runRE for the ended segment before starting
 * fresh collections; EOF triggers runRE for the final segment. Each emitted tuple carries the
 * progressing value and metadata of the last tuple read, which at that moment still belongs to the
 * segment being emitted.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;

public class RandomEvents extends AbstractOperator {

    /**
     * Draws per segment; zero or less emits nothing.
     */
    private final int number;

    /**
     * seen gives fast membership checks so that terms holds each distinct term once.
     */
    private HashSet<String> seen = new HashSet<String>();
    private ArrayList<String> terms = new ArrayList<String>();
	/**
	 * Segment id of the previous tuple; -1 marks that no tuple has been read yet.
	 */
	private Long lastSegmentId = -1L;
	private final Schema outputSchema;
    private final int attributePosition;
    private HashMap<String, HashMap<String, Integer>> coocTerms = new HashMap<String, HashMap<String, Integer>>();
    /**
     * Last tuple read; runRE stamps its output with this tuple.
     */
    private Tuple ltuple;

    public RandomEvents(String operatorId, Schema inputSchema, int attributePosition, int number) {
        super(operatorId, Arrays.asList(inputSchema), 1, 1);
        this.outputSchema = initSchema();
        this.attributePosition = attributePosition;
        this.number = number;
    }

    @Override
    protected void processTuple(int input, Tuple tuple) {
        long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
                if (currentSegmentId != lastSegmentId) {
            // The first tuple of the stream ends no segment, so there is nothing to emit.
            if (lastSegmentId != -1L) {
                // output
                runRE();
                // Fresh collections, so the next segment draws only from its own terms.
                terms = new ArrayList<String>();
                seen = new HashSet<String>();
                this.coocTerms = new HashMap<String, HashMap<String, Integer>>();
            }
            lastSegmentId = currentSegmentId;
        }
        // The attribute must hold an ArrayList of strings, else the cast throws.
        ArrayList<String> items = (ArrayList<String>) tuple
                .getAttributeValue(attributePosition);
        for (String key : items) {
            addCoocs(items, key);
            // Keeping terms free of duplicates gives every distinct term the same chance per draw,
            // however often it occurs.
            if (!seen.contains(key)) {
                terms.add(key);
                seen.add(key);
            }
        }
        ltuple = tuple;
    }


    @Override
    protected void processForwardControl(int input, Control message) {

        // At EOF the final segment is emitted; with no tuple read, terms is empty and runRE
        // returns at once.
        if (Control.Type.EOF.equals(message.getType())) {
            runRE();
        }
        pushControl(Stream.Flow.FORWARD, message);
    }

    /**
     * Unseeded, so the draws differ between runs.
     */
    private final Random random = new Random();

    private void runRE() {
        // nothing to pick from
        if (terms.isEmpty()) {
            return;
        }
        // Draws are independent and with replacement: with terms [a, b, c] and number 2, each draw
        // picks an index from 0 to 2 uniformly, so one term can be emitted twice.
        for (int i = 0; i < this.number; i++) {
            StringBuilder sb = new StringBuilder();
            int next = random.nextInt(terms.size());
            String t = terms.get(next);
            sb.append(t);

            // output
            List<Object> tupleValues = new ArrayList<Object>();
            tupleValues.add(this.ltuple.getProgressingValue());
            tupleValues.add(sb.toString());
            pushTuple(new Tuple(this.getOutputSchema(), tupleValues, ltuple.getElementMetadata()));
        }

    }

    @Override
    public Schema getOutputSchema() {
        return outputSchema;
    }

    /**
     * Output rows hold the input's progressing attribute followed by a String attribute named
     * event.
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
     * Counts how often term shares a tuple with each other entry of content; repeats of term
     * itself are skipped, and the map for term is created on first use.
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
        for (int i = result.length; --i >= 0; ) {
            result[i] = hits.remove();
        }
        return result;
    }

}
