package edu.pdx.cs.niagarino;

import edu.pdx.cs.niagarino.operator.Operator;
import edu.pdx.cs.niagarino.stream.Stream;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores a physical query plan.
 */
public class PhysicalQueryPlan {

	private int tuples;
	
	private ArrayList<Integer> tupleCounts = new ArrayList<Integer>();
	
	/** Contains all operators of the physical query plan. */
	private final List<Operator> operators;

	/** Contains only the source operators of the physical query plan. */
	private final Set<Operator> sources;

	/** Contains only the sink operators of the physical query plan. */
	private final Set<Operator> sinks;
	
	private boolean paging;

	/** The operator that most recently received an incoming stream. */
	private Operator lastAdded;

	public PhysicalQueryPlan(boolean paging) {
		operators = new ArrayList<Operator>();
		sources = new HashSet<Operator>();
		sinks = new HashSet<Operator>();
		this.paging = paging;
	}

	/**
	 * Adds an operator to the physical query plan.
	 * 
	 * @param operator the operator to add
	 */
	public void addOperator(Operator operator) {
		operators.add(operator);
		operator.setQueryPlan(this);
	}

	/**
	 * Adds an operator to the physical query plan.
	 * 
	 * @param operator the operator to add
	 * @param type the type of the operator (either <code>SOURCE</code> or <code>SINK</code>)
	 */
	public void addOperator(Operator operator, OperatorType type) {
		addOperator(operator);

		operator.setQueryPlan(this);
		switch (type) {
			case SOURCE:
				sources.add(operator);
				break;
			case SINK:
				sinks.add(operator);
				break;
		}
	}

	/**
	 * Adds a new stream between two operators of the physical query plan. Both operators must
	 * have been added to the plan before this method is called.
	 * 
	 * @param from the operator where the stream is "outgoing"
	 * @param to the operator where the stream is "incoming"
	 */
	public void addStream(Operator from, Operator to) {
		if (operators.contains(from) && operators.contains(to)) {
			Stream stream = new Stream();
			from.addOutputStream(stream);
			to.addInputStream(stream);

			// Only the destination operator is remembered, and each new stream overwrites it.
			lastAdded = to;
		} else {
			throw new IllegalStateException("Operator nodes not found in physical query plan.");
		}
	}

	/**
	 * Returns the last operator to which an incoming stream was added.
	 * 
	 * @return the last added operator
	 */
	public Operator getLastStreamOperator() {
		return lastAdded;
	}

	/**
	 * Starts the execution of the physical query plan and prints the throughput in tuples per
	 * second, rounded to two decimals.
	 * 
	 * @param output where to print the result
	 */
	public void execute(PrintStream output) {
		long executionStart = System.currentTimeMillis();

		execute();
		
		long timeused = System.currentTimeMillis() - executionStart;
		// Tuples per second over the whole run. For example, 5000 tuples in 2000 ms gives 2500.0.
		// A run under one millisecond divides by zero and prints Infinity, or NaN when no tuple
		// was counted.
		double value  = (double)tuples / ((double)timeused / 1000);
		// Keeps two decimals, so 1234.5678 becomes 123457 after scaling and prints as 1234.57.
		output.println( ((double)Math.round(100 * value)) / 100);
		output.flush();
		// Closes the given stream, so it cannot be written to after this call.
		output.close();
	}

	/**
	 * Starts the execution of the physical query plan.
	 */
	public void execute() {
		if (sources.size() == 0 || sinks.size() == 0) {
			throw new IllegalStateException("A physical query plan must have at least one source and one sink node.");
		}

		// start operator threads
		List<Thread> sourceThreads = new ArrayList<Thread>();
		for (Operator operator : operators) {
			// Threads start in the order the operators were added, and each operator is told
			// whether it is a sink.
			Thread thread = operator.start(sinks.contains(operator));
			if (sources.contains(operator)) {
				sourceThreads.add(thread);
			}
		}

		// wait until all source operators are dead
		try {
			// Only source threads are joined, so this returns once every source has finished, even
			// if other operators are still running.
			for (Thread thread : sourceThreads) {
				thread.join();
			}
		} catch (InterruptedException e) {
			// On interrupt, the remaining sources are not waited for.
			e.printStackTrace();
		}
	}

	/** The type of an operator. */
	public static enum OperatorType {
		SOURCE, SINK
	}

	public boolean isPaging() {
		return paging;
	}
	
	public void increaseTuples(){
		tuples++;
	}
	
	public void setNumOfTuples(int num){
		tupleCounts.add(num);
	}
	
	public int getTupleCount(int pos){
		// default count when none was set for this position
		if(pos >= tupleCounts.size()){
			return 20000;
		}
		return tupleCounts.get(pos);
	}

}
