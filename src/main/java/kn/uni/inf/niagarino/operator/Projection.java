package kn.uni.inf.niagarino.operator;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds tuples that hold only the chosen attributes, in the order of the index array, and carries
 * each input tuple's element metadata over. The output schema is computed once at construction
 * from the input schema's attributes at those indexes.
 */
public class Projection extends AbstractOperator {

    private final int[] attributes;
    private final Schema outputSchema;
    /**
     * Indexes the output attributes, not the input ones; the two-argument constructor uses 0, the
     * first chosen attribute.
     */
    private final int progressingAttribute;

    public Projection(Schema inputSchema, int[] attributes) {
        this(inputSchema, attributes, 0);
    }

    public Projection(Schema inputSchema, int[] attributes, int progressingAttribute) {
        super(Projection.class.getSimpleName(), Arrays.asList(inputSchema), 1, 1);
        this.attributes = attributes;
        this.progressingAttribute = progressingAttribute;
        outputSchema = initSchema();
    }

    @Override
    protected void processTuple(int input, Tuple tuple) {
        List<Object> tupleValues = new ArrayList();
        for (int attribute : attributes) {
            tupleValues.add(tuple.getAttributeValue(attribute));
        }
        pushTuple(new Tuple(getOutputSchema(), tupleValues, tuple.getElementMetadata()));
    }

    /**
     * Indexes {2,0} over (id, bookid, content) give (content, id). A repeated index includes that
     * attribute twice.
     */
    private Schema initSchema() {
        List<Attribute> newattributes = new ArrayList();
        Schema schema = getInputSchemas().get(0);
        for (int attribute : attributes) {
            newattributes.add(schema.getAttribute(attribute));
        }
        return new Schema(progressingAttribute, newattributes.toArray(new Attribute[0]));
    }

    @Override
    public Schema getOutputSchema() {
        return outputSchema;
    }

}
