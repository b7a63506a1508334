/*
 * Matches tuples whose date attribute falls on a given wall-clock time of day, compared to the
 * second. The comparison uses the default time zone of the Calendar created at construction.
 */
package edu.pdx.cs.niagarino.util;

import edu.pdx.cs.niagarino.operator.Predicate;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.Calendar;
import java.util.Date;

public class TimeEqualityPredicate implements Predicate {
	private final int dateAttribute;
	private int hours, minutes, seconds;
	/**
	 * One Calendar is reused by every evaluate call, and each call overwrites its time.
	 */
	private Calendar calendar;

	public TimeEqualityPredicate(int dateAttribute, int hours, int minutes, int seconds) {
		this.dateAttribute = dateAttribute;
		// Rejects any time outside 0:0:0 to 23:59:59.
		if(hours < 0 || hours >= 24 || minutes < 0 || minutes >= 60 || seconds < 0 || seconds >= 60) {
			throw new IllegalArgumentException("Invalid time: " + hours + ":" + minutes + ":" + seconds + ".");
		}
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		calendar = Calendar.getInstance();
	}
	
	public boolean isApplicable(Schema schema) {
		// A position outside the schema returns false instead of throwing.
		if(dateAttribute >= 0 && dateAttribute < schema.getSize()) {
			Attribute attribute = schema.getAttribute(dateAttribute);
			return Date.class.equals(attribute.getType());
		}
		else {
			return false;
		}
	}

	public boolean evaluate(Tuple tuple) {
		Date date = (Date) tuple.getAttributeValue(dateAttribute);
		calendar.setTime(date);
		// Milliseconds and the date are ignored, so 14:30:00.750 on any day matches hours 14,
		// minutes 30, seconds 0.
		if(hours == calendar.get(Calendar.HOUR_OF_DAY) && minutes == calendar.get(Calendar.MINUTE) && seconds == calendar.get(Calendar.SECOND)) {
			return true;
		}
		else {
			return false;
		}
	}
}
