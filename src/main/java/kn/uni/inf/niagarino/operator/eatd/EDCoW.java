/*
 * Buffers the tuples of each segment and runs event detection over the buffer when a tuple with a
 * new segment id arrives or EOF is seen. Detection builds term intervals and turns frequent terms
 * into wavelet signals. It keeps the signals whose autocorrelation clears a threshold, links them
 * by cross-correlation and partitions the result into events. Each final event becomes one output
 * tuple holding a progressing value and the event's words joined by commas.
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

import kn.uni.inf.niagarino.operator.eatd.edcow.Correlation;
import kn.uni.inf.niagarino.operator.eatd.edcow.IntervalCreation;
import kn.uni.inf.niagarino.operator.eatd.edcow.Partitioning;
import kn.uni.inf.niagarino.operator.eatd.edcow.Signal;
import kn.uni.inf.niagarino.operator.eatd.edcow.SignalCreation;

import org.apache.commons.lang3.StringUtils;

public class EDCoW extends AbstractOperator {

	private Long lastSegmentId = -1L;
	
	/**
	 * Tuples of the current segment; a new list replaces it at each segment change.
	 */
	private ArrayList<Tuple> tuples;
	private final Schema outputSchema;
	private final int attributePosition;
	private final int distanceTimePoints;
	private final int delta;
	private int gamma;
	private double epsilon; 
	private final int maxWordsPerEvent = 5;
	
	private final boolean debug = true;
	
	public EDCoW(String operatorId, Schema inputSchema, int attributePosition, int distanceTimePoints, int delta, int gamma, double epsilon) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		
		this.outputSchema = initSchema();
		
		this.attributePosition = attributePosition;
		
		this.tuples = new ArrayList<>();
		
		this.distanceTimePoints = distanceTimePoints;
		this.delta = delta;
		this.gamma = gamma;
		this.epsilon = epsilon;
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
		if (currentSegmentId != lastSegmentId) {

			// Detection is skipped for the very first tuple, when nothing is buffered. The new
			// segment's first tuple supplies the progressing value and metadata for the events of
			// the previous segment.
			if (tuples.size() > 0) {
				try{
				ArrayList<String> topics = this.runEDCOW();
				pushEvents(topics, tuple);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			tuples = new ArrayList<>();
			
			lastSegmentId = currentSegmentId;
		}

		tuples.add(tuple);
	}
	
	@Override
	protected void processForwardControl(int input, Control message) {
		if(Control.Type.EOF.equals(message.getType()) && tuples.size() > 0){
			// At EOF detection runs on the last buffer. Its events carry the progressing value and
			// metadata of the last buffered tuple and go out before the control message.
			pushEvents(this.runEDCOW(), tuples.get(tuples.size() - 1));
		}
		pushControl(Stream.Flow.FORWARD, message);
	}

	/**
	 * Pushes one tuple per topic, with the progressing value and metadata of the given tuple.
	 */
	private void pushEvents(List<String> topics, Tuple tuple) {
		for (String topic : topics) {
			List<Object> tupleValues = new ArrayList<>();
			tupleValues.add(tuple.getProgressingValue());
			tupleValues.add(topic);
			
			pushTuple(new Tuple(getOutputSchema(), tupleValues, tuple.getElementMetadata()));
		}
	}

	/**
	 * Works on the current buffer, so it must run before tuples is replaced.
	 */
	private ArrayList<String> runEDCOW() {
		ArrayList<String> events = new ArrayList<>();
		IntervalCreation intervals = new IntervalCreation(tuples, this.distanceTimePoints, this.attributePosition, false, true);
		System.out.println("Interval SIZE: " + intervals.getIntervalList().size());
		// Signals need at least two intervals; with fewer, no events are returned.
		if(intervals.getIntervalList().size() > 1) {
			SignalCreation signals = new SignalCreation(SignalCreation.SignalType.WithApproximationCoefficients, SignalCreation.Wavelets.Haar1, this.delta, intervals);
			List<Signal> signalList = new ArrayList<>();
			for(final String term : intervals.getTermList()) {
				// Integer division sets the minimum. Example: 12,000 buffered tuples give 2, so a
				// term needs a count of 3 or more. Below 5000 tuples the threshold is 0, so any
				// count of 1 passes.
				if(intervals.getTupleCountForTerm(term) > tuples.size() / 5000) {
					Signal w = new Signal(term, signals.computeSignal(term));
					w.computeAutoCorrelation();
					if(w.getAutoCorrelation() > 0)
						signalList.add(w);
				}
			}
			double[] autoCorrelationValuesArray = new double[signalList.size()];
			for (int i = 0; i < autoCorrelationValuesArray.length; i++) {
				autoCorrelationValuesArray[i] = (signalList.get(i).getAutoCorrelation());
		    }
			// theta1 is derived with gamma from the positive autocorrelations, and only signals at
			// or above it continue.
			double theta1 = Correlation.getTheta(autoCorrelationValuesArray, this.gamma);
	
			List<Signal> signalListFiltered = new ArrayList<>();
			
			System.out.println("SignalList SIZE: " + signalList.size());
			for(Signal w : signalList) {
				if(w.getAutoCorrelation() >= theta1) {
					signalListFiltered.add(w);
				}
			}
			System.out.println("SignalListFiltered SIZE: " + signalListFiltered.size());
			if(signalListFiltered.size() > 0) {
				for(Signal w : signalListFiltered) w.computeCrossCorrelation(signalListFiltered);
				double[][] m = new double[signalListFiltered.size()][signalListFiltered.size()];
				for(int i = 0; i < signalListFiltered.size(); i++) {
					m[i] = signalListFiltered.get(i).getCrossCorrelation();
					signalListFiltered.get(i).clean();
				}
				// theta2 is taken over the whole cross-correlation matrix with the same gamma.
				double theta2 = Correlation.getTheta(Correlation.matrixToVector(m), this.gamma);
	
				// Only edges between distinct signals whose correlation exceeds theta2 remain; m
				// is square, so m[0].length is its size.
				for(int i = 0; i < m[0].length; i++) {
					for(int j = 0; j < m[0].length; j++) {
						if(i == j)
							m[i][j] = 0;
						else if(m[i][j] <= theta2)
							m[i][j] = 0;
					}
				}
	
				Partitioning partitioning = new Partitioning(signalListFiltered, m, epsilon, this.maxWordsPerEvent);
				System.out.println("EVENTS: " + partitioning.getEvents().size());
				for (final Partitioning.Event event : partitioning.getEvents()) {
					if (event.isFinalEvent()) {
						final List<String> words = event.getWords();
						events.add(StringUtils.join(words, ','));
					}
				}
			} else return events;
		} else {
			return events;
		}
		return events;
	}

	@Override
	public Schema getOutputSchema() {
		return this.outputSchema;
	}

	private Schema initSchema() {
		List<Attribute> attributes = new ArrayList<>();

		Schema schema = getInputSchemas().get(0);

		attributes.add(schema.getAttribute(schema.getProgressingAttribute()));
		attributes.add(new Attribute("event", String.class));

		return new Schema(schema.getProgressingAttribute(), attributes.toArray(new Attribute[0]));
	}
}
