package edu.pdx.cs.niagarino.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * A stream element holding one value per attribute of its schema.
 */
public class Tuple extends AbstractStreamElement {
    private final Schema schema;
    private List<Object> values;

    public Tuple(Schema schema, List<Object> values) {
        this(schema, values, new ElementMetadata());
    }

    public Tuple(Schema schema, List<Object> values, ElementMetadata metadata) {
        super(metadata);
        this.schema = schema;
        this.values = values;
    }

    /**
     * With createMetadata false the tuple has no metadata until setElementMetadata is called.
     */
    public Tuple(Schema schema, List<Object> values, boolean createMetadata) {
        this(schema, values, createMetadata ? new ElementMetadata() : null);
    }

    public List<Object> getValues() {
        return values;
    }

    public Object getAttributeValue(int position) {
        return values.get(position);
    }

    public Object getProgressingValue() {
        return values.get(schema.getProgressingAttribute());
    }

    /**
     * The clone gets its own copy of the values and of the metadata.
     */
    @Override
    public Tuple clone() {
        try {
            Tuple clone = (Tuple) super.clone();
            clone.values = new ArrayList<Object>(values);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
