package edu.pdx.cs.niagarino.stream;

/**
 * A named and typed attribute of a schema.
 */
public class Attribute {
    private final String name;
    private final Class<?> type;

    public Attribute(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }
}
