/*
 * Groups tuples by segment and by the values at the group positions, and emits up to one row per
 * group when a segment closes. processTuple closes every open segment below the tuple's lowest id,
 * then feeds the tuple to one IncrementalAggregate per function in each of its segments. emit
 * turns each group into its group values followed by the function results, orders and filters the
 * rows, and pushes them tagged with the segment id. Limits live in the functions, so
 * window-average limits carry over from segment to segment.
 */
package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.ElementMetadata;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;
import edu.pdx.cs.niagarino.util.IncrementalAggregate;
import edu.pdx.cs.niagarino.util.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kn.uni.inf.niagarino.operator.LimitationType;
import kn.uni.inf.niagarino.operator.OrderingType;

/**
 * Aggregates per segment and group. A segment is emitted, one tuple per group, once a tuple
 * arrives whose lowest segment id lies past it; EOF emits all open segments. The aggregate
 * attribute aggregateAttributes[i] goes with functions[i].
 */
public class OrderedAggregate extends AbstractOperator {
	private final int[] groupAttributes;
	private final int[] aggregateAttributes;
	private final AggregationFunction[] functions;
	private final Schema outputSchema;
	/** The open segments by id, each with its groups in first-seen order. */
	private final TreeMap<Long, SegmentGroups> segments = new TreeMap<Long, SegmentGroups>();

	public OrderedAggregate(Schema inputSchema, int[] groupAttributes, int[] aggregateAttributes, AggregationFunction... functions) {
		super(OrderedAggregate.class.getSimpleName(), Arrays.asList(inputSchema), 1, 1);
		this.groupAttributes = groupAttributes;
		this.aggregateAttributes = aggregateAttributes;
		this.functions = functions;

		List<Attribute> attributes = new ArrayList<Attribute>();
		for (int group : groupAttributes) {
			attributes.add(inputSchema.getAttribute(group));
		}
		for (int i = 0; i < functions.length; i++) {
			Attribute input = inputSchema.getAttribute(aggregateAttributes[i]);
			AggregationType type = functions[i].getAggregationType();
			// For example, a SUM over "speed" is named "SUM(speed)".
			attributes.add(new Attribute(type.name() + "(" + input.getName() + ")", type.getOutputType(input.getType())));
		}
		// Position 0 is the progressing attribute, which is the first group attribute when there
		// is one.
		outputSchema = new Schema(0, attributes.toArray(new Attribute[0]));
	}

	@Override
	public Schema getOutputSchema() {
		return outputSchema;
	}

	@Override
	protected void processTuple(int input, Tuple tuple) {
		List<Long> ids = tuple.getElementMetadata().getSegmentIds();
		// A tuple with no segment ids is dropped and adds to no aggregate.
		if (ids.isEmpty()) {
			return;
		}
		// For example, with segments 3, 4 and 5 open and ids [5, 6], 3 and then 4 are emitted in
		// ascending order, 5 stays open and 6 is opened below.
		long lowest = Collections.min(ids);
		while (!segments.isEmpty() && segments.firstKey() < lowest) {
			emit(segments.firstKey());
		}

		// The key is a List, so tuples with equal group values share aggregates; with no group
		// attributes the empty key gives one group per segment.
		List<Object> group = new ArrayList<Object>(groupAttributes.length);
		for (int attribute : groupAttributes) {
			group.add(tuple.getAttributeValue(attribute));
		}
		for (Long id : ids) {
			SegmentGroups segment = segments.get(id);
			if (segment == null) {
				segment = new SegmentGroups();
				segments.put(id, segment);
			}
			// Counts every tuple of the segment across all its groups; emit passes it to getValue.
			segment.tupleCount++;
			IncrementalAggregate[] aggregates = segment.groups.get(group);
			if (aggregates == null) {
				aggregates = new IncrementalAggregate[functions.length];
				for (int i = 0; i < functions.length; i++) {
					aggregates[i] = new IncrementalAggregate(functions[i]);
				}
				segment.groups.put(group, aggregates);
			}
			for (int i = 0; i < functions.length; i++) {
				aggregates[i].update(tuple, tuple.getAttributeValue(aggregateAttributes[i]));
			}
		}
	}

	@Override
	protected void processForwardControl(int input, Control message) {
		// Emitting before the call to super puts the last rows ahead of the EOF it forwards.
		if (Control.Type.EOF.equals(message.getType())) {
			while (!segments.isEmpty()) {
				emit(segments.firstKey());
			}
		}
		super.processForwardControl(input, message);
	}

	/**
	 * Emits the groups of a segment in the order the functions ask for, keeping those that pass
	 * every function's limitation, and closes the segment.
	 */
	private void emit(long segmentId) {
		// Removing first closes the segment even if every row is filtered out.
		SegmentGroups segment = segments.remove(segmentId);
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (Map.Entry<List<Object>, IncrementalAggregate[]> entry : segment.groups.entrySet()) {
			List<Object> values = new ArrayList<Object>(entry.getKey());
			for (int i = 0; i < functions.length; i++) {
				Object value = entry.getValue()[i].getValue(segment.tupleCount);
				Class<?> type = outputSchema.getAttribute(groupAttributes.length + i).getType();
				// Double results take the output type, so 7.9 becomes 7 for an Integer; other
				// results, null included, become their text.
				values.add(value instanceof Double ? TypeSystem.convertNumber(type, (Double) value) : String.valueOf(value));
			}
			rows.add(values);
		}
		// Collections.sort is stable, so the last ordering function decides the order and earlier
		// ones break ties: DESC on the first and ASC on the second sort by the second, ties by the
		// first descending.
		for (int i = 0; i < functions.length; i++) {
			if (!OrderingType.NONE.equals(functions[i].getOrderingType())) {
				Comparator<List<Object>> order = byValue(groupAttributes.length + i);
				Collections.sort(rows, OrderingType.DESC.equals(functions[i].getOrderingType()) ? Collections.reverseOrder(order) : order);
			}
		}
		// Counts only kept rows, so a TUPLECOUNT limit of 3 keeps the first three kept rows in
		// sorted order.
		int emitted = 0;
		for (List<Object> row : rows) {
			boolean keep = true;
			for (int i = 0; i < functions.length; i++) {
				// The non-short-circuit &= runs every function's check on every row, so
				// window-average limits update even once a row is rejected.
				keep &= isWithinLimit(functions[i], row.get(groupAttributes.length + i), emitted);
			}
			if (keep) {
				// The emitted tuple carries only this segment id and a creation time of emission.
				ElementMetadata metadata = new ElementMetadata();
				metadata.addSegmentId(segmentId);
				pushTuple(new Tuple(outputSchema, row, metadata));
				emitted++;
			}
		}
	}

	private static Comparator<List<Object>> byValue(final int position) {
		return new Comparator<List<Object>>() {
			public int compare(List<Object> a, List<Object> b) {
				return Double.compare(((Number) a.get(position)).doubleValue(), ((Number) b.get(position)).doubleValue());
			}
		};
	}

	/**
	 * Window-average limitations compare with the current limit and then move it towards the
	 * value.
	 */
	private static boolean isWithinLimit(AggregationFunction function, Object value, int emitted) {
		LimitationType limitation = function.getLimitationType();
		double limit = function.getLimit();
		// A value that is not a Number becomes NaN, which fails both less-than and greater-than
		// tests.
		double number = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
		switch (limitation) {
		case TUPLECOUNT:
			return emitted < limit;
		case LTVALUE:
			return number < limit;
		case GTVALUE:
			return number > limit;
		case LTWINDOWAVERAGE:
			// The comparison uses the limit read before this update.
			function.updateLimit(number);
			return number < limit;
		case GTWINDOWAVERAGE:
			function.updateLimit(number);
			return number > limit;
		default:
			return true;
		}
	}

	/** The tuple count and the per-group aggregates of one open segment. */
	private static class SegmentGroups {
		/**
		 * LinkedHashMap keeps groups in first-seen order, the emission order when no function asks
		 * for an ordering.
		 */
		private int tupleCount = 0;
		private final LinkedHashMap<List<Object>, IncrementalAggregate[]> groups = new LinkedHashMap<List<Object>, IncrementalAggregate[]>();
	}
}
