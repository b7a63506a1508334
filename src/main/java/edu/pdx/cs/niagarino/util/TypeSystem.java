package edu.pdx.cs.niagarino.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Converts between the text of an input file and the attribute types of a schema.
 */
public final class TypeSystem {
	/** The date format read from and written to files, local time. */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private TypeSystem() {
	}

	/**
	 * Converts text to a value of the given type. Strings stay as written, "NULL" included; text
	 * that does not parse gives null. Dates are read as "yyyy-MM-dd HH:mm:ss",
	 * "yyyy-MM-dd'T'HH:mm:ss" or epoch milliseconds.
	 */
	public static Object convertValue(Class<?> type, String text) {
		if (String.class.equals(type)) {
			return text;
		}
		String value = text.trim();
		try {
			if (Integer.class.equals(type)) {
				return Integer.valueOf(value);
			} else if (Long.class.equals(type)) {
				return Long.valueOf(value);
			} else if (Double.class.equals(type)) {
				return Double.valueOf(value);
			} else if (Date.class.equals(type)) {
				return parseDate(value);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	private static Date parseDate(String value) {
		for (DateTimeFormatter format : new DateTimeFormatter[] { DATE_FORMAT, DateTimeFormatter.ISO_LOCAL_DATE_TIME }) {
			try {
				return Date.from(LocalDateTime.parse(value, format).atZone(ZoneId.systemDefault()).toInstant());
			} catch (DateTimeParseException e) {
				// try the next format
			}
		}
		return new Date(Long.parseLong(value));
	}

	public static String formatDate(Date date) {
		return DATE_FORMAT.format(LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()));
	}

	/**
	 * Converts a number to the given numeric type; a type that is no number keeps the Double.
	 */
	public static Number convertNumber(Class<?> type, Double value) {
		if (Integer.class.equals(type)) {
			return value.intValue();
		} else if (Long.class.equals(type)) {
			return value.longValue();
		}
		return value;
	}

	public static boolean isNumeric(Class<?> type) {
		return Number.class.isAssignableFrom(type);
	}
}
