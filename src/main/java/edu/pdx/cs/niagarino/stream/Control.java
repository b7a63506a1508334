/*
 * Control element in the tuple stream whose type is end of stream, punctuation or priority,
 * printed as the type name in angle brackets.
 */
package edu.pdx.cs.niagarino.stream;

public class Control extends AbstractStreamElement {
    public static enum Type {
        EOF,
        PUNCTUATION,
        PRIORITY
    }

    private Type type;

    public Control(Type type) {
        this.type = type;
    }

    /**
     * Builds a control with no type, so getType returns null.
     */
    protected Control(ElementMetadata metadata) {
        super(metadata);
        this.type = null;
    }

    public Type getType() {
        return type;
    }

    @Override
    public Control clone() throws CloneNotSupportedException {
        Control clone = (Control) super.clone();
        clone.type = type;
        return clone;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("<").append(type.name()).append(">").toString();
    }
}
