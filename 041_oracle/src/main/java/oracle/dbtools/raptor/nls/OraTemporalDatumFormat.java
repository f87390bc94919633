/*
 * Adapts an Oracle GDK date formatter to java.text.Format so that subclasses can turn strings into
 * Oracle temporal datums and datums back into strings. The inner delegate holds the GDK formatter,
 * its calendar, the locale info and the saved pattern. Parsing sets the delegate calendar's zone
 * and time, runs the SP/TH checks through applyParsePattern, lets the GDK code parse, may re-parse
 * to read a TZR region id, and then hands a fresh calendar to the subclass's getTemporalDatum.
 * Formatting sets the calendar zone to the datum's zone and formats its timestamp with the saved
 * pattern. The delegate's calendar is shared mutable state, so each zone change must come before
 * the delegate call that depends on it.
 */
package oracle.dbtools.raptor.nls;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.i18n.text.OraSimpleDateFormat;
import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.Datum;

/**
 * Subclasses supply parse(String, ParsePosition) and getTemporalDatum and build on
 * parseTemporalDatum and formatTemporalDatum.
 */
public abstract class OraTemporalDatumFormat extends Format implements
		OraConstants {
	/**
	 * Holds the GDK formatter and is the only holder of parse and format state; clone gives each
	 * copy its own delegate so copies do not share a calendar or pattern.
	 */
	private OraSimpleDateFormatDelegate delegate;
	/**
	 * Only stored and returned in this class; super.clone already copies it, and clone sets it
	 * again.
	 */
	private Connection connection = null;
	/**
	 * Set once by the constructor and returned by getSessionTimeZone; no method here passes it to
	 * the calendar.
	 */
	private TimeZone sessionTimeZone;

	/**
	 * The time zone for UTC (universal coordinated time).
	 */
	protected static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * Field identifiers for callers; no code in this class reads any of them.
	 */
	public static final int ERA_FIELD = 0;
	public static final int YEAR_FIELD = 1;
	public static final int MONTH_FIELD = 2;
	public static final int DATE_FIELD = 3;
	public static final int HOUR_OF_DAY_FIELD = 5;
	public static final int MINUTE_FIELD = 6;
	public static final int SECOND_FIELD = 7;
	public static final int MILLISECOND_FIELD = 8;
	public static final int DAY_OF_WEEK_FIELD = 9;
	public static final int DAY_OF_YEAR_FIELD = 10;

	public static final int WEEK_OF_YEAR_FIELD = 12;
	public static final int WEEK_OF_MONTH_FIELD = 13;
	public static final int AM_PM_FIELD = 14;
	public static final int HOUR_FIELD = 15;

	public static final int TIMEZONE_FIELD = 17;

	public static final int ALL_FIELD = 1000;
	public static final int CENTRY_FIELD = 1001;
	public static final int JULIAN_DAY_FIELD = 1002;
	public static final int QUARTER_OF_YEAR_FIELD = 1003;
	public static final int SECONDS_FIELD = 1004;
	public static final int TEXT_FIELD = 1005;

	public static final int ISO_YEAR_FIELD = 1006;
	public static final int ISO_WEEK_OF_YEAR_FIELD = 1007;

	/**
	 * Null-safe equality: two nulls are equal, and a null against a non-null is not, so equals is
	 * never called on null.
	 */
	protected static boolean areEqual(Object a, Object b) {
		return a == b || (a != null && b != null && a.equals(b));
	}

	/**
	 * Range table for time zone offsets; getTimeZoneOffset reads only the LOW and HIGH columns of
	 * the TZH and TZM rows.
	 */
	private static class OraDateFormatPattern {
		private static final int TZMAXMINUTE = 59;
		private static final int TZMAXHOUR = 14;
		private static final int TZMINMINUTE = -59;
		private static final int TZMINHOUR = -12;

		/**
		 * TZH and TZM double as row indexes into FORMAT_ATTR, so their values 0 and 1 must match
		 * the row order.
		 */
		static final char TZH = 0;
		static final char TZM = 0x1;
		static final char TZD = 0x2;
		static final char TZR = 0x3;
		static final char ALPHA = 0x80;
		static final char FNJUS = '@';
		static final char NEG = ' ';

		static final int FORMAT_ATTR_ERR = 0;
		static final int FORMAT_ATTR_LOW = 1;
		static final int FORMAT_ATTR_HIGH = 2;
		static final int FORMAT_ATTR_LEN = 3;
		static final int FORMAT_FIELD = 4;
		/**
		 * With the bounds below, TZH accepts -12 to 14 hours and TZM accepts -59 to 59 minutes.
		 */
		static final int FORMAT_ATTR[][] = {
				// { ERR} , { MINVAL} , { MAXVAL } , { LEN} , { FIELD}
				{ 5074, TZMINHOUR, TZMAXHOUR, 35, 8 }, // TZH
				{ 5075, TZMINMINUTE, TZMAXMINUTE, 2, 8 }, // TZM
				{ 5057, 0, 12, 198, 8 }, // AM
				{ 5057, 0, 64, 224, 8 } // AM
		};

	}

	private static class OraDateFormatSymbols {
		private OraLocaleInfo localeInfo;

		public OraDateFormatSymbols(OraLocaleInfo localeInfo) {
			this.localeInfo = localeInfo;
		}

		/**
		 * Uses only the first character of the territory's group separator; toNumber calls this
		 * for every digit position it scans.
		 */
		public char getGroupingSeparator() {
			return localeInfo.getOraTerritory().getGroupSeparator().charAt(0);
		}
	}

	/**
	 * A non-static inner class, so owner starts as the enclosing format; the outer clone points
	 * owner at the copy.
	 */
	private class OraSimpleDateFormatDelegate extends OraSimpleDateFormat
			implements Cloneable {
		/**
		 * Integer.MIN_VALUE cannot be a real offset, because offsets here stay within 14 hours of
		 * zero, so callers can test for it.
		 */
		private static final int FIELD_NULL = Integer.MIN_VALUE; /* < not set */
		private static final int MILLISECONDS_PER_HOUR = 3600000; /* < for tz */
		private static final int MILLISECONDS_PER_MINUTE = 60000; /* < for tz */

		private OraLocaleInfo localeInfo;
		/**
		 * The pattern used by the two-argument format and parse; it can differ from toPattern(),
		 * which reports what the GDK code last applied.
		 */
		private String savedPattern = null;
		private OraDateFormatSymbols symbols;
		private OraTemporalDatumFormat owner = OraTemporalDatumFormat.this;

		public OraSimpleDateFormatDelegate(String ch, OraLocaleInfo localeInfo)
				throws ParseException {
			// The superclass applies the pattern, so a bad pattern fails here before any field is
			// set.
			super(ch, localeInfo);
			savedPattern = ch;
			this.localeInfo = localeInfo;
			symbols = new OraDateFormatSymbols(localeInfo);
		}

		@Override
		public Object clone() {
			// super.clone copies the fields shallowly; localeInfo is cloned, and symbols and owner
			// still point at the source until the outer clone reassigns owner.
			OraSimpleDateFormatDelegate clone = (OraSimpleDateFormatDelegate) super
					.clone();
			clone.localeInfo = (OraLocaleInfo) localeInfo.clone();
			clone.savedPattern = savedPattern;
			return clone;
		}

		/**
		 * Returns the live calendar, not a copy; getDatumFormatCalendar clones it before making
		 * any change.
		 */
		public Calendar shareCalendar() {
			return super.calendar;
		}

		public void applyTimeZone(TimeZone tz) {
			super.calendar.setTimeZone(tz);
		}

		public void applyTimeInMillis(long l) {
			super.calendar.setTimeInMillis(l);
		}

		@Override
		public StringBuffer format(Date date, StringBuffer buffer,
				FieldPosition fieldposition) {
			return format(savedPattern, date, buffer, fieldposition);
		}

		public StringBuffer format(String string, Date date,
				StringBuffer buffer, FieldPosition fieldposition) {
			try {
				owner.applyFormatPattern(string);
			} catch (ParseException pe) {
				// Format.format cannot throw a checked exception, so the ParseException is
				// wrapped.
				throw new IllegalArgumentException(
						Messages.getString("OraSimpleDATEFormat.61"), pe);
			}
			return super.format(date, buffer, fieldposition);
		}

		@Override
		public Date parse(String string, ParsePosition paramParsePosition) {
			Date result = parse(savedPattern, string, paramParsePosition);
			return result;
		}

		public TimeZone reparseforTimeZone(String paramString,
				ParsePosition paramParsePosition) {
			return reparseforTimeZone(savedPattern, paramString,
					paramParsePosition);
		}

		public Date parse(String string, String date,
				ParsePosition paramParsePosition) {
			try {
				// Goes through the owner so the SP and TH checks run before the GDK code sees the
				// pattern.
				owner.applyParsePattern(string);
			} catch (ParseException pe) {
				throw new IllegalArgumentException(
						Messages.getString("OraSimpleDATEFormat.62"), pe);
			}
			Date result = super.parse(date, paramParsePosition);
			return result;
		}

		/**
		 * Applies the pattern only when it differs from the current one.
		 */
		protected final void gdkApplyPattern(String string)
				throws ParseException {
			String temp = null;
			// A NullPointerException from toPattern is treated as having no current pattern, so
			// the new pattern is applied.
			try {
				temp = toPattern();
			} catch (NullPointerException e) {
				// no pattern applied yet
			}

			if (!OraTemporalDatumFormat.areEqual(string, temp)) {
				applyPattern(string);
			}
		}

		/**
		 * Re-parses the input with a deliberately failing marker in front of
		 * the trailing TZR field and reads the time zone id found at the
		 * error position.
		 */
		public TimeZone reparseforTimeZone(String pattern, String paramString,
				ParsePosition paramParsePosition) {
			TimeZone tz = null;
			// matches() requires the whole pattern to end in an upper-case TZR, and quoted
			// literals are consumed whole; a lower-case tzr or any text after TZR leaves the zone
			// null.
			Pattern regex = Pattern.compile("(([\"][^\"]*[\"])|.)*TZR");
			Matcher m = regex.matcher(pattern);
			if (m.matches()) {
				// m.end() equals the pattern length, so this cuts off the final three letters:
				// "DD-MON-RR HH24:MI TZR" becomes "DD-MON-RR HH24:MI \"X\"TZR".
				pattern = pattern.substring(0, m.end() - 3) + "\"X\"TZR";
				try {
					// If this parse succeeds without throwing, no id is read and null is returned;
					// note that it also leaves the GDK pattern set to the marked pattern.
					parse(pattern, paramString, paramParsePosition);
				} catch (Exception e) {
					// The error index is where the marker failed to match, which is where the
					// region text begins.
					ParsePosition newParsePosition = new ParsePosition(
							paramParsePosition.getErrorIndex());
					String tzid = getTimeZoneID(paramString,
							paramString.length(), newParsePosition);
					if (tzid != null)
						tz = TimeZone.getTimeZone(tzid);
				}

			}
			return tz;
		}

		/**
		 * Get timezone id from the input string.
		 */
		private String getTimeZoneID(String s, int limit, ParsePosition pp) {
			String strs[] = TimeZone.getAvailableIDs();
			int pos = pp.getIndex();
			int j = 0;
			String best = null;
			// The longest ID that matches case-insensitively at the position wins, so a shorter
			// ID sharing its prefix is not chosen.
			for (int i = 0; i < strs.length; i++) {
				String str = strs[i];
				j = str.length();
				if (pos + j <= limit && s.regionMatches(true, pos, str, 0, j)
						&& (best == null || j > best.length())) {
					best = str;
				}
			}
			// On no match the index is left where it was and null is returned; otherwise it moves
			// past the chosen id.
			if (best != null)
				pp.setIndex(pos + best.length());
			return best;
		}

		private String getTimeZoneAbbr(String s, int limit, ParsePosition pp) {
			int pos = pp.getIndex();
			// Takes exactly three characters with no check on their content; returns null, with
			// the index unchanged, when fewer than three remain.
			if ((pos + 3) > limit)
				return null;
			pp.setIndex(pos + 3);
			return s.substring(pos, pos + 3);
		}

		/**
		 * Returns false when abbr is the zone's daylight short name at a non-daylight instant, or
		 * its standard short name at a daylight instant; it returns true when abbr is null. A
		 * non-null tzid changes the calendar's zone even when false is returned.
		 */
		private boolean setTimeZone(String tzid, String abbr,
				Calendar tempCal, Locale locale) {
			TimeZone tz;
			if (tzid != null) {
				tz = TimeZone.getTimeZone(tzid);
				tempCal.setTimeZone(tz);
			} else
				tz = tempCal.getTimeZone();

			if (abbr != null) {
				if (tz.getDisplayName(true, TimeZone.SHORT, locale)
						.equals(abbr)
						&& !tz.inDaylightTime(tempCal.getTime())) {
					return false;
				}
				if (tz.getDisplayName(false, TimeZone.SHORT, locale).equals(
						abbr) && tz.inDaylightTime(tempCal.getTime())) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Gets the timezone offset for TZH/M fields.
		 *
		 * A leading ':' means only minutes follow; otherwise hours are read,
		 * optionally followed by minutes. Handles a '+'/'-' sign.
		 */
		private int getTimeZoneOffset(String s, int limit, ParsePosition pp,
				int abbr, boolean fx, boolean relaxed) {
			int offset = FIELD_NULL;
			int startPos = pp.getIndex();
			boolean bNegative = false;
			boolean bcolomn = false;
			// Offsets are kept in milliseconds; a missing or out-of-range offset gives FIELD_NULL,
			// but if toNumber fails after a sign or digit the result is 0.
			if (startPos >= limit)
				return FIELD_NULL;
			char ch = s.charAt(startPos);
			if (ch == ':') {
				startPos++;
				if (startPos >= limit)
					return FIELD_NULL;
				pp.setIndex(startPos);
				ch = s.charAt(startPos);
				bcolomn = true;
			}
			if (Character.isDigit(ch)
					|| (startPos + 2 <= limit && (ch == '+' || ch == '-'))) {
				offset = 0;
				int value;
				if (ch == '-') {
					bNegative = true;
					startPos++;
				} else if (ch == '+')
					startPos++;
				pp.setIndex(startPos);
				// Example "+05:30": the sign is skipped, 5 hours passes the -12..14 check, and the
				// offset is 18000000 with the index at 3; the ':' is skipped, 30 minutes adds
				// 1800000, and the result is 19800000.
				if ((value = toNumber(s, limit, pp, 2, false, fx, relaxed)) >= 0) {
					if (bcolomn) {
						int arr[] = OraDateFormatPattern.FORMAT_ATTR[OraDateFormatPattern.TZM];
						// The lower bound is checked against the negated value, so "-13" is
						// rejected while "+14" is accepted.
						if ((bNegative && -value < arr[OraDateFormatPattern.FORMAT_ATTR_LOW])
								|| (!bNegative && value > arr[OraDateFormatPattern.FORMAT_ATTR_HIGH]))
							return FIELD_NULL;
						offset = value * MILLISECONDS_PER_MINUTE;
					} else {
						int arr[] = OraDateFormatPattern.FORMAT_ATTR[OraDateFormatPattern.TZH];
						if ((bNegative && -value < arr[OraDateFormatPattern.FORMAT_ATTR_LOW])
								|| (!bNegative && value > arr[OraDateFormatPattern.FORMAT_ATTR_HIGH]))
							return FIELD_NULL;
						offset = value * MILLISECONDS_PER_HOUR;
						int startPosMinute = pp.getIndex();

						if (startPosMinute < limit) {
							ch = s.charAt(startPosMinute);
							if (ch == ':') {
								startPosMinute++;
								pp.setIndex(startPosMinute);
							}
							if (startPosMinute < limit) {
								ch = s.charAt(startPosMinute);
								if (ch == '+') {
									startPosMinute++;
									pp.setIndex(startPosMinute);
								}
								if (startPosMinute < limit
										&& (value = toNumber(s, limit, pp, 2,
												false, fx, relaxed)) >= 0) {
									arr = OraDateFormatPattern.FORMAT_ATTR[OraDateFormatPattern.TZM];
									if (value < arr[OraDateFormatPattern.FORMAT_ATTR_LOW]
											|| value > arr[OraDateFormatPattern.FORMAT_ATTR_HIGH])
										return FIELD_NULL;
									offset += value * MILLISECONDS_PER_MINUTE;
								}
							}
						}
					}
				}
				// The sign is applied once at the end, so "-05:30" gives -(5 h + 30 min) and not
				// -5 h + 30 min.
				if (bNegative)
					offset = -offset;
			}
			return offset;
		}

		/**
		 * Parses text from string to produce a Number.
		 *
		 * The method attempts to parse text starting at the index given by
		 * pp.getIndex(). If parsing succeeds, then the index of pp is updated
		 * to the index after the last character used (parsing doesn't
		 * necessarily use all characters up to the end of the string), and the
		 * parsed number is returned; otherwise a negative error code is
		 * returned.
		 */
		private int toNumber(String paramString, int limit, ParsePosition pp,
				int maxDigits, boolean allowSeparator, boolean fx,
				boolean relaxed) {
			// Requires the index to be below the string length; callers check this before they
			// call.
			int startIndex = pp.getIndex();
			char ch = paramString.charAt(startIndex);
			if (!Character.isDigit(ch)) {
				return -5058;
			}
			int nRet = Character.digit(ch, 10);

			int i;
			// An allowed separator still uses up one of the maxDigits positions, because continue
			// also advances i.
			for (i = 1, startIndex++; i < maxDigits && startIndex < limit; i++, startIndex++) {
				ch = paramString.charAt(startIndex);
				if (ch == symbols.getGroupingSeparator()) {
					if (!allowSeparator) {
						break;
					}
					continue;
				}
				if (!Character.isDigit(ch)) {
					break;
				}
				nRet *= 10;
				nRet += Character.digit(ch, 10);
			}

			// Example "5:" with maxDigits 2: the loop stops with i = 1, so strict fx mode returns
			// -5062 without moving the index, and any other mode returns 5 with the index moved by
			// one.
			if (fx && !relaxed && i != maxDigits) {
				return -5062;
			}
			pp.setIndex(startIndex);
			return nRet;
		}
	}

	public OraTemporalDatumFormat(String ch, OraLocaleInfo localeInfo,
			TimeZone sessionTimeZone) throws ParseException {
		super();
		// The delegate must exist before applyPattern, which calls into it; that call then
		// reapplies the pattern only if toPattern() returns a different string.
		delegate = new OraSimpleDateFormatDelegate(ch, localeInfo);
		this.sessionTimeZone = sessionTimeZone;
		applyPattern(ch);
	}

	public final OraLocaleInfo getOraLocaleInfo() {
		return delegate.localeInfo;
	}

	public final Locale getLocale() {
		return delegate.localeInfo.getLocale();
	}

	public final void setConnection(Connection connection) {
		this.connection = connection;
	}

	public final Connection getConnection() {
		return this.connection;
	}

	protected final String getSavedPattern() {
		return this.delegate.savedPattern;
	}

	protected TimeZone getSessionTimeZone() {
		return sessionTimeZone;
	}

	protected abstract OraTemporalDatum getTemporalDatum(Calendar calendar,
			int fraction);

	@Override
	public Object clone() {
		// Format.clone is shallow, so without the new delegate and owner the copy would parse and
		// format through the original's delegate and calendar.
		OraTemporalDatumFormat clone = (OraTemporalDatumFormat) super.clone();
		clone.delegate = (OraSimpleDateFormatDelegate) this.delegate.clone();
		clone.delegate.owner = clone;
		clone.connection = this.connection;
		return clone;
	}

	public void applyPattern(String ch) throws ParseException {
		// The GDK pattern is applied first, so a ParseException leaves savedPattern unchanged.
		delegate.gdkApplyPattern(ch);
		delegate.savedPattern = ch;
	}

	public String toPattern() {
		return getSavedPattern();
	}

	protected String getLastPattern() {
		// Can return a parse pattern with the inserted marker from reparseforTimeZone, since that
		// pattern stays applied until the next parse or format.
		return delegate.toPattern();
	}

	public Calendar getCalendar() {
		return delegate.getCalendar();
	}

	protected void applyParsePattern(String pattern) throws ParseException {
		String inputStr = null;
		// Upper-casing with Locale.US makes the SP and TH checks case-insensitive and free of
		// locale case rules.
		inputStr = pattern.toUpperCase(Locale.US);

		// checking for illegal SP usage in the pattern
		StringBuffer pattern2 = new StringBuffer(pattern);
		int index = -1, quotePos, quoteCount;
		while ((index = inputStr.indexOf("SP", index + 1)) >= 0) {
			quotePos = -1;
			quoteCount = 0;
			// Counts double quotes (char 34) before the match; an even count means the match lies
			// outside a literal, so "DDsp" is rejected and "\"SP\"" is allowed.
			while ((quotePos = inputStr.indexOf(34, quotePos + 1)) < index
					&& quotePos != -1)
				quoteCount++;
			if (quoteCount % 2 == 0)
				throw new ParseException(
						Messages.getString("OraSimpleDATEFormat.63"),
						index);
		}
		// checking for illegal TH usage in the pattern
		index = -1;
		while ((index = inputStr.indexOf("TH", index + 1)) >= 0) {
			// Skips the TH inside MONTH, for example at index 6 of "DD-MONTH", where the substring
			// from 3 to 8 is "MONTH".
			if (index > 2
					&& inputStr.substring(index - 3, index + 2).equals("MONTH"))
				continue;
			quotePos = -1;
			quoteCount = 0;
			while ((quotePos = inputStr.indexOf(34, quotePos + 1)) < index
					&& quotePos != -1)
				quoteCount++;
			if (quoteCount % 2 == 0)
				throw new ParseException(
						Messages.getString("OraSimpleDATEFormat.63"),
						index);
		}
		// pattern2 is an unmodified copy, so the original-case pattern is what the GDK code
		// applies.
		delegate.gdkApplyPattern(pattern2.toString());
	}

	protected void applyFormatPattern(String pattern) throws ParseException {
		// The format path applies the pattern with no SP or TH checks.
		delegate.gdkApplyPattern(pattern);
	}

	public abstract Datum parse(String string,
			ParsePosition paramParsePosition);

	public Datum parse(String string) throws ParseException {
		// Parses from index 0; the ParsePosition is not returned, so the caller cannot see where
		// parsing stopped.
		return parse(string, new ParsePosition(0));
	}

	@Override
	public final Datum parseObject(String paramString,
			ParsePosition paramParsePosition) {
		return parse(paramString, paramParsePosition);
	}

	/**
	 * Parses a <code>String</code>, date, time, timestamp and convert them to
	 * the corresponding OracleDATE type, TIMESTAMP TYPE
	 *
	 * @param input
	 *            the given date string to be parsed.
	 * @return the corresponding ORADATE, ORATIMESTAMP type object.
	 */
	protected OraTemporalDatum parseTemporalDatum(String input,
			ParsePosition pos, TimeZone tz, boolean isDateOperator) {
		int nanos = 0;
		// A null or empty input gives null, and neither the calendar nor the pattern is touched.
		if ((input != null) && (input.length() > 0)) {
			Date date = null;
			long timelong = 0L;
			long posIndex = pos.getIndex();
			// A copy of the start index, because delegate.parse advances pos and the TZR re-parse
			// must begin where the first parse began.
			ParsePosition tmppos = new ParsePosition((int) posIndex);
			prepareToParse(tz);
			date = delegate.parse(input, pos);
			timelong = date.getTime();
			if (date instanceof Timestamp)
				nanos = ((Timestamp) date).getNanos();
			Calendar cal = null;
			// For date operators the zone read from the TZR text replaces the given tz when one
			// is found.
			if (isDateOperator) {
				TimeZone parsedTz = delegate.reparseforTimeZone(input, tmppos);
				if (parsedTz != null)
					tz = parsedTz;
			}
			// tz only sets the zone of the new calendar; the instant parsed above is kept as it
			// is.
			cal = getDatumParseCalendar(timelong, tz);
			return getTemporalDatum(cal, nanos);
		} else {
			return null;
		}
	}

	/**
	 * Parses a <code>String</code>, date, time, timestamp and convert them to
	 * the corresponding OracleDATE type, TIMESTAMP TYPE
	 *
	 * @param input
	 *            the given date string to be parsed.
	 * @return the corresponding ORADATE, ORATIMESTAMP type object.
	 */
	protected OraTemporalDatum parseTemporalDatum(String input,
			ParsePosition pos, TimeZone tz) {
		return parseTemporalDatum(input, pos, tz, false);
	}

	private void prepareToParse(TimeZone tz) {
		// The zone is set before the time is reset, so the calendar fields are computed in the
		// parse zone.
		delegate.applyTimeZone(tz);

		// Reset calendar time to prevent old values from interfering with the
		// new datum
		delegate.applyTimeInMillis(new java.util.Date().getTime());
	}

	protected StringBuffer formatTemporalDatum(OraTemporalDatum temporalDatum,
			StringBuffer buffer, FieldPosition pos) {
		if (temporalDatum != null) {
			// A null datum leaves the buffer untouched; otherwise the calendar takes the datum's
			// own zone before the saved pattern is used.
			prepareToFormat(temporalDatum.getTimeZone());
			buffer = delegate.format(temporalDatum.toTimestamp(), buffer, pos);
		}

		return buffer;
	}

	private void prepareToFormat(TimeZone tz) {
		delegate.applyTimeZone(tz);
	}

	protected Calendar getDatumFormatCalendar(TimeZone tz) {
		// Cloned so that clearing it and setting its zone do not disturb the delegate's shared
		// calendar.
		Calendar cal = (Calendar) delegate.shareCalendar().clone();
		cal.clear();
		cal.setTimeZone(tz);
		return cal;
	}

	protected Calendar getDatumParseCalendar(long timeInMillis, TimeZone tz) {
		// A new calendar built apart from the delegate, with Locale.US fixed whatever the format's
		// locale, so only tz and the instant vary.
		Calendar cal = Calendar.getInstance(tz, Locale.US);
		cal.setTimeInMillis(timeInMillis);
		return cal;
	}

}
