package oracle.dbtools.raptor.nls;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPLTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.TIMESTAMPLTZ;

/**
 * Formats and parses oracle.sql.TIMESTAMPLTZ values using an Oracle
 * datetime format pattern.
 */
@SuppressWarnings("serial")
public class OraTIMESTAMPLTZFormat extends OraTemporalDatumFormat
{
  /**
   * Paired with the session time zone to map values between database and session local time; it
   * may be null if the caller passes null.
   */
  private TimeZone dbTimeZone;
  
  /**
   * Creates a OraTIMESTAMPLTZFormat using the given pattern and time zones.
   * 
   * @param pattern the given pattern
   * @param dbTimeZone the database time zone 
   * @param sessionTimeZone the session time zone
   * 
   * @throws ParseException if the given pattern is invalid
   */
  public OraTIMESTAMPLTZFormat(String pattern, OraLocaleInfo localeInfo, TimeZone dbTimeZone, TimeZone sessionTimeZone)
    throws ParseException
  {
    // dbTimeZone is assigned only after super returns, so if the base constructor calls an
    // overridden method, getDbTimeZone would return null at that point.
    super(pattern, localeInfo, sessionTimeZone);
    this.dbTimeZone = dbTimeZone;    
  }

  /**
   * Applies the given pattern as the base class does.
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
    // Unlike the DATE and TIMESTAMP formats, no elements are rejected here, so time zone elements
    // stay allowed; uc and pat are not needed by the base call.
    String        uc = pattern.toUpperCase(Locale.US);
    StringBuffer  pat = new StringBuffer(pattern);
    
    super.applyPattern(pat.toString());
  }

  /**
   * Compares for equality; only OraTIMESTAMPLTZFormat instances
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

    // The instanceof test keeps this equality from matching sibling subclasses; dbTimeZone takes
    // no part in the comparison.
    if (object instanceof OraTIMESTAMPLTZFormat && super.equals(object))
      return true;  
    
    return false;
  }
  
  /**
   * Retrieves the formatting of the given TIMESTAMPLTZ.
   * 
   * @param date the TIMESTAMPLTZ type
   *
   * @return  the formatted TIMESTAMPLTZ string
   */
  public String format(TIMESTAMPLTZ date) 
  {
    return format(date, new StringBuffer(), new FieldPosition(1000)).toString();
  }

  /**
   * Retrieves the formatting of the given TIMESTAMPLTZ.
   * 
   * @param date the TIMESTAMPLTZ type
   * @param toAppendTo the string buffer to append
   * @param pos the field position
   *
   * @return a string buffer with the formatted TIMESTAMPLTZ at the 
   * end of the string buffer.
   */
  public StringBuffer format(TIMESTAMPLTZ date, StringBuffer toAppendTo, FieldPosition pos) 
  {
    // Both zones are needed to render the stored value as a session-local time.
    return formatTemporalDatum(OraTIMESTAMPLTZ.getInstance(date, getSessionTimeZone(), getDbTimeZone()), toAppendTo, pos);
  }

  /**
   * Retrieves the formatting of the given TIMESTAMPLTZ object.
   * 
   * @param obj the TIMESTAMPLTZ object
   * @param toAppendTo the string buffer to append
   * @param pos the field position
   *
   * @return a string buffer with the formatted TIMESTAMPLTZ at the 
   * end of the string buffer.
   */
  @Override
  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
  {
    // A null value passes through as a null TIMESTAMPLTZ so that the typed overload decides how
    // null is formatted.
    if (obj == null || obj instanceof TIMESTAMPLTZ)
      return format((TIMESTAMPLTZ)obj, toAppendTo, pos);
    else 
      throw new IllegalArgumentException(Messages.getString("OraTIMESTAMPLTZFormat.80")); //$NON-NLS-1$
  }
  
  /**
   * Retrieves the parsing of the given string in the session time zone.
   * 
   * @param text the given string
   * 
   * @return  the TIMESTAMPLTZ object
   */
  @Override
  public TIMESTAMPLTZ parse(String text, ParsePosition pos)
  {
    // Unlike DATE and TIMESTAMP, the text is read as session local time, not UTC.
    OraTIMESTAMPLTZ   temporalDatum = (OraTIMESTAMPLTZ)parseTemporalDatum(text, pos, getSessionTimeZone());
    
    return temporalDatum != null ? temporalDatum.getDatum() : null;
  }

  /**
   * Retrieves the database time zone for this class.
   * 
   * @return the database time zone.
   */
  protected TimeZone getDbTimeZone()
  {
    return dbTimeZone;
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
    // Unlike the other formats, no separate setSessionTimeZone call is made; both zones go into
    // the factory call.
    return OraTIMESTAMPLTZ.getInstance(calendar, Integer.valueOf(nanos), getSessionTimeZone(),  getDbTimeZone());
  }  
}
