package kn.uni.inf.niagarino.operator;

/**
 * NONE has ordinal 0; reordering constants changes ordinal() and compareTo results.
 */
public enum OrderingType {

    NONE,
    DESC,
    ASC

}
