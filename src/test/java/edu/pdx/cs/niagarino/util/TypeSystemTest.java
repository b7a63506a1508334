/*
 * Checks the text-to-value conversions of TypeSystem.convertValue for String, Integer, Long,
 * Double and Date, and the narrowing that TypeSystem.convertNumber applies to a double.
 */
package edu.pdx.cs.niagarino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

/**
 * The conversions Scan and the aggregates rely on.
 */
public class TypeSystemTest {

	@Test
	public void testConvertValue() {
		// Strings come back untouched, "NULL" and surrounding spaces included. For the numeric
		// classes, "NULL" and "" give null, and a leading space before an Integer is accepted.
		assertEquals("NULL", TypeSystem.convertValue(String.class, "NULL"));
		assertEquals(" a ", TypeSystem.convertValue(String.class, " a "));
		assertEquals(42, TypeSystem.convertValue(Integer.class, " 42"));
		assertEquals(7L, TypeSystem.convertValue(Long.class, "7"));
		assertEquals(0.5, TypeSystem.convertValue(Double.class, "0.5"));
		assertNull(TypeSystem.convertValue(Integer.class, "NULL"));
		assertNull(TypeSystem.convertValue(Double.class, ""));

		// A Date parses from a space or a T between date and time, or from epoch milliseconds, and
		// all three give the same instant. formatDate prints the space form, and an unsupported
		// pattern gives null instead of throwing.
		Date date = (Date) TypeSystem.convertValue(Date.class, "2013-01-01 00:02:00");
		assertEquals(date, TypeSystem.convertValue(Date.class, "2013-01-01T00:02:00"));
		assertEquals(date, TypeSystem.convertValue(Date.class, String.valueOf(date.getTime())));
		assertEquals("2013-01-01 00:02:00", TypeSystem.formatDate(date));
		assertNull(TypeSystem.convertValue(Date.class, "01/01/2013"));
	}

	@Test
	public void testConvertNumber() {
		// Integer and Long drop the fraction, so 3.7 becomes 3 rather than 4, while Double keeps
		// the value.
		assertEquals(3, TypeSystem.convertNumber(Integer.class, 3.7));
		assertEquals(3L, TypeSystem.convertNumber(Long.class, 3.7));
		assertEquals(3.7, TypeSystem.convertNumber(Double.class, 3.7));
	}
}
