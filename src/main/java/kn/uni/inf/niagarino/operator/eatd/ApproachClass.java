/*
 * Turns each closed segment into event tuples of (progressing value, event). When a tuple with a
 * new segment id arrives, runSFSD is called for the segment just ended. Each string it returns is
 * pushed with the progressing value and metadata of the arriving tuple. The first segment change
 * only records the id. At EOF runSFSD runs once more, its result is not pushed, and the control
 * message is forwarded.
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

public class ApproachClass extends AbstractOperator {

	private Long lastSegmentId = -1L;

	private final Schema outputSchema;
	private final int attributePosition;

	public ApproachClass(String operatorId, Schema inputSchema, int attributePosition) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);

		// initSchema reads only the input schema, so it can run before attributePosition is set.
		this.outputSchema = initSchema();

		this.attributePosition = attributePosition;
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		long currentSegmentId = tuple.getElementMetadata().getSegmentIds().get(0);
		if (currentSegmentId != lastSegmentId) {
			if (lastSegmentId != -1L) {
				// An exception from detection is printed and dropped, and lastSegmentId still
				// advances.
				try {
					ArrayList<String> topics = this.runSFSD();
					for (String topic : topics) {
						List<Object> tupleValues = new ArrayList<>();
						tupleValues.add(tuple.getProgressingValue());
						tupleValues.add(topic);

						pushTuple(new Tuple(getOutputSchema(), tupleValues, tuple.getElementMetadata()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			lastSegmentId = currentSegmentId;
		}
		@SuppressWarnings("unchecked")
		ArrayList<String> items = (ArrayList<String>) tuple.getAttributeValue(this.attributePosition);
	}

	@Override
	protected void processForwardControl(int input, Control message) {
		if (Control.Type.EOF.equals(message.getType())) {
			this.runSFSD();
		}
		pushControl(Stream.Flow.FORWARD, message);
	}

	private ArrayList<String> runSFSD() {
		ArrayList<String> events = new ArrayList<String>();

		return events;
	}

	@Override
	public Schema getOutputSchema() {
		return this.outputSchema;
	}

	private Schema initSchema() {
		List<Attribute> attributes = new ArrayList<>();
		Schema schema = getInputSchemas().get(0);

		// The output keeps the input's progressing attribute and appends a String attribute named
		// "event".
		attributes.add(schema.getAttribute(schema.getProgressingAttribute()));
		attributes.add(new Attribute("event", String.class));
		return new Schema(schema.getProgressingAttribute(), attributes.toArray(new Attribute[0]));
	}
}
