package oracle.dbtools.raptor.nls;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMP;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.TIMESTAMP;

/**
 * Formats and parses oracle.sql.TIMESTAMP values using an Oracle
 * datetime format pattern.
 */
@SuppressWarnings("serial")
public class OraTIMESTAMPFormat extends OraTemporalDatumFormat
{
  /**
   * Creates a OraTIMESTAMPFormat using the given pattern and default date-time fields.
   * 
   * @param pattern the given pattern
   * 
   * @throws ParseException if the given pattern is invalid
   */
  public OraTIMESTAMPFormat(String pattern, OraLocaleInfo localeInfo)
    throws ParseException
  {
    this(pattern, localeInfo, null);
  }

  /**
   * Creates a OraTIMESTAMPFormat using the given pattern and session time zone.
   * 
   * @param pattern the given pattern
   * 
   * @throws ParseException if the given pattern is invalid
   */
  public OraTIMESTAMPFormat(String pattern, OraLocaleInfo localeInfo, TimeZone sessionTimeZone)
    throws ParseException
  {
    super(pattern, localeInfo, sessionTimeZone);
  }

  /**
   * Applies the given pattern as the base class does, but rejects
   * unquoted time zone elements.
   * 
   * @param pattern the pattern to apply
   * 
   * @throws NullPointerException if the pattern is null
   * @throws ParseException if the given pattern is invalid
   */
  @Override
  public void applyPattern(String pattern)
    throws ParseException
  {
    // The search runs on an upper-cased copy so that "tz" is caught as well as "TZ"; Locale.US
    // keeps the case mapping independent of the default locale. Fractional seconds (FF) stay
    // allowed here, unlike in the DATE format.
    String        uc = pattern.toUpperCase(Locale.US);
    StringBuffer  pat = new StringBuffer(pattern);

    // an even number of preceding quotes means the element is outside a literal
    for (int i, cnt, pos = -1; (pos = uc.indexOf("TZ", pos + 1)) >= 0 && pos <= uc.length() - 3; ) 
    {
      char c;
      
      // Only TZR, TZD, TZH and TZM count as time zone elements; other "TZ" runs are left to the
      // base class.
      if ((c = uc.charAt(pos + 2)) != 'R' && 
           c != 'D' && 
           c != 'H' && 
           c != 'M')
        continue;
      
      // Counts the double quotes before pos; the loop ends at the first quote at or past pos, or
      // when no quote remains.
      for (i = -1, cnt = 0; (i = uc.indexOf('"', i + 1)) < pos && i != -1; cnt++)
        ;

      // An even count means the element is outside a quoted literal. For "HH24:MI TZH" the count
      // is 0 and the pattern is rejected, while for 'HH24 "TZH"' the count is 1 and it is kept.
      if (cnt % 2 == 0)
        throw new ParseException(Messages.getString("OraTIMESTAMPFormat.11"), pos); //$NON-NLS-1$
    }

    // The original pattern, not the upper-cased copy, goes to the base class.
    super.applyPattern(pat.toString());
  }

  /**
   * Compares for equality; only OraTIMESTAMPFormat instances
   * (or subclasses) can be equal to this object.
   * 
   * @param object the object to be compared to this 
   * object for logical equality
   * 
   * @return whether the object is equal to this or not
   */
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
      return true;

    // The instanceof test keeps this equality from matching sibling subclasses of the base class.
    if (object instanceof OraTIMESTAMPFormat && super.equals(object))
      return true;  
    
    return false;
  }
  
  /**
   * Retrieves the formatting of the given TIMESTAMP.
   * 
   * @param date the TIMESTAMP type
   *
   * @return  the formatted TIMESTAMP string
   */
  public String format(TIMESTAMP date) 
  {
    return format(date, new StringBuffer(), new FieldPosition(1000)).toString();
  }

  /**
   * Retrieves the formatting of the given TIMESTAMP.
   * 
   * @param date the TIMESTAMP type
   * @param toAppendTo the string buffer to append
   * @param pos the field position
   *
   * @return a string buffer with the formatted TIMESTAMP at the 
   * end of the string buffer.
   */
  public StringBuffer format(TIMESTAMP date, StringBuffer toAppendTo, FieldPosition pos) 
  {
    // Fractional seconds are kept through OraTIMESTAMP, so FF elements in the pattern can render
    // them.
    return formatTemporalDatum(OraTIMESTAMP.getInstance(date), toAppendTo, pos);
  }

  /**
   * Retrieves the formatting of the given TIMESTAMP object.
   * 
   * @param obj the TIMESTAMP object
   * @param toAppendTo the string buffer to append
   * @param pos the field position
   *
   * @return a string buffer with the formatted TIMESTAMP at the 
   * end of the string buffer.
   */
  @Override
  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
  {
    // A null value passes through as a null TIMESTAMP so that the typed overload decides how null
    // is formatted.
    if (obj == null || obj instanceof TIMESTAMP)
      return format((TIMESTAMP)obj, toAppendTo, pos);
    else 
      throw new IllegalArgumentException(Messages.getString("OraTIMESTAMPFormat.51")); //$NON-NLS-1$
  }
  
  /**
   * Retrieves the parsing of the given string.
   * 
   * @param text the given string
   * 
   * @return  the TIMESTAMP object
   */
  @Override
  public TIMESTAMP parse(String text, ParsePosition pos)
  {
    // The text is parsed in UTC, because TIMESTAMP holds no time zone.
    OraTIMESTAMP   temporalDatum = (OraTIMESTAMP)parseTemporalDatum(text, pos, UTC);
    
    return temporalDatum != null ? temporalDatum.getDatum() : null;
  }

  /**
   * Retrieves the instance of the OraTemporalDatum instance.
   * for this class for the given Calendar instance
   * 
   * @param calendar the Calendar instance
   * @param nanos the nano seconds in the Calendar
   * 
   * @return the instance of the OraTemporalDatum instance.
   */
  @Override
  protected OraTemporalDatum getTemporalDatum(Calendar calendar, int nanos)
  {
    // The nanos value is passed on so that parsed fractional seconds survive into the TIMESTAMP.
    OraTIMESTAMP ret = OraTIMESTAMP.getInstance(calendar, Integer.valueOf(nanos));
    ret.setSessionTimeZone(getSessionTimeZone());
    return ret;
  }  
}
