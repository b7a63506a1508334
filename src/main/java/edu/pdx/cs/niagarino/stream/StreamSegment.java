/*
 * Contract for a tuple store that accepts and reports tuples and gives value bounds and schema.
 */
package edu.pdx.cs.niagarino.stream;

import java.util.List;

public interface StreamSegment {
    Object getMinimalValue();
    Object getMaximalValue();
    void insertTuple(Tuple tuple);
    List<Tuple> reportTuples();
    Schema getSchema();
}
