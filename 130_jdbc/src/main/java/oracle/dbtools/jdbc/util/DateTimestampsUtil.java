package oracle.dbtools.jdbc.util;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.time.Instant;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility class to get the Timestamps in the correct format.
 * 
 *
 */
public class DateTimestampsUtil {

	/**
	 * Gets the timestamp using the simple date format, i.e. for locale for the DateTimeFormat.
	 * @param tsStr ISO-8601 instant string
	 * @param timeZoneID timezone the timestamp is expressed in
	 * @return the timestamp
	 */
	public Timestamp getTimestamp(String tsStr, String timeZoneID)  {
		
		// Only accepts UTC-style instants such as 2024-01-02T03:04:05Z; anything else throws
		// DateTimeParseException, and null throws NullPointerException.
		Instant instant = Instant.parse(tsStr);

		// Convert Instant to milliseconds since epoch
		Long ts = instant.toEpochMilli();
		// The format is used only for its Calendar. Formatting sets that calendar to the instant
		// in the given zone, which is read back below; the formatted string itself is discarded.
		DateFormat format = DateFormat.getDateTimeInstance();
		// An unknown zone ID falls back to GMT in TimeZone.getTimeZone instead of failing.
		format.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		// formatting sets the format's calendar to the instant in the given timezone
        format.format(ts);
		
		Calendar cal = format.getCalendar();
		boolean sendToAdhoc = false;
		// The fields are written without a zone, so Timestamp.valueOf reads them as JVM-default
		// local time. For example, 10:00Z in zone "Asia/Tokyo" becomes the wall-clock value 19:00
		// in the JVM zone.
		String timestampStr = getTimestampStr(cal, sendToAdhoc);
		Timestamp timestamp = Timestamp.valueOf(timestampStr);
		return timestamp;
	}
	
	/**
	 * Gets the date using the simple date format, i.e. for locale for the DateTimeFormat.
	 * @param tsStr ISO-8601 instant string
	 * @param timeZoneID timezone the date is expressed in
	 * @return the date
	 */
	public Date getDate(String tsStr, String timeZoneID)  {
		Timestamp timestamp = getTimestamp(tsStr,timeZoneID);
		// Keeps the time-of-day part of the timestamp; it is not truncated to midnight.
		Date date = new Date(timestamp.getTime());
		return date;
	}
	
	/**
	 * Gets the date using the simple Date.valueOf.
	 **/
    public Date getDate(String tsStr) throws SQLException {
    	// Expects yyyy-[m]m-[d]d; any other form throws IllegalArgumentException, not
    	// SQLException.
    	Date output = Date.valueOf(tsStr);    	
    	return output;
   }
    
    /**
     * Takes the Calendar that has an application timezone set and gets the timestamp in terms of the timezone for the database.
     * This is sent to the adhoc service.
     * @param ts timestamp to convert
     * @param timeZoneID timeZoneID application timezone
     * @param cal
     * @return String timestamp timestamp for use in the adhoc service
     */
	public String setTimeStamp( Timestamp ts,  String timeZoneID, Calendar cal) {
		// Overwrites the caller's calendar, which is left holding this instant.
		cal.setTimeInMillis(ts.getTime());
		
		// Copies the wall-clock fields read in the caller's calendar zone into timeZoneID, so the
		// same local time is reinterpreted in that zone.
		Calendar utcCal = Calendar.getInstance();
		utcCal.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		utcCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		utcCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		utcCal.set(Calendar.DAY_OF_MONTH,  cal.get(Calendar.DAY_OF_MONTH));
		utcCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		utcCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		utcCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
		utcCal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
		// Forces the fields to resolve into an instant while the zone is still timeZoneID;
		// changing the zone before this would reinterpret the fields in UTC.
		utcCal.getTimeInMillis(); // causes recompute
		// now get the ts from the utc.
		utcCal.setTimeZone(TimeZone.getTimeZone("UTC"));
		// 'T' separator plus trailing 'Z' yields ISO-8601 UTC, for example
		// 2024-01-02T03:04:05.006Z.
		String iso_8601Str = getTimestampStr(utcCal, true);
		return iso_8601Str;
	}
	
	/**
     * Takes the Calendar that has an application timezone set and gets the timestamp in terms of the timezone for the database.
     * This is sent to the adhoc service.
     * @param date date to convert
     * @param timeZoneID timeZoneID application timezone
     * @param cal
     * @return String timestamp timestamp for use in the adhoc service
	 */public String setDate(java.sql.Date date, String timeZoneID, Calendar cal) {
		 Timestamp ts = new Timestamp(date.getTime());
		 return setTimeStamp(ts, timeZoneID, cal);
	}
	
	/**
     * Takes the Calendar that has an application timezone set and gets the timestamp in terms of the timezone for the database.
     * This is sent to the adhoc service.
     * @param time time to convert
     * @param timeZoneID timeZoneID application timezone
     * @param cal
     * @return String timestamp timestamp for use in the adhoc service
	 */
	public String setTime(Time time, String timeZoneID, Calendar cal) {
		 Timestamp ts = new Timestamp(time.getTime());
		 return setTimeStamp(ts, timeZoneID, cal);
	}

	/**
	 * Builds yyyy-MM-dd HH:mm:ss.SSS by hand. sendToAdhoc switches to ISO form with 'T' and 'Z'.
	 * The year is not padded, so years below 1000 come out shorter.
	 */
	protected String getTimestampStr(Calendar cal, boolean sendToAdhoc) {
		StringBuilder sb = new StringBuilder();
		sb.append(cal.get(Calendar.YEAR));
		sb.append('-');
		// MONTH is zero-based, so months 0 to 8 (January to September) get a leading zero before
		// the +1.
		if (cal.get(Calendar.MONTH) < 9)
			sb.append('0');
		sb.append(cal.get(Calendar.MONTH) + 1);
		sb.append('-');
		if (cal.get(Calendar.DAY_OF_MONTH) < 10)
			sb.append('0');
		sb.append(cal.get(Calendar.DAY_OF_MONTH));
		if (sendToAdhoc) {
			sb.append('T');
		} else
			sb.append(' ');
		if (cal.get(Calendar.HOUR_OF_DAY) < 10)
			sb.append('0');
		sb.append(cal.get(Calendar.HOUR_OF_DAY));
		sb.append(':');
		if (cal.get(Calendar.MINUTE) < 10)
			sb.append('0');
		sb.append(cal.get(Calendar.MINUTE));
		sb.append(':');
		if (cal.get(Calendar.SECOND) < 10)
			sb.append('0');
		sb.append(cal.get(Calendar.SECOND));
		sb.append('.');
		// Pads to three digits, for example 7 becomes "007" and 42 becomes "042".
		int millis = cal.get(Calendar.MILLISECOND);
		if (millis < 10)
			sb.append("00");
		else if (millis < 100)
			sb.append('0');
		sb.append(millis);
		if (sendToAdhoc) {
			sb.append('Z');
		}
		return sb.toString();
	}


	/**
	 * Gets the timestamp from the RestService in ISO format and converts it so it can be used in the a resultSet.
	 * 
	 * @param tsStr ISO-8601 instant string
	 * @param timeZoneID timezone the timestamp is expressed in
	 * @param cal calendar receiving the local date and time fields
	 * @return the timestamp
	 */
	public Timestamp getTimestamp(
			String tsStr, String timeZoneID, Calendar cal) {
		// The ISO string is first turned into a local wall-clock timestamp, and its default-zone
		// fields are then moved into cal. The result therefore keeps the wall-clock values but
		// takes cal's zone.
		Calendar local = new GregorianCalendar(TimeZone.getDefault());
		Timestamp rsTimestamp = getTimestamp(tsStr, timeZoneID); 
		local.setTimeInMillis(rsTimestamp.getTime());
		cal.set(Calendar.YEAR,local.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, local.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, local.get(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, local.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, local.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, local.get(Calendar.SECOND));
		// Overwrites the caller's calendar fields, so cal leaves this method changed.
		cal.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));

		return	new Timestamp( cal.getTimeInMillis() ); 		
	}
	
	/**
	 * Gets the date from the RestService in ISO format and converts it so it can be used in the a resultSet.
	 * 
	 * @param tsStr ISO-8601 instant string
	 * @param timeZoneID timezone the date is expressed in
	 * @param cal calendar receiving the local date and time fields
	 * @return the date
	 */
	public Date getDate(String tsStr, String timeZoneID, Calendar cal)  {
		Timestamp timestamp = getTimestamp(tsStr, timeZoneID, cal);
		Date date = new Date(timestamp.getTime());
		return date;
	}
	
	/**
	 * Gets the time using the simple Time.valueOf.
	 * 
	 * @param tsStr time string
	 * @return the time
	 */
	public Time getTime(String tsStr)  {
    	Time output = Time.valueOf(tsStr);    	
    	return output;
	}
	
	/**
	 * Gets the time from the RestService in ISO format and converts it so it can be used in the a resultSet.
	 * The date part is set to 1970-01-01.
	 * 
	 * @param tsStr ISO-8601 instant string
	 * @param timeZoneID timezone the time is expressed in
	 * @param cal calendar receiving the local time fields
	 * @return the time
	 */
	public Time getTime(String tsStr, String timeZoneID, Calendar cal)  {
		// Same conversion as getTimestamp with a calendar, but the date is pinned to 1970-01-01 in
		// cal's zone, so only the time of day survives.
		Calendar local = new GregorianCalendar(TimeZone.getDefault());
		Timestamp rsTimestamp = getTimestamp(tsStr, timeZoneID); 
		local.setTimeInMillis(rsTimestamp.getTime());
		cal.set(Calendar.YEAR,1970);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, local.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, local.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, local.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
		return new Time( cal.getTimeInMillis() );
	}
}
