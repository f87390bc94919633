/*
 * Converts between ISO-8601 strings and java.sql Date, Time and Timestamp values, reading
 * wall-clock time in a named zone. The read path starts at getTimestamp(tsStr, timeZoneID), which
 * parses an instant and rebuilds it as a Timestamp holding that zone's local fields; the Date,
 * Time and Calendar variants build on it. On the write path, setDate and setTime feed into
 * setTimeStamp, which prints an ISO local date-time with no offset. getTimestampStr formats a
 * Calendar's fields by hand. The Calendar-taking getters change the caller's Calendar.
 */
package oracle.dbtools.jdbc.util;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

public class DateTimestampsUtil {

	public Timestamp getTimestamp(final String tsStr, final String timeZoneID) {
		// Instant.parse needs an instant with Z or an offset and throws DateTimeParseException on
		// other forms; ZoneId.of throws on an unknown zone ID.
		final Instant instant = Instant.parse(tsStr);
		final LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneId.of(timeZoneID));
		// Timestamp.valueOf reads the local fields in the JVM default zone. So an instant at
		// 12:00Z with timeZoneID "Asia/Tokyo" (+09:00) gives a Timestamp that displays 21:00.
		return java.sql.Timestamp.valueOf(localDateTime);
	}

	public Date getDate(final String tsStr, final String timeZoneID) {
		final Timestamp timestamp = getTimestamp(tsStr, timeZoneID);

		// Only the milliseconds are carried over, so the Date keeps the time of day as well.
		return new Date(timestamp.getTime());
	}

	public Date getDate(final String tsStr) throws SQLException {

		// Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws the unchecked
		// IllegalArgumentException, not SQLException.
		return java.sql.Date.valueOf(tsStr);
	}

	public String setTimeStamp(Timestamp ts, final String timeZoneID, final Calendar cal) {

		final ZoneId ordsZoneId = ZoneId.of(timeZoneID);
		// The local fields are read in the JVM default zone, placed in the given zone and then
		// read back in that same zone. This returns the same fields, except inside a
		// daylight-saving gap, where atZone moves them forward by the gap's length.
		Instant instant = ts.toLocalDateTime().atZone(ordsZoneId).toInstant();
		ZonedDateTime ordsZonedDateTime = instant.atZone(ordsZoneId);
		LocalDateTime localDateTime = ordsZonedDateTime.toLocalDateTime();

		DateTimeFormatter isoFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
		// ISO_LOCAL_DATE_TIME always prints the seconds and prints only as many fraction digits as
		// needed, so 10:15:30.5 ends in "T10:15:30.5", with no zone suffix.
		return localDateTime.format(isoFormatter);

	}

	public String setDate(final Date date, final String timeZoneID, final Calendar cal) {
		// The Date's millisecond value, time of day included, is formatted as a full date-time.
		Timestamp ts = new Timestamp(date.getTime());
		return setTimeStamp(ts, timeZoneID, cal);
	}

	public String setTime(final Time time, final String timeZoneID, final Calendar cal) {
		// A Time still carries the date part of its milliseconds, so the string includes a date as
		// well.
		Timestamp ts = new Timestamp(time.getTime());
		return setTimeStamp(ts, timeZoneID, cal);
	}

	protected String getTimestampStr(Calendar cal, boolean sendToAdhoc) {
		StringBuilder sb = new StringBuilder();
		sb.append(cal.get(Calendar.YEAR));
		sb.append('-');
		// Calendar.MONTH counts from 0, so values 0 to 8 (months 1 to 9) get a leading zero before
		// the 1 is added. For example, MONTH 2, day 5 and 9:07:03 with 45 ms give "<year>-03-05
		// 09:07:03.045". The year is not padded.
		if (cal.get(Calendar.MONTH) < 9) {
			sb.append('0');
		}
		sb.append(cal.get(Calendar.MONTH) + 1);
		sb.append('-');
		if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
			sb.append('0');
		}
		sb.append(cal.get(Calendar.DAY_OF_MONTH));

		// ISO 8601 date/time separator for adhoc requests
		if (sendToAdhoc) {
			sb.append('T');
		} else {
			sb.append(' ');
		}
		if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
			sb.append('0');
		}
		sb.append(cal.get(Calendar.HOUR_OF_DAY));
		sb.append(':');
		if (cal.get(Calendar.MINUTE) < 10) {
			sb.append('0');
		}
		sb.append(cal.get(Calendar.MINUTE));
		sb.append(':');
		if (cal.get(Calendar.SECOND) < 10) {
			sb.append('0');
		}
		sb.append(cal.get(Calendar.SECOND));
		sb.append('.');
		// Milliseconds are padded to three digits: 5 becomes "005" and 45 becomes "045".
		final int millis = cal.get(Calendar.MILLISECOND);
		if (millis < 10) {
			sb.append("00");
		} else if (millis < 100) {
			sb.append('0');
		}
		sb.append(millis);
		// The fields are read in the Calendar's own zone; they are not converted to UTC before the
		// Z is appended.
		if (sendToAdhoc) {
			// Z for Zulu time
			sb.append('Z');
		}
		return sb.toString();
	}

	public Timestamp getTimestamp(final String tsStr, final String timeZoneID, final Calendar cal) {
		// The returned Timestamp holds the wall-clock fields of timeZoneID in the default zone.
		// Reading its instant back in the default zone recovers those fields.
		final Timestamp rsTimestamp = getTimestamp(tsStr, timeZoneID);

		Instant instant = rsTimestamp.toInstant();
		ZoneId ordsZoneId = ZoneId.systemDefault();
		ZonedDateTime localZonedDateTime = instant.atZone(ordsZoneId);

		// Copying the fields into cal reinterprets that wall-clock time in cal's zone; other
		// fields of cal are kept as they were.
		cal.set(Calendar.YEAR, localZonedDateTime.getYear());
		cal.set(Calendar.MONTH, localZonedDateTime.getMonthValue() - 1);
		cal.set(Calendar.DATE, localZonedDateTime.getDayOfMonth());
		cal.set(Calendar.HOUR_OF_DAY, localZonedDateTime.getHour());
		cal.set(Calendar.MINUTE, localZonedDateTime.getMinute());
		cal.set(Calendar.SECOND, localZonedDateTime.getSecond());
		cal.set(Calendar.MILLISECOND, localZonedDateTime.getNano() / 1000000);
		final Timestamp sqlTimestamp = new Timestamp(cal.getTimeInMillis());
		// The MILLISECOND field keeps only milliseconds, so setNanos restores the full nanosecond
		// part.
		sqlTimestamp.setNanos(localZonedDateTime.getNano());
		return sqlTimestamp;
	}

	public java.sql.Date getDate(final String tsStr, final String timeZoneID, final Calendar cal) {
		// This goes through the Calendar variant, so cal is modified here as well.
		final Timestamp timestamp = getTimestamp(tsStr, timeZoneID, cal);

		return new Date(timestamp.getTime());
	}

	public java.sql.Time getTime(final String tsStr) {

		// Time.valueOf accepts only hh:mm:ss and throws IllegalArgumentException on any other
		// form.
		return java.sql.Time.valueOf(tsStr);
	}

	public java.sql.Time getTime(final String tsStr, final String timeZoneID, final Calendar cal) {
		final Timestamp rsTimestamp = getTimestamp(tsStr, timeZoneID);
		ZonedDateTime localZonedDateTime = rsTimestamp.toInstant().atZone(ZoneId.systemDefault());

		// The date fields are reset to the epoch day, so only the time of day in cal's zone
		// carries meaning.
		cal.set(Calendar.YEAR, 1970);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DATE, 1);

		cal.set(Calendar.HOUR_OF_DAY, localZonedDateTime.getHour());
		cal.set(Calendar.MINUTE, localZonedDateTime.getMinute());
		cal.set(Calendar.SECOND, localZonedDateTime.getSecond());
		cal.set(Calendar.MILLISECOND, localZonedDateTime.getNano() / 1000000);

		// Precision below a millisecond is dropped here, because no setNanos follows.
		return new Time(cal.getTimeInMillis());
	}
}
