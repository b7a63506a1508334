package kn.uni.inf.niagarino.operator;

import edu.pdx.cs.niagarino.operator.AbstractOperator;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Operator that keeps every arriving tuple in an in-memory list, pushes nothing onward, and
 * exposes the tuples later through an iterator. While loading, every 100,000 tuples it prints the
 * milliseconds since the last report and the running count.
 */
public class MemoryStream extends AbstractOperator {
    
    private ArrayList<Tuple> tuples;
    private long executionStart;
    
    public MemoryStream(String operatorId, Schema inputSchema) {
        super(operatorId, Arrays.asList(inputSchema), 1, 1);
        // Presized for twenty million tuples, so large loads avoid repeated array growth.
        tuples = new ArrayList<>(20000000);
        executionStart = System.currentTimeMillis();
    }

    @Override
    protected void processTuple(int input, Tuple tuple) {
        tuples.add(tuple);
        if (tuples.size() % 100000 == 0) {
            long timeused = System.currentTimeMillis() - executionStart; 
            System.out.println("Tuples loaded --> " + timeused + "\t" + tuples.size());
            // Resetting the start makes each printed time cover only the latest 100,000 tuples,
            // not the whole load.
            executionStart = System.currentTimeMillis();
        }
    }
    
    public Iterator<Tuple> getTupleIterator() {
        // Iterates the live list, so use it only after loading ends; an ArrayList iterator fails
        // if tuples are added meanwhile.
        return tuples.iterator();
    }

    @Override
    public Schema getOutputSchema() {
        return getInputSchemas().get(0);
    }
    
}
