/*
 * Base for stream elements carrying an ElementMetadata object, a fresh one by default, which is
 * cloned along with the element.
 */
package edu.pdx.cs.niagarino.stream;

public abstract class AbstractStreamElement implements TupleStreamElement {
    private ElementMetadata metadata;

    protected AbstractStreamElement() {
        this(new ElementMetadata());
    }

    protected AbstractStreamElement(ElementMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public ElementMetadata getElementMetadata() {
        return metadata;
    }

    /*
     Sets the metadata for the stream element.
     * @param   metadata the actual metadata for this stream element.
     */
    public void setElementMetadata(ElementMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public AbstractStreamElement clone() throws CloneNotSupportedException {
        AbstractStreamElement clone = (AbstractStreamElement) super.clone();
        // The copy gets its own metadata object instead of sharing the original's, so segment ids
        // added to one do not show in the other.
        clone.metadata = metadata.clone();
        return clone;
    }
}
