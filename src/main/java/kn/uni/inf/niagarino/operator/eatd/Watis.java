/*
 * Buffers every tuple of a stream segment and, once the segment ends or the stream reaches EOF,
 * runs a term-signal detection over the buffer and emits one event tuple per term whose signal
 * yields a result. runWATIS hands the buffered tuples to IntervalCreation, then, if more than one
 * interval came out, builds a SignalCreation from those intervals and calls computeSignal for each
 * term that is frequent enough. Each event carries the progressing value and metadata of a tuple
 * returned for that term by getTuplesForTerm.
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
import java.util.List;
import java.util.Set;

import kn.uni.inf.niagarino.operator.eatd.edcow.IntervalCreation;
import kn.uni.inf.niagarino.operator.eatd.watis.SignalCreation;

public class Watis extends AbstractOperator {

    private final int attributePosition;
    /**
     * Settings handed unchanged to IntervalCreation and SignalCreation.
     */
    private int distanceTimePoints;
    private int windowSize;
    private int kziterations;
    private Long lastSegmentId = -1L;
	private final Schema outputSchema;
    /**
     * Tuples of the current segment, in arrival order.
     */
    private ArrayList<Tuple> tuples;

    public Watis(String operatorId, Schema inputSchema, int attributePosition,
                 int distanceTimePoints, int windowSize, int kziterations) {
        super(operatorId, Arrays.asList(inputSchema), 1, 1);
        this.outputSchema = initSchema();
        this.attributePosition = attributePosition;
        this.distanceTimePoints = distanceTimePoints;
        this.windowSize = windowSize;
        this.kziterations = kziterations;
        this.tuples = new ArrayList<Tuple>();
    }

    @Override
    protected void processTuple(int input, Tuple tuple) {
        long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
        // A change of the first segment id ends the buffered segment; a failure while processing
        // it is printed, and the new segment still starts.
        if (currentSegmentId != lastSegmentId) {
            if (tuples.size() > 0) {
                try {
                    runWATIS();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A fresh list, so the new segment's buffer starts empty.
            tuples =  new ArrayList<Tuple>();
            lastSegmentId = currentSegmentId;
        }
        tuples.add(tuple);
    }

    @Override
    protected void processForwardControl(int input, Control message) {

        if (Control.Type.EOF.equals(message.getType())) {
            // At EOF the final segment is processed, even when no tuple has been buffered.
            runWATIS();
        }
        pushControl(Stream.Flow.FORWARD, message);
    }

    private void runWATIS() {
        IntervalCreation intervals = new IntervalCreation(this.tuples,
                this.distanceTimePoints, this.attributePosition, true, false);

        int nrevents = 0;
        int in = 0;

        // taking care of possible empty signals
        if (intervals.getIntervalList().size() > 1) {
            SignalCreation signals = new SignalCreation(intervals, this.windowSize,
                    this.kziterations);
            for (String term : intervals.getTermList()) {
                // The threshold uses integer division: below 5000 buffered tuples it is 0, so any
                // term with at least one tuple passes; with 12000 tuples a term needs more than 2.
                if (intervals.getTupleCountForTerm(term) > this.tuples.size()
                        / 5000) {
                    in++;
                    int[] result = signals.computeSignal(term);
                    // An empty array from computeSignal means no event for the term.
                    if (result.length > 0) {
                        Set<Tuple> tuples = intervals.getTuplesForTerm(term);
                        // The stamp comes from the first element of the set's array, so which
                        // tuple that is depends on the set's iteration order; this local set hides
                        // the tuples field.
                        Tuple fint = (Tuple) tuples.toArray()[0];

                        List<Object> tupleValues = new ArrayList<Object>();
                        tupleValues.add(fint.getProgressingValue());
                        tupleValues.add(term);
                        pushTuple(new Tuple(this.getOutputSchema(), tupleValues,
                                fint.getElementMetadata()));
                    }
                }
            }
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

}
