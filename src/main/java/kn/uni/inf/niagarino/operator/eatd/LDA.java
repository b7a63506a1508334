/*
 * Groups each segment's documents and fits a MALLET LDA topic model over them, emitting one
 * comma-separated topic string per topic. processTuple turns each tuple's term list into a single
 * space-joined document. When the segment id changes, the previous segment's documents are
 * modeled, provided there are enough of them. The public runLDA feeds a given tuple set through
 * the same path and returns the topics without pushing them. It can also prefix them with an event
 * term.
 */
package kn.uni.inf.niagarino.operator.eatd;

import cc.mallet.pipe.CharSequence2TokenSequence;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.TokenSequence2FeatureSequence;
import cc.mallet.pipe.iterator.ArrayIterator;
import cc.mallet.topics.ParallelTopicModel;
import cc.mallet.types.InstanceList;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Stream;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class LDA extends AbstractOperator {

	private final int attributePosition;
	private final int numIterations;
	private final int numTopics;
	private final int numTermsPerTopic;
	private final int numOfSegments;
	private final Schema outputSchema;
	
	/**
	 * Documents of the current segment, one string per tuple. The list is replaced, not cleared,
	 * once a segment is finished.
	 */
	private ArrayList<String> contents;
	private Long lastSegmentId = -1l;
	private Tuple lastTuple;
	
	public LDA(String operatorId, Schema inputSchema, int attributePosition, int numIterations, int numTopics, int numTermsPerTopic) {
		this(operatorId, inputSchema, attributePosition, numIterations, numTopics, numTermsPerTopic, 0);
	}
	
	public LDA(String operatorId, Schema inputSchema, int attributePosition, int numIterations, int numTopics, int numTermsPerTopic, int numOfSegments) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		this.attributePosition = attributePosition;
		outputSchema=initSchema();
		this.numIterations = numIterations;
		this.numTopics = numTopics;
		this.numTermsPerTopic = numTermsPerTopic;
		this.contents = new ArrayList<String>();
		this.numOfSegments = numOfSegments;
		// The logger is reached through the class, so this silences model logging for every
		// instance, not just this operator.
		ParallelTopicModel.logger.setLevel(Level.OFF);
	}
	
	@Override
	public Schema getOutputSchema() {
		return outputSchema;
	}

	private Schema initSchema() {
		List<Attribute> attributes = new ArrayList<Attribute>();
		Schema schema = this.getInputSchemas().get(0);
        attributes.add(schema.getAttribute(schema.getProgressingAttribute()));		
		attributes.add(new Attribute("topic", String.class));
		return new Schema(schema.getProgressingAttribute(), attributes.toArray(new Attribute[0]));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void processTuple(int input, Tuple tuple) {
		long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
		if(currentSegmentId!=lastSegmentId) {
			// Segments with 1000 or fewer documents are discarded without a model. Control
			// messages are only forwarded, so the last segment is not modeled here. Topics carry
			// the progressing value and metadata of the segment's last tuple.
			if (contents.size()>1000) {
				runLDA(true, null);
			}
			contents = new ArrayList<String>();
			lastSegmentId = currentSegmentId;
		}
		lastTuple = tuple;
		ArrayList<String> items = (ArrayList<String>) tuple.getAttributeValue(attributePosition);
		StringBuilder out = new StringBuilder();
		// Every term is followed by a space, so ["a", "b"] becomes "a b ". The result is empty
		// only when the tuple's list is empty, and such documents are skipped.
		for (String s : items) {
			out.append(s+" ");
		}
		String content = out.toString();
		if (!content.isEmpty()) {
			contents.add(content);
		}
	}
	
	@Override
	protected void processForwardControl(int input, Control message) {
		pushControl(Stream.Flow.FORWARD, message);
    }
	
	private InstanceList createInstanceList() throws IOException {
		ArrayList<Pipe> pipes = new ArrayList<Pipe>();
		// Each document is tokenized into words, and the words are then mapped to feature ids,
		// which is the form ParallelTopicModel trains on.
		pipes.add(new CharSequence2TokenSequence());
		pipes.add(new TokenSequence2FeatureSequence());
		InstanceList instanceList = new InstanceList(new SerialPipes(pipes));
		instanceList.addThruPipe(new ArrayIterator(contents));
		return instanceList;
	}
	
	private ParallelTopicModel createLDAModel() throws IOException {
		InstanceList instanceList = createInstanceList();
		ParallelTopicModel model = new ParallelTopicModel(numTopics);
		model.addInstances(instanceList);
		model.setNumIterations(numIterations);
		// Training runs the configured number of sampling iterations over all of the segment's
		// documents. This happens synchronously inside tuple processing.
		model.estimate();		
		return model;
	}
	
	public ArrayList<Tuple> runLDA(Set<Tuple> tuples, String event) {
		for (Tuple tuple: tuples) {
			// These tuples go through the normal path, so documents pile up in contents. A segment
			// change among them can also trigger a pushed model run of its own.
			this.processTuple(0, tuple);
		}
		return runLDA(false, event);
	}
	
	private ArrayList<Tuple> runLDA(boolean push, String event) {
		ArrayList<Tuple> topicTuples = new ArrayList<Tuple>();
		try {
			ParallelTopicModel model = createLDAModel();
			// One row per topic, each holding up to numTermsPerTopic top words.
			Object[][] words = model.getTopWords(numTermsPerTopic);
			for (int i = 0; i < words.length; i++) {
				StringBuilder sb = new StringBuilder();
				if (event != null) {
					sb.append(event+", ");
				}
				for (int j = 0; j < words[i].length; j++) {
					String keyword = (String)words[i][j];
					// The event is written once as the prefix, so it is left out wherever it
					// appears among the topic's own words.
					if (event == null || !event.equals(keyword)) {
						sb.append(keyword+", ");
					}
				}
				String topicString = sb.toString();
				if (topicString.length() > 0) {
					List<Object> tupleValues = new ArrayList<Object>();
					tupleValues.add(lastTuple.getProgressingValue());
					// Drops the trailing ", ". For example, event "x" with words [x, y] builds "x,
					// y, ", and this emits "x, y".
					tupleValues.add(topicString.substring(0, topicString.length() - 2));
					Tuple pusher = new Tuple(getOutputSchema(), tupleValues, lastTuple.getElementMetadata());
					topicTuples.add(pusher);
					if (push) {
						pushTuple(pusher);
					}
				}	
			}
			return topicTuples;
		} catch (Exception e) {e.printStackTrace();}
		return topicTuples;
	}
}
