/*
 * Wraps a one-argument lambda as a stream predicate on one attribute position. The constructor
 * overload that is called records a type code: 0 int, 1 double, 2 long, 3 string. isApplicable
 * checks the schema's attribute class against that code. evaluate casts the stored lambda back by
 * the same code and applies it to the attribute value. Code and lambda are fixed together at
 * construction, so each cast matches the stored lambda.
 */
package kn.uni.inf.niagarino.operator;

import edu.pdx.cs.niagarino.operator.Predicate;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.function.DoubleFunction;
import java.util.function.IntFunction;
import java.util.function.LongFunction;

import kn.uni.inf.niagarino.util.StringFunction;

/**
 * User-defined predicate based on lambda expressions.
 *
 */
public class LambdaPredicate implements Predicate {

    /**
     * Held as Object because the four functional interfaces share no common type; type tells
     * evaluate which interface it is.
     */
    private final Object expression;
    private final int attributePosition;
    private final int type;

    public LambdaPredicate(IntFunction<Boolean> expression, int attributePosition) {
        type = 0;
        this.expression = expression;
        this.attributePosition = attributePosition;
    }

    public LambdaPredicate(DoubleFunction<Boolean> expression, int attributePosition) {
        type = 1;
        this.expression = expression;
        this.attributePosition = attributePosition;
    }

    public LambdaPredicate(LongFunction<Boolean> expression, int attributePosition) {
        type = 2;
        this.expression = expression;
        this.attributePosition = attributePosition;
    }

    public LambdaPredicate(StringFunction<Boolean> expression, int attributePosition) {
        type = 3;
        this.expression = expression;
        this.attributePosition = attributePosition;
    }

    @Override
    public boolean isApplicable(Schema schema) {
        // This local holds the attribute's class and shadows the field, so the switch must use
        // this.type for the code.
        Class<?> type = schema.getAttribute(attributePosition).getType();
        switch (this.type) {
            case 0:
                return Integer.class.isAssignableFrom(type);
            case 1:
                return Double.class.isAssignableFrom(type);
            case 2:
                return Long.class.isAssignableFrom(type);
            case 3:
                return String.class.isAssignableFrom(type);
            default:
                return false;
        }
    }

    @Override
    public boolean evaluate(Tuple tuple) {
        switch (type) {
            case 0:
                IntFunction<Boolean> intExpression = ((IntFunction<Boolean>) expression);
                // The boxed Integer from the tuple is unboxed into the IntFunction's int
                // parameter, and the Boolean result is unboxed for the return.
                return intExpression.apply((Integer) tuple.getAttributeValue(attributePosition));
            case 1:
                DoubleFunction<Boolean> doubleExpression = ((DoubleFunction<Boolean>) expression);
                return doubleExpression.apply((Double) tuple.getAttributeValue(attributePosition));
            case 2:
                LongFunction<Boolean> longExpression = ((LongFunction<Boolean>) expression);
                return longExpression.apply((Long) tuple.getAttributeValue(attributePosition));
            case 3:
                StringFunction<Boolean> stringExpression = ((StringFunction<Boolean>) expression);
                // Only the string case checks for a missing value; a null answers false without
                // calling the lambda.
                Object val = tuple.getAttributeValue(attributePosition);
                if (val == null)return false;
                return stringExpression.apply((String)val);
            default:
                return false;
        }
    }
}
