/*
 * Shared date conversion for the calendar transfer beans. Dates are written as strings in one
 * fixed pattern and parsed back with the same pattern, and the offset is included, so a round trip
 * keeps the instant to the millisecond.
 */
package valdator.desk4web.appcalendar.webservices.beans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the calendar transfer beans: converts dates to and from the strings the beans hold
 * (ISO 8601 with milliseconds and zone offset, e.g. "2009-03-17T14:30:00.000+0100").
 */
public class AppCalendarAppointmentBase {

	private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	/**
	 * Null gives null.
	 */
	protected String changeDateStringFromDate(Date date) {
		if (date == null) {
			return null;
		}
		// A new SimpleDateFormat on each call means no formatter is shared between threads. The
		// JVM default time zone sets the written offset.
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	/**
	 * Null, empty or unparsable text gives null.
	 */
	protected Date changeDateFromDateString(String dateString) {
		if (dateString == null || dateString.length() == 0) {
			return null;
		}
		try {
			// The whole string need not be consumed: parse reads from the start and ignores any
			// trailing text.
			return new SimpleDateFormat(DATE_PATTERN).parse(dateString);
		} catch (ParseException e) {
			return null;
		}
	}
}
