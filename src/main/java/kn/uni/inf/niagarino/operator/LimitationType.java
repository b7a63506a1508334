package kn.uni.inf.niagarino.operator;

/**
 * Limit kinds: none, a tuple count, or below/above a value or the window average.
 */
public enum LimitationType {

    NONE,
    TUPLECOUNT,
    LTVALUE,
    GTVALUE,
    LTWINDOWAVERAGE,
    GTWINDOWAVERAGE

}
