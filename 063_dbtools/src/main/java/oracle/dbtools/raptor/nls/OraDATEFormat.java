package oracle.dbtools.raptor.nls;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import oracle.dbtools.raptor.datatypes.objects.OraDATE;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.DATE;

/**
 * Formats and parses oracle.sql.DATE values using an Oracle
 * datetime format pattern.
 */
@SuppressWarnings("serial")
public class OraDATEFormat extends OraTemporalDatumFormat
{
  /**
   * Creates a OraDATEFormat using the given pattern and default date-time fields.
   * 
   * @param pattern the given pattern
   * 
   * @throws ParseException if the given pattern is invalid
   */
  public OraDATEFormat(String pattern, OraLocaleInfo localeInfo)
    throws ParseException
  {
    this(pattern, localeInfo, null);
  }

  /**
   * Creates a OraDATEFormat using the given pattern and session time zone.
   * 
   * @param pattern the given pattern
   * 
   * @throws ParseException if the given pattern is invalid
   */
  public OraDATEFormat(String pattern, OraLocaleInfo localeInfo, TimeZone sessionTimeZone)
    throws ParseException
  {
    super(pattern, localeInfo, sessionTimeZone);
  }

  /**
   * Applies the given pattern as the base class does, but rejects
   * unquoted fractional second and time zone elements.
   * 
   * @param pattern the pattern to apply
   * 
   * @throws NullPointerException if the pattern is null
   * @throws ParseException if the pattern is invalid
   */
  @Override
  public void applyPattern(String pattern)
    throws ParseException
  {
    // The search runs on an upper-cased copy so that "ff" and "tz" elements are caught as well as
    // "FF" and "TZ"; Locale.US keeps the case mapping independent of the default locale.
    String        uc = pattern.toUpperCase(Locale.US);
    StringBuffer  pat = new StringBuffer(pattern);
    
    // an even number of preceding quotes means the element is outside a literal
    for (int i, cnt, pos = -1; (pos = uc.indexOf("FF", pos + 1)) >= 0; ) 
    {
      // Counts the double quotes that open or close literal text before pos; the loop stops at the
      // first quote at or past pos, or when no quote remains.
      for (i = -1, cnt = 0; (i = uc.indexOf('"', i + 1)) < pos && i != -1; cnt++)
        ;

      // An even count means the element sits outside any quoted literal. For "HH:MI:SS.FF" the
      // count is 0 and the pattern is rejected, while for 'YYYY "FF"' the count is 1 and the
      // pattern is kept.
      if (cnt % 2 == 0)
        throw new ParseException(Messages.getString("OraDATEFormat.7"), pos); //$NON-NLS-1$
    }
    
    // The bound pos <= length - 3 keeps charAt(pos + 2) inside the string, so a pattern ending in
    // "TZ" has no character to inspect and is accepted.
    for (int i, cnt, pos = -1; (pos = uc.indexOf("TZ", pos + 1)) >= 0 && pos <= uc.length() - 3; ) 
    {
      char c;
      
      // Only TZR, TZD, TZH and TZM are time zone elements; any other "TZ" run is left for the base
      // class to judge.
      if ((c = uc.charAt(pos + 2)) != 'R' && 
           c != 'D' && 
           c != 'H' && 
           c != 'M')
        continue;
      
      for (i = -1, cnt = 0; (i = uc.indexOf('"', i + 1)) < pos && i != -1; cnt++)
        ;

      if (cnt % 2 == 0)
        throw new ParseException(Messages.getString("OraDATEFormat.9"), pos); //$NON-NLS-1$
    }

    // The pattern passes on with its original case, since the upper-cased copy serves only the
    // checks above.
    super.applyPattern(pat.toString());
  }

  /**
   * Compares for equality; only OraDATEFormat instances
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

    // The instanceof test keeps this equality from matching other subclasses of the shared base
    // class when their base state happens to be equal.
    if (object instanceof OraDATEFormat && super.equals(object))
      return true;  
    
    return false;
  }

  /**
   * Retrieves the formatting of the given DATE.
   * 
   * @param date the DATE type
   *
   * @return  the formatted DATE string
   */
  public String format(DATE date) 
  {
    // The StringBuffer and FieldPosition are only scratch arguments here; only the resulting text
    // is returned.
    return format(date, new StringBuffer(), new FieldPosition(1000)).toString();
  }

  /**
   * Retrieves the formatting of the given DATE. This is 
   * allowable since the DATE stores up to the second, so
   * no nano second is needed.
   * 
   * @param date the DATE type
   * @param toAppendTo the string buffer to append
   * @param pos the field position
   *
   * @return a string buffer with the formatted DATE at the 
   * end of the string buffer.
   */
  public StringBuffer format(DATE date, StringBuffer toAppendTo, FieldPosition pos) 
  {
    return formatTemporalDatum(OraDATE.getInstance(date), toAppendTo, pos);
  }

  /**
   * Retrieves the formatting of the given DATE object.
   * 
   * @param obj the DATE object
   * @param toAppendTo the string buffer to append
   * @param pos the field position
   *
   * @return a string buffer with the formatted DATE at the 
   * end of the string buffer.
   */
  @Override
  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
  {
    // A null value passes through as a null DATE so that the typed overload decides how null is
    // formatted; any other type is rejected.
    if (obj == null || obj instanceof DATE)
      return format((DATE)obj, toAppendTo, pos);

    throw new IllegalArgumentException(Messages.getString("OraDATEFormat.13")); //$NON-NLS-1$
  }

  /**
   * Retrieves the parsing of the given string. This is allowable 
   * since the underlying DATE still stores up to the second.
   * 
   * @param text the given string
   * 
   * @return  the DATE object
   */
  @Override
  public DATE parse(String text, ParsePosition pos)
  {
    // The text is parsed in UTC rather than the session zone, because DATE holds no time zone.
    OraDATE   temporalDatum = (OraDATE)parseTemporalDatum(text, pos, UTC);
    
    // A null datum means parsing failed, and pos then carries the failure detail from the base
    // class.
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
    // The nanos argument is ignored, because DATE keeps no fractional seconds.
    OraDATE ret = OraDATE.getInstance(calendar);
    ret.setSessionTimeZone(getSessionTimeZone());
    return ret;
  }  
}
