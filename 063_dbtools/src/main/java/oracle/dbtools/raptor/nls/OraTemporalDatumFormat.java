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
 * OraTemporalDatumFormat is a class which contains a OraSimpleDateFormatDelegate, adding the
 * ability to receive a connection and a timezone up front as {@link OraTemporalDatumFormat#formatTemporalDatum} and
 * {@link OraTemporalDatumFormat#parseTemporalDatum} which do the base formatting and parsing in a manner
 * suitable for {@link OraTemporalDatum} formatting and parsing along with NLS and session awareness.
 * Abstract functions we need in format and parse from Datum implemented classes.
 */
public abstract class OraTemporalDatumFormat extends Format implements OraConstants {

    /**
     * The OraSimpleDateFormatDelegate with some things we need
     */
    private OraSimpleDateFormatDelegate delegate;
    /**
     * The connection we are using, if set by setConnection
     */
    private Connection connection = null;
    /**
     * Time zone we will use for parsing and formatting temporal types
     */
    private TimeZone sessionTimeZone;
    /**
     * UTC time zone, used when parsing and formatting as needed for processing
     */
    protected static final TimeZone UTC = TimeZone.getTimeZone("UTC"); //$NON-NLS-1$

    /**
     * Field constants that are used for subparses.
     */
    public final static int
            ERA_FIELD                   = 0,
            YEAR_FIELD                  = 1,
            MONTH_FIELD                 = 2,
            DATE_FIELD                  = 3,
            HOUR_OF_DAY_FIELD           = 5,
            MINUTE_FIELD                = 6,
            SECOND_FIELD                = 7,
            MILLISECOND_FIELD           = 8,
            DAY_OF_WEEK_FIELD           = 9,
            DAY_OF_YEAR_FIELD           = 10,
            WEEK_OF_YEAR_FIELD          = 12,
            WEEK_OF_MONTH_FIELD         = 13,
            AM_PM_FIELD                 = 14,
            HOUR_FIELD                  = 15,
            TIMEZONE_FIELD              = 17,
            ALL_FIELD                   = 1000,
            CENTRY_FIELD                = 1001,
            JULIAN_DAY_FIELD            = 1002,
            QUARTER_OF_YEAR_FIELD       = 1003,
            SECONDS_FIELD               = 1004,
            TEXT_FIELD                  = 1005,
            ISO_YEAR_FIELD              = 1006,
            ISO_WEEK_OF_YEAR_FIELD      = 1007;

    protected static boolean areEqual(Object obj1, Object obj2) {
        // Null-safe equality: two nulls are equal, one null is not.
        return obj1 == obj2  ||  obj1 != null  &&  obj2 != null  &&  obj1.equals(obj2);
    }

    //----------------------------------------------------------------------
    // OraDateFormatPattern Class
    //----------------------------------------------------------------------
    private static class OraDateFormatPattern
    {
        private final static int TZMAXMINUTE   = 59;
        private final static int TZMAXHOUR     = 14;
        /**
         * Minutes range is symmetric, -59..59; hours range is -12..14.
         */
        private final static int TZMINMINUTE   = -TZMAXMINUTE;
        private final static int TZMINHOUR     = -12;

        // Ora constant
        static final char
                TZH   = (char)0,  // constant for: TZH
                TZM   = (char)1,  // constant for: TZM
                TZD   = (char)2,  // constant for: TZD
                TZR   = (char)3,  // constant for: TZR
                ALPHA = (char)128,// constant for: TH, ddspth
                FNJUS = (char)64, // constant for: justification
                NEG   = (char)32; // constant for: Oracle float char

        static final int
                FORMAT_ATTR_ERR      = 0,   // constant for: error value
                FORMAT_ATTR_LOW      = 1,   // constant for: low value
                FORMAT_ATTR_HIGH     = 2,   // constant for: high value
                FORMAT_ATTR_LEN      = 3,   // constant for: length
                FORMAT_FIELD         = 4;   // constant for: field

        /**
         * Rows are indexed by the TZH, TZM, TZD and TZR char constants 0..3; columns by the
         * FORMAT_ATTR_* indices.
         */
        static final int[][] FORMAT_ATTR = new int[][]
                                                   { // error value, low value, high value, length, field
                new int[]{ 5074,  TZMINHOUR,   TZMAXHOUR,   35,    8}, // TZH
                new int[]{ 5075,  TZMINMINUTE, TZMAXMINUTE, 2 ,    8}, // TZM
                new int[]{ 5057,  0,           12,        198,     8}, // TZDSN
                new int[]{ 5057,  0,           64, (int)(ALPHA|FNJUS|NEG), 8}  // TZDLN
                                                   };
    } // end of OraDateFormatPattern Class

    //----------------------------------------------------------------------
    // OraDateFormatSymbols Class
    //----------------------------------------------------------------------
    private static class OraDateFormatSymbols
    {
        private OraLocaleInfo localeInfo;

        public OraDateFormatSymbols(OraLocaleInfo localeInfo) {
            this.localeInfo = localeInfo;
        }

        public char getGroupingSeparator()
        {
            // Uses only the first character of the territory's group separator.
            return localeInfo.getOraTerritory().getGroupSeparator().charAt(0);
        }
    } // end of OraDateFormatSymbols Class

    //----------------------------------------------------------------------
    // OraSimpleDateFormat Delegate Class
    //----------------------------------------------------------------------
    private class OraSimpleDateFormatDelegate extends OraSimpleDateFormat implements Cloneable {
        /**
         * Marks an offset that could not be read; real offsets lie well inside the int range.
         */
        private static final int FIELD_NULL = Integer.MIN_VALUE;
        private static final int MILLISECONDS_PER_HOUR   = 3600000;
        private static final int MILLISECONDS_PER_MINUTE = 60000;

        private OraLocaleInfo localeInfo;
        private String savedPattern = null;
        private OraDateFormatSymbols symbols;
        private OraTemporalDatumFormat owner = OraTemporalDatumFormat.this;

        public OraSimpleDateFormatDelegate(String pattern, OraLocaleInfo localeInfo) throws ParseException {
            super(pattern, localeInfo);
            this.savedPattern = pattern;
            this.localeInfo = localeInfo;
            this.symbols = new OraDateFormatSymbols(localeInfo);
        }

        @Override
        public Object clone() {
            // symbols is not reassigned here, so the clone keeps the same OraDateFormatSymbols as
            // the original.
            OraSimpleDateFormatDelegate osdf = (OraSimpleDateFormatDelegate) super.clone();
            // The locale info is cloned so clones do not share it; the calendar comes from the
            // superclass clone.
            osdf.localeInfo = (OraLocaleInfo)this.localeInfo.clone();
            osdf.savedPattern = this.savedPattern;
            return osdf;
        }

        public Calendar shareCalendar() {
            return super.calendar;
        }

        public void applyTimeZone(TimeZone value) {
            super.calendar.setTimeZone(value);
        }

        public void applyTimeInMillis(long millis) {
            super.calendar.setTimeInMillis(millis);
        }

        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return format(savedPattern, date, toAppendTo, pos);
        }

        public StringBuffer format(String pattern, Date date, StringBuffer toAppendTo, FieldPosition pos) {
            try {
                // Every format reapplies the pattern, because parse may have left a different one
                // on the shared delegate.
                owner.applyFormatPattern(pattern);
            } catch (ParseException pe) {
                throw new IllegalArgumentException(Messages.getString("OraSimpleDATEFormat.61"), pe); //$NON-NLS-1$
            }
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public Date parse(String text, ParsePosition pos) {
            return parse(savedPattern, text, pos);
        }

        public TimeZone reparseforTimeZone(String text, ParsePosition pos) {
            return reparseforTimeZone(savedPattern, text, pos);
        }

        public Date parse(String pattern, String text, ParsePosition pos) {
            try {
                // Parsing goes through applyParsePattern so unquoted SP and TH suffixes are
                // rejected before the pattern is applied.
                owner.applyParsePattern(pattern);
            } catch (ParseException pe) {
                throw new IllegalArgumentException(Messages.getString("OraSimpleDATEFormat.62"), pe); //$NON-NLS-1$
            }
            return super.parse(text, pos);
        }

        final protected void gdkApplyPattern(String pattern) throws ParseException {
            String currentPattern;
            try {
                currentPattern = toPattern();
            } catch (NullPointerException npe) {
                currentPattern = null;
            }
            // Reapplying is skipped when the pattern is unchanged; toPattern may throw
            // NullPointerException before any pattern is set, which counts as no pattern.
            if (!OraTemporalDatumFormat.areEqual(pattern, currentPattern)) {
                applyPattern(pattern);
            }
        }

        public TimeZone reparseforTimeZone(String pattern, String text, ParsePosition pos) {
            TimeZone tz = null;

            // now try to get the time zone and pass it back
            String tzRegEx = "(([\"][^\"]*[\"])|.)*TZR";
            Pattern p = Pattern.compile(tzRegEx);
            Matcher m = p.matcher(pattern);
            if (m.matches()) {
                // a literal "X" before TZR makes the parse fail right at the TZR position
                String badPattern = pattern.substring(0, m.end()-3) + "\"X\"TZR";
                // The parse is expected to throw at the "X" literal; its error index then marks
                // where the TZR text begins in the input.
                try {	parse(badPattern, text, pos);
                }
                catch(Exception e) {
                    // A fresh position is used so that reading the zone ID leaves the caller's
                    // ParsePosition as the failed parse left it.
                    ParsePosition tzrPos = new ParsePosition(pos.getErrorIndex());
                    // could be a time zone ID
                    String tzId = getTimeZoneID(text, text.length(), tzrPos);
                    // When no ID matches, getTimeZoneID returns null and no zone is returned.
                    if (tzId != null)
                        tz = TimeZone.getTimeZone(tzId);
                }
            }
            return tz;
        }

        private String getTimeZoneID(String text, int tlen, ParsePosition pos) {
            String tzIDs[] = TimeZone.getAvailableIDs();

            // return the longest id matching at the current position
            int ti = pos.getIndex();
            String best = null;
            for (int i = 0; i < tzIDs.length; ++i)
            {
                int tzlen = tzIDs[i].length();
                // The longest ID that matches case-insensitively wins, so a shorter ID sharing its
                // prefix is not chosen.
                if (ti + tzlen <= tlen && text.regionMatches(true, ti, tzIDs[i], 0, tzlen)
                        && (best == null || tzlen > best.length()))
                {
                    best = tzIDs[i];
                }
            }
            if (best != null)
                pos.setIndex(ti + best.length());
            return best;
        }

        private String getTimeZoneAbbr(String text, int tlen, ParsePosition pos) {
            // first 3 characters
            int ti = pos.getIndex();
            // Fewer than three characters left returns null and leaves pos unchanged.
            if (ti + 3 > tlen) {
                return null;
            }
            pos.setIndex(ti + 3);
            return text.substring(ti, ti + 3);
        }


        private boolean setTimeZone(String id, String abbr, Calendar cal, Locale loc)
        {
            // if the id is defined from the TZR piece, honor it
            TimeZone tz;
            // A zone ID from TZR replaces the calendar's zone; otherwise the abbreviation is
            // checked against the current one.
            if (id != null)
            {
                tz = TimeZone.getTimeZone(id);
                cal.setTimeZone(tz);
            }
            else
            {
                tz = cal.getTimeZone();
            }
            if (abbr != null)
            {
                // the abbreviation must agree with whether daylight saving time is in effect
                if (tz.getDisplayName(true, TimeZone.SHORT, loc).equals(abbr) &&
                        !tz.inDaylightTime(cal.getTime()))
                {
                    return false;
                }
                else if (tz.getDisplayName(false, TimeZone.SHORT, loc).equals(abbr) &&
                        tz.inDaylightTime(cal.getTime()))
                {
                    return false;
                }
            }
            return true;
        }

        // TZH or TZM fPattern
        private int getTimeZoneOffset(String text, int tlen, ParsePosition pos, int fc, boolean fx, boolean fm) {
            int offset   = FIELD_NULL;
            boolean tzm_only = false;

            int ti = pos.getIndex();

            // exit if no input is left
            if (ti >= tlen)
                return offset;

            char ch = text.charAt(ti);
            // a ':' prefix means only time zone minutes follow
            if (ch == ':')
            {
                // A lone ':' at the end of the text yields FIELD_NULL, but pos has not moved past
                // it.
                if (++ti >= tlen)
                    return offset;
                pos.setIndex(ti);
                ch = text.charAt(ti);
                tzm_only = true;
            }

            // idendify negative or positive offset
            // ...processing numbers is easier without preceeding '-/+'
            if (Character.isDigit(ch) ||
                    (ti + 2 <= tlen && (ch == '+' || ch == '-')))
            {
                offset = 0;
                int min = 0;
                int hr  = 0;

                boolean isNegative;
                if (ch == '-')
                {
                    isNegative = true;
                    ti++;
                }
                else
                {
                    isNegative = false;
                    if (ch == '+')
                        ti++;
                }

                // parse hour and convert to milliseconds
                pos.setIndex(ti);
                // toNumber returns negative error codes (-5058, -5062), so a negative result
                // leaves offset at 0, not FIELD_NULL.
                if ((hr = toNumber(text, tlen, pos, 2, false, fx, fm)) >= 0)
                {
                    // if time zone minutes
                    if (tzm_only)
                    {
                        min = hr;
                        int[] fa = OraDateFormatPattern.FORMAT_ATTR[OraDateFormatPattern.TZM];
                        // With ':' only minutes are read; -59..59 is allowed, e.g. ":30" gives 30
                        // * 60000 = 1800000 ms.
                        if ((isNegative && -min < fa[OraDateFormatPattern.FORMAT_ATTR_LOW])
                                || (!isNegative && min > fa[OraDateFormatPattern.FORMAT_ATTR_HIGH]))
                            return FIELD_NULL;
                        offset = min * MILLISECONDS_PER_MINUTE;
                    }
                    else // time zone hours
                    {
                        int[] fa = OraDateFormatPattern.FORMAT_ATTR[OraDateFormatPattern.TZH];
                        // Hours must lie in -12..14; "+15" gives FIELD_NULL.
                        if ((isNegative && -hr < fa[OraDateFormatPattern.FORMAT_ATTR_LOW])
                                || (!isNegative && hr > fa[OraDateFormatPattern.FORMAT_ATTR_HIGH]))
                            return FIELD_NULL;
                        // Example: "-05:30" gives 5*3600000 + 30*60000 = 19800000, negated below
                        // to -19800000.
                        offset = hr * MILLISECONDS_PER_HOUR;

                        // minutes may follow directly or separated by a colon, ex: '-HH:MI'
                        ti = pos.getIndex();

                        // relax using ':' which should only preceed MI
                        if (ti < tlen && text.charAt(ti) == ':')
                        {
                            ti++;
                            pos.setIndex(ti);
                        }

                        // skip a '+' sign before the minutes
                        if (ti < tlen && text.charAt(ti) == '+')
                        {
                            ti++;
                            pos.setIndex(ti);
                        }

                        // parse minutes
                        if (ti < tlen &&
                                (min = toNumber(text, tlen, pos, 2, false, fx, fm)) >= 0)
                        {
                            fa = OraDateFormatPattern.FORMAT_ATTR[OraDateFormatPattern.TZM];
                            // Minutes here are unsigned, so only 0..59 passes; the sign is applied
                            // to the whole offset afterwards.
                            if (min < fa[OraDateFormatPattern.FORMAT_ATTR_LOW] ||
                                    min > fa[OraDateFormatPattern.FORMAT_ATTR_HIGH])
                                return FIELD_NULL;
                            offset += min * MILLISECONDS_PER_MINUTE;
                        }
                    }
                }
                // The sign is applied once after hours and minutes are summed, so both share it.
                if (isNegative)
                    offset = -offset;
            }
            return offset;
        }

        private int toNumber(String text, int tlen, ParsePosition pos, int flen,
                             boolean sep, boolean fx, boolean fm) {
            int ti = pos.getIndex();
            // The caller must ensure pos is inside the text; charAt throws otherwise.
            char ch = text.charAt(ti);

            // first digit must exist to continue processing numeric input
            if (!Character.isDigit(ch))
                return -5058;
            int num = Character.digit(ch, 10);

            // process digits to field length or separator
            int fi = 1;
            ti++;
            // At most flen digits are read, e.g. flen 2 on "123" yields 12 with pos after "2".
            for (; fi < flen && ti < tlen; fi++, ti++) {
                ch = text.charAt(ti);
                // The grouping separator is looked up for each character; with sep false it ends
                // the number.
                if (ch == symbols.getGroupingSeparator())
                {
                    // include thousands separator
                    if (sep) {
                    }
                    else // drop out if separator not allowed
                        break;
                }
                else if (Character.isDigit(ch))
                {
                    num = (num * 10) + Character.digit(ch, 10);
                }
                else // drop out if end of data or field
                    break;
            }

            // field length must match number of input characters
            // ...if format exact option is set (FX) and no
            // ...extra input matched (FM) option is not set
            if (fx && !fm && fi != flen)
                return -5062;

            pos.setIndex(ti);
            return num;
        } // end of toNumber method

    } // end of OraSimpleDateFormatDelegate Class

    /**
     * Constructor
     * @param pattern String date/timestamp format pattern
     * @param localeInfo OraLocaleInfo containing appropriate locale information
     * @param sessionTimeZone TimeZone default time zone
     * @throws ParseException
     */
    public OraTemporalDatumFormat(String pattern, OraLocaleInfo localeInfo, TimeZone sessionTimeZone) throws ParseException {
        this.delegate = new OraSimpleDateFormatDelegate(pattern, localeInfo);
        this.sessionTimeZone = sessionTimeZone;
        applyPattern(pattern);
    }

    /**
     * Get the OraLocaleInfo set up in the constructor
     * @return OraLocaleInfo containing appropriate locale information
     */
    public final OraLocaleInfo getOraLocaleInfo() {
        return this.delegate.localeInfo;
    }

    /**
     * Get the locale set in the OraLocaleInfo set up in the constructor
     * @return Locale
     */
    public final Locale getLocale() {
        return this.delegate.localeInfo.getLocale();
    }

    /**
     * Keep track of the connection
     * @param connection
     */
    public final void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Get the connection set by setConnection
     * @return connection
     */
    public final Connection getConnection() {
        return this.connection;
    }

    protected final String getSavedPattern() {
        return this.delegate.savedPattern;
    }

    protected TimeZone getSessionTimeZone() {
        return this.sessionTimeZone;
    }

    protected abstract OraTemporalDatum getTemporalDatum(Calendar cal, int nanos);

    @Override
    public Object clone() {
        OraTemporalDatumFormat osdf = (OraTemporalDatumFormat) super.clone();
        // The delegate is cloned because its calendar and pattern state change on every format and
        // parse.
        osdf.delegate = (OraSimpleDateFormatDelegate) this.delegate.clone();
        osdf.delegate.owner = osdf;
        osdf.connection = this.connection;
        return osdf;
    }
    
    /**
     * Apply and verify a date pattern string
     * @param pattern The pattern to use
     * @see java.text.SimpleDateFormat#applyPattern(String)
     */
    public void applyPattern(String pattern) throws ParseException {
        // The delegate is updated before savedPattern, so a ParseException leaves the saved
        // pattern unchanged.
        this.delegate.gdkApplyPattern(pattern);
        this.delegate.savedPattern = pattern;
    }

    /**
     * Return format pattern string
     * @see java.text.SimpleDateFormat#toPattern()
     */
    public String toPattern() {
        return getSavedPattern();
    }

    /**
     * Get the pattern last applied to the delegate
     * @see java.text.SimpleDateFormat#toPattern()
     */
    protected String getLastPattern() {
        // Can differ from toPattern, since parse and format reapply patterns on the delegate.
        return this.delegate.toPattern();
    }

    /**
     * Get Calendar in the internal delegate
     * @return Calendar
     */
    public Calendar getCalendar() {
        return delegate.getCalendar();
    }

    /**
     * apply the pattern to the parser
     * This method is separated from format as there are some secondary effects on parse
     * @param pattern the pattern to use
     * @throws ParseException
     */
    protected void applyParsePattern(String pattern)
            throws ParseException
    {
        // SP and TH suffixes are rejected for parsing unless they are quoted
        String uc = pattern.toUpperCase(Locale.US);
        StringBuffer pat =  new StringBuffer(pattern);

        // check SP suffix
        int pos = -1;
        // Each SP is unquoted when an even number of double quotes precede it; 0 or 2 quotes
        // before it throw, 1 means it sits inside a literal.
        while ((pos = uc.indexOf("SP", pos+1)) >= 0) //$NON-NLS-1$
        {
            // count the quotes before the suffix
            int i = -1;
            int cnt = 0;
            // Counts quotes only up to pos; the i != -1 test stops the loop once no more quotes
            // exist.
            while ((i = uc.indexOf('"', i+1)) < pos && i!=-1) //$NON-NLS-1$
                ++cnt;
            // throw exception if not quoted
            if ((cnt % 2) == 0) {
                throw new ParseException(Messages.getString("OraSimpleDATEFormat.63"), pos); //$NON-NLS-1$
            }
        }

        // check TH ordinal suffix
        pos = -1;
        while ((pos = uc.indexOf("TH", pos+1)) >= 0) //$NON-NLS-1$
        {
            // if month, don't need to check
            if (pos > 2 && uc.substring(pos-3, pos+2).equals("MONTH")) //$NON-NLS-1$
                continue;

            // count the quotes before the suffix
            int i = -1;
            int cnt = 0;
            while ((i = uc.indexOf('"', i+1)) < pos && i!=-1) //$NON-NLS-1$
                ++cnt;
            // throw exception if not quoted
            if ((cnt % 2) == 0) {
                throw new ParseException(Messages.getString("OraSimpleDATEFormat.63"), pos); //$NON-NLS-1$
            }
        }
        delegate.gdkApplyPattern(pat.toString());
    }

    /**
     * Apply and verify a date pattern string
     * @param pattern The pattern to use
     * @throws ParseException
     * @see java.text.SimpleDateFormat#applyPattern(String)
     */
    protected void applyFormatPattern(String pattern)
            throws ParseException
    {
        delegate.gdkApplyPattern(pattern);
    }

    /**
     * Primary parse routine, parse a String as an internal date or timestamp type per save pattern
     * @param source string to parse
     * @param pos position to parse from
     * @return Datum generated per serialization disposition
     */
    public abstract Datum parse(String source, ParsePosition pos);

    /**
     * Parse string as internal date or timestamp type per pattern
     * @param source
     * @throws ParseException
     */
    public Datum parse(String source) throws ParseException {
        return parse(source, new ParsePosition(0));
    }

    /**
     * parseObject Override
     * @param source string to parse
     * @param pos position to parse from
     * @return Datum generated per serialization disposition
     */
    @Override
    public final Datum parseObject(String source, ParsePosition pos) {
        return this.parse(source, pos);
    }

    /**
     * Parse as OraTemporalType
     * @param text String to parse
     * @param pos ParsePosition starting point
     * @param prepareTimeZone TimeZone for calendar
     * @param parseTimezone whether to read the time zone from the text
     * @return OraTemporalDatum filled in
     */
    protected OraTemporalDatum parseTemporalDatum(String text, ParsePosition pos, TimeZone prepareTimeZone, boolean parseTimezone) {
        // Null or empty text yields null without touching the delegate or pos.
        if (text != null && text.length() > 0
                ){
            ParsePosition savedPos = new ParsePosition(pos.getIndex());
            // The zone and current time are set on the shared calendar before parsing, so fields
            // absent from the text take today's values in that zone.
            prepareToParse(prepareTimeZone);
            // Assumes the delegate returns a non-null Date; a failed parse would make the next
            // line throw.
            Date date = this.delegate.parse(text, pos);
            long time = date.getTime();
            int nanos = ((date instanceof Timestamp) ? ((Timestamp)date).getNanos() : 0);

            // Reparsing starts from savedPos, the index before the first parse moved pos, so the
            // TZR search sees the same text.
            TimeZone timeZone = (parseTimezone? this.delegate.reparseforTimeZone(text, savedPos): prepareTimeZone);
            if (timeZone == null)
                timeZone = prepareTimeZone;
            Calendar cal = getDatumParseCalendar(time, timeZone);
            return getTemporalDatum(cal, nanos);
        }
        return null;
    }

    /**
     * Parse as OraTemporalType (no TIMEZONE)
     * @param text String to parse
     * @param pos ParsePosition starting point
     * @param prepareTimeZone TimeZone for calendar
     * @return OraTemporalDatum filled in
     */
    protected OraTemporalDatum parseTemporalDatum(String text, ParsePosition pos, TimeZone prepareTimeZone) {
        return parseTemporalDatum(text, pos, prepareTimeZone, false);
    }

    private void prepareToParse(TimeZone timezone) {
        this.delegate.applyTimeZone(timezone);
        // fields not given by the text default to the current date and time
        this.delegate.applyTimeInMillis(new java.util.Date().getTime());
    }

    /**
     * Format as OraTemporalDatum
     * @param temporalDatum OraTemporalDatum to format
     * @param toAppendTo StringBuffer containing output
     * @param pos FieldPosition
     * @return StringBuffer containing formatted output
     */
    protected StringBuffer formatTemporalDatum(OraTemporalDatum temporalDatum, StringBuffer toAppendTo, FieldPosition pos) {
        if (temporalDatum != null) {
            prepareToFormat(temporalDatum.getTimeZone());
            return this.delegate.format(temporalDatum.toTimestamp(), toAppendTo, pos);
        }
        return toAppendTo;
    }

    private void prepareToFormat(TimeZone timezone) {
        this.delegate.applyTimeZone(timezone);
    }

    /**
     * Get Truncated Calendar for format formatting
     * @param timezone TimeZone
     * @return Calendar using the desired TimeZone and all fields unset
     */
    protected Calendar getDatumFormatCalendar(TimeZone timezone) {
        // Clones the shared calendar so clearing it does not disturb the delegate.
        Calendar cal = (Calendar)this.delegate.shareCalendar().clone();
        cal.clear();
        cal.setTimeZone(timezone);
        return cal;
    }

    /**
     * Get Calendar for parsing
     * @param time milliseconds to set
     * @param timezone TimeZone
     * @return Calendar using the desired TimeZone set to the given time
     */
    protected Calendar getDatumParseCalendar(long time, TimeZone timezone) {
        // A new US-locale calendar is used so the result does not depend on the delegate's
        // calendar.
        Calendar cal = Calendar.getInstance(timezone, Locale.US);
        cal.setTimeInMillis(time);
        return cal;
    }

}
