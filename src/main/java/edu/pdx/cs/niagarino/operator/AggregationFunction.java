/*
 * Describes one aggregate to compute, with an optional integer parameter, an ordering, and a
 * limitation with a numeric limit. Every shorter constructor delegates to the five-argument one
 * and fills the gaps with parameter 0, OrderingType.NONE, LimitationType.NONE and limit 0. The
 * limit is the only field that can change after construction: setLimit replaces it, and
 * updateLimit moves it for window-average limitations.
 */
package edu.pdx.cs.niagarino.operator;

import kn.uni.inf.niagarino.operator.LimitationType;
import kn.uni.inf.niagarino.operator.OrderingType;

public class AggregationFunction {
	private AggregationType aggregationType;
	private int parameter;
	private OrderingType orderingType;
	private Double limit;
	private LimitationType limitationType;

	/**
	 * These shared instances are mutable through setLimit and updateLimit, so a change made
	 * through one reference is seen by every user of the constant.
	 */
	public final static AggregationFunction COUNT = new AggregationFunction(AggregationType.COUNT);
	public final static AggregationFunction SUM = new AggregationFunction(AggregationType.SUM);
	public final static AggregationFunction AVG = new AggregationFunction(AggregationType.AVG);
	public final static AggregationFunction MIN = new AggregationFunction(AggregationType.MIN);
	public final static AggregationFunction MAX = new AggregationFunction(AggregationType.MAX);
	public final static AggregationFunction REVERSALRATE = new AggregationFunction(AggregationType.REVERSALRATE);
	public final static AggregationFunction IDF = new AggregationFunction(AggregationType.IDF);

	public AggregationFunction(AggregationType aggregationType) {
		this(aggregationType, 0, OrderingType.NONE, LimitationType.NONE, 0d);
	}

	public AggregationFunction(AggregationType aggregationType, int parameter) {
		this(aggregationType, parameter, OrderingType.NONE, LimitationType.NONE, 0d);
	}

	public AggregationFunction(AggregationType aggregationType, LimitationType limitationType) {
		this(aggregationType, 0, OrderingType.NONE, limitationType, 0d);
	}

	public AggregationFunction(AggregationType aggregationType, LimitationType limitationType, double limit) {
		this(aggregationType, 0, OrderingType.NONE, limitationType, limit);
	}

	public AggregationFunction(AggregationType aggregationType, OrderingType orderingType, LimitationType limitationType, double limit) {
		this(aggregationType, 0, orderingType, limitationType, limit);
	}

	public AggregationFunction(AggregationType aggregationType, int parameter,
			LimitationType limitationType, double limit) {
		this(aggregationType, parameter, OrderingType.NONE, limitationType, limit);
	}
	
	/**
	 * limitationType must be non-null for updateLimit to work, since that method calls equals on
	 * it.
	 */
	public AggregationFunction(AggregationType aggregationType, int parameter,
			OrderingType orderingType, LimitationType limitationType, double limit) {
		this.aggregationType = aggregationType;
		this.parameter = parameter;
		this.orderingType = orderingType;
		this.limitationType = limitationType;
		this.limit = limit;
	}

	public AggregationType getAggregationType() {
		return aggregationType;
	}

	public OrderingType getOrderingType() {
		return orderingType;
	}

	public LimitationType getLimitationType() {
		return limitationType;
	}

	public double getLimit() {
		return limit;
	}

	public void setLimit(double limit) {
		this.limit = limit;
	}

	// For window-average limitations the limit is moved halfway towards the new value.
	public void updateLimit(double val) {
		// Any other limitation type leaves the limit unchanged. For example, with limit 4 and val
		// 10 the new limit is 7; starting from the constructor default of 0, a first val of 10
		// gives 5.
		if (limitationType.equals(LimitationType.GTWINDOWAVERAGE) || limitationType.equals(LimitationType.LTWINDOWAVERAGE))
			limit = limit == null ? val : (limit + val) / 2d;
	}

	/**
	 * Boxes the int field, so the result is never null.
	 */
	public Integer getParameter() {
		return parameter;
	}

}
