package edu.pdx.cs.niagarino.stream;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ordered attributes of a stream; the progressing attribute is the position whose values
 * advance over the stream, such as a timestamp.
 */
public class Schema {
    private final int progressingAttribute;
    private final List<Attribute> attributes;

    public Schema(int progressingAttribute, Attribute... attributes) {
        this.progressingAttribute = progressingAttribute;
        this.attributes = Collections.unmodifiableList(Arrays.asList(attributes));
    }

    public int getProgressingAttribute() {
        return progressingAttribute;
    }

    public Attribute getAttribute(int position) {
        return attributes.get(position);
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public int getSize() {
        return attributes.size();
    }
}
