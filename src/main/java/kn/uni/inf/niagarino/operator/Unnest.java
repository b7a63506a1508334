package kn.uni.inf.niagarino.operator;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Turns one tuple into one tuple per value of a list attribute, appending a String attribute that
 * holds that value. With a splitter, the list comes from splitting the attribute's text by that
 * regex. With an empty splitter, the attribute itself must be an ArrayList of strings. Each output
 * replaces the list attribute with the remaining values, so the other values stay beside the
 * extracted one.
 */
public class Unnest extends AbstractOperator {

    private final int attributePosition;
    private final Schema outputSchema;
    private final String attributeName;
    private String splitter;

    public Unnest(Schema inputSchema, int attributePosition, String attributeName) {
        // An empty splitter selects list mode.
        this(Unnest.class.getSimpleName(), inputSchema, attributePosition,attributeName, "");
    }

    public Unnest(String operatorId, Schema inputSchema, int attributePosition, String attributeName, String splitter) {
        super(operatorId, Arrays.asList(inputSchema), 1, 1);
        this.attributePosition = attributePosition;
        this.attributeName = attributeName;
        // initSchema reads only the input schema and the attribute name, so splitter can be
        // assigned after it.
        outputSchema = initSchema();
        this.splitter = splitter;
    }

    @Override
    public Schema getOutputSchema() {
        return outputSchema;
    }

    private Schema initSchema() {
        List<Attribute> attributes = new ArrayList();
        Schema schema = getInputSchemas().get(0);
        attributes.addAll(schema.getAttributes());
        attributes.add(new Attribute(attributeName, String.class));

        return new Schema(schema.getProgressingAttribute(), attributes.toArray(new Attribute[0]));
    }

    @Override
    protected void processTuple(int input, Tuple tuple) {
        ArrayList<String> values = new ArrayList();

        if (!splitter.isEmpty()) {
            // String.split treats splitter as a regex and drops trailing empty pieces; leading
            // empty pieces survive but are skipped below.
            String[] tmpl = String.valueOf(tuple.getAttributeValue(attributePosition)).split(splitter);
            Collections.addAll(values, tmpl);
        } else values = (ArrayList<String>) tuple.getAttributeValue(attributePosition);

        for (int i = 0; i < values.size(); i++) {
            String v = values.get(i);
            // Empty pieces produce no tuple, so if every piece is empty nothing is pushed for this
            // input.
            if (v.isEmpty()) {
                continue;
            }

            List<Object> tupleValues = new ArrayList(tuple.getValues());
            tupleValues.add("");

            // tmp.remove drops only the first equal value. Splitting "a b" gives ([b], "a") and
            // ([a], "b"), while "a a" gives ([a], "a") twice.
            ArrayList<String> tmp = new ArrayList(values);
            tmp.remove(v);
            tupleValues.set(attributePosition, tmp);
            tupleValues.set(tupleValues.size() - 1, v);
            // Position decides the constructor: only index 0 uses the two-argument form. If index
            // 0 is an empty piece, no output uses that form.
            Tuple pusher = (i == 0) ? new Tuple(getOutputSchema(), tupleValues) : new Tuple(getOutputSchema(), tupleValues, false);
            // Each output gets its own metadata copy from clone rather than sharing the input's
            // object.
            pusher.setElementMetadata(tuple.getElementMetadata().clone());
            pushTuple(pusher);
        }
        // An empty list still yields one tuple, with the original attribute value and an empty
        // string appended.
        if (values.size() == 0) {
            List<Object> tupleValues = new ArrayList(tuple.getValues());
            tupleValues.add("");
            Tuple pusher = new Tuple(getOutputSchema(), tupleValues);
            pusher.setElementMetadata(tuple.getElementMetadata().clone());
            pushTuple(pusher);
        }
    }
}
