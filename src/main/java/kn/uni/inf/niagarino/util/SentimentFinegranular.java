/*
 * Operator that scores the text of one attribute with SentiStrength and appends a one-hot encoding
 * of the score. Nine Integer attributes named "-4" to "4" follow the input attributes; the column
 * equal to the score holds 1 and the rest hold 0. initSchema builds these columns in the same
 * ascending order in which processTuple fills the values, so the two loops must stay in step. The
 * progressing attribute is carried over from the input schema.
 */
package kn.uni.inf.niagarino.util;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.ac.wlv.sentistrength.SentiStrength;

public class SentimentFinegranular extends AbstractOperator{
	
	private final Schema outputSchema;
	private final int attributePosition; // From 0 to SCHEMA.number (in input Schema), fine granular sentiment (-4 to 4)
	private final SentiStrength sentiStrength;
	
	public SentimentFinegranular(String operatorId,Schema inputSchema, int attributePosition) {
		super(operatorId, Arrays.asList(inputSchema), 1, 1);
		outputSchema = initSchema();
		this.attributePosition = attributePosition;
		sentiStrength = new SentiStrength(new String[]{"sentidata", "src/main/resources/eatd/sentStrength/", "text", "scale", "UTF8"});
	}

	@Override
	protected void processTuple(final int input, final Tuple tuple) {
		String[] vals;
		// Tuples whose attribute 27 reads TOTAL skip scoring and get score 0, so their "0" column
		// is 1.
		if(String.valueOf(tuple.getAttributeValue(27)).equals("TOTAL")){ // means this is for visualization ONLY
			vals = new String[]{"0","0","0"};
		}else{
			String res = sentiStrength.computeSentimentScores(String.valueOf(tuple.getAttributeValue(attributePosition)));
			vals = res.split(" ");
		}
		// The third space-separated field of the result is used as the score; for example, score
		// -2 gives 0,0,1,0,0,0,0,0,0.
		int svalue = Integer.valueOf(vals[2]);
		final ElementMetadata metadata = tuple.getElementMetadata();


		final List<Object> values = new ArrayList<Object>();

		values.addAll(tuple.getValues());
		// one-hot encoding of the sentiment value over the range -4 to 4
		for (int i=-4; i<=4;i++){
			if (i == svalue){
				values.add(1);
			}else{
				values.add(0);
			}

		}

		pushTuple(new Tuple(getOutputSchema(), values, metadata));
	}

	@Override
	public Schema getOutputSchema() {
		return outputSchema;
	}

	private Schema initSchema() {

		final List<Attribute> attributes = new ArrayList<Attribute>();

		final Schema schema = (getInputSchemas().get(0));
		attributes.addAll(schema.getAttributes());

		for (int i=-4; i<=4;i++){
			attributes.add(new Attribute(String.valueOf(i), Integer.class)); 
		}

		return new Schema(schema.getProgressingAttribute(), attributes.toArray(new Attribute[0]));
	}

}
