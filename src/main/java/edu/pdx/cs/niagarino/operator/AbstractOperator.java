package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.PhysicalQueryPlan;
import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Stream;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kn.uni.inf.niagarino.paging.Page;
import kn.uni.inf.niagarino.paging.PagePool;
import kn.uni.inf.niagarino.paging.StreamElement;
import kn.uni.inf.niagarino.stats.OperatorStatistics;

/**
 * Runs an operator on its own thread: tuples and controls are pulled from the input streams,
 * controls coming back from the output streams, and each is handed to the matching process method.
 * <p>
 * A run ends like this: the source pushes EOF forward once its input is exhausted and then waits;
 * a sink that has EOF on all its inputs pushes EOF backward and ends; every other operator ends
 * once it has passed a backward EOF upstream, and so does the source when it reaches it.
 */
public abstract class AbstractOperator implements Operator {
	/** How long an idle operator sleeps before it polls its streams again. */
	private static final long IDLE_MILLIS = 1;

	private final String operatorId;
	private final List<Schema> inputSchemas;
	private final List<Stream> inputStreams;
	private final List<Stream> outputStreams;
	private PhysicalQueryPlan queryPlan;
	private boolean[] inputEof;
	private boolean finished = false;
	/** In paging mode, the page being filled for each output stream. */
	private Page[] pages;
	/** In paging mode, the page just drained, until the operator fills it again or returns it. */
	private Page drained;
	private OperatorStatistics statistics;

	public AbstractOperator(String operatorId, List<Schema> inputSchemas, int inputArity, int outputArity) {
		this.operatorId = operatorId;
		this.inputSchemas = inputSchemas;
		this.inputStreams = new ArrayList<Stream>(inputArity);
		this.outputStreams = new ArrayList<Stream>(outputArity);
	}

	public List<Schema> getInputSchemas() {
		return inputSchemas;
	}

	public PhysicalQueryPlan getQueryPlan() {
		return queryPlan;
	}

	public void setQueryPlan(PhysicalQueryPlan queryPlan) {
		this.queryPlan = queryPlan;
	}

	public void addInputStream(Stream stream) {
		inputStreams.add(stream);
	}

	public void addOutputStream(Stream stream) {
		outputStreams.add(stream);
	}

	public Thread start(final boolean sink) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				statistics = new OperatorStatistics(operatorId);
				process(sink);
				System.err.println(statistics);
			}
		}, operatorId);
		thread.start();
		return thread;
	}

	/**
	 * Polls the streams until this operator has passed an EOF upstream. A source overrides this to
	 * produce its tuples first.
	 */
	protected void process(boolean sink) {
		inputEof = new boolean[inputStreams.size()];
		while (!finished) {
			boolean idle = true;
			for (int i = 0; i < inputStreams.size(); i++) {
				StreamElement element = inputStreams.get(i).pullElement(Stream.Flow.FORWARD);
				if (element == null) {
					continue;
				}
				idle = false;
				if (element instanceof Control) {
					Control control = (Control) element;
					if (Control.Type.EOF.equals(control.getType())) {
						inputEof[i] = true;
					}
					processForwardControl(i, control);
					if (sink && allInputsEof()) {
						pushControl(Stream.Flow.BACKWARD, new Control(Control.Type.EOF));
					}
				} else {
					for (Tuple tuple : unpack(element)) {
						statistics.incrementTupleCounter();
						processTuple(i, tuple);
					}
					if (drained != null) {
						PagePool.getPagePool().returnPage(drained);
						drained = null;
					}
				}
			}
			for (int i = 0; i < outputStreams.size() && !finished; i++) {
				StreamElement element = outputStreams.get(i).pullElement(Stream.Flow.BACKWARD);
				if (element != null) {
					idle = false;
					processBackwardControl(i, (Control) element);
				}
			}
			if (idle) {
				try {
					Thread.sleep(IDLE_MILLIS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Takes the tuples out of a page and keeps the page as the drained one; a tuple stands for itself.
	 */
	private List<Tuple> unpack(StreamElement element) {
		if (!(element instanceof Page)) {
			return Collections.singletonList((Tuple) element);
		}
		Page page = (Page) element;
		List<Tuple> tuples = new ArrayList<Tuple>(page.size());
		while (!page.isEmpty()) {
			tuples.add(page.poll());
		}
		drained = page;
		return tuples;
	}

	private boolean allInputsEof() {
		for (boolean eof : inputEof) {
			if (!eof) {
				return false;
			}
		}
		return true;
	}

	protected void processTuple(int input, Tuple tuple) {
		pushTuple(tuple);
	}

	/**
	 * Forwards the control; an EOF only once every input has sent its EOF.
	 */
	protected void processForwardControl(int input, Control message) {
		if (!Control.Type.EOF.equals(message.getType()) || allInputsEof()) {
			pushControl(Stream.Flow.FORWARD, message);
		}
	}

	protected void processBackwardControl(int output, Control message) {
		pushControl(Stream.Flow.BACKWARD, message);
	}

	/**
	 * Sends the tuple to every output stream, a clone of it to each but the last. In paging mode
	 * the tuple goes into the output's page, which is pushed once it is full. Only a source waits
	 * for a page from the pool; any other operator fills the page it has just drained, or else
	 * passes the tuple on unpaged, so that the pages always find their way back to the pool.
	 */
	protected void pushTuple(Tuple tuple) {
		if (pages == null) {
			pages = new Page[outputStreams.size()];
		}
		for (int i = 0; i < outputStreams.size(); i++) {
			Tuple element = i == outputStreams.size() - 1 ? tuple : tuple.clone();
			if (queryPlan.isPaging() && pages[i] == null) {
				pages[i] = inputStreams.isEmpty() ? PagePool.getPagePool().getPage() : drained;
				drained = null;
			}
			if (pages[i] == null) {
				outputStreams.get(i).pushElement(Stream.Flow.FORWARD, element);
				continue;
			}
			pages[i].put(element);
			if (pages[i].isFull()) {
				outputStreams.get(i).pushElement(Stream.Flow.FORWARD, pages[i]);
				pages[i] = null;
			}
		}
	}

	/**
	 * Forward controls go to every output stream, after the pages filled so far; backward ones go
	 * to every input stream, and a backward EOF ends the operator.
	 */
	protected void pushControl(Stream.Flow flow, Control control) {
		if (Stream.Flow.FORWARD.equals(flow)) {
			for (int i = 0; i < outputStreams.size(); i++) {
				if (pages != null && pages[i] != null) {
					outputStreams.get(i).pushElement(flow, pages[i]);
					pages[i] = null;
				}
				outputStreams.get(i).pushElement(flow, control);
			}
		} else {
			for (Stream stream : inputStreams) {
				stream.pushElement(flow, control);
			}
			if (Control.Type.EOF.equals(control.getType())) {
				finished = true;
			}
		}
	}
}
