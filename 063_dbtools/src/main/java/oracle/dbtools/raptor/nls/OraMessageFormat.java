package oracle.dbtools.raptor.nls;

import java.text.MessageFormat;
import java.util.Locale;

import oracle.dbtools.raptor.datatypes.objects.OraDATE;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMP;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPLTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.sql.DATE;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * MessageFormat that first converts oracle.sql NUMBER and datetime arguments into BigDecimal and
 * date values that standard message formats can render.
 */
public class OraMessageFormat extends MessageFormat
{
  /**
   * Retrieves the MessageFormat object
   * 
   * @param pattern The pattern to initialize
   */
  public OraMessageFormat(String pattern)
  {
    super(pattern);
  }

  /**
   * Retrieves the MessageFormat object
   * 
   * @param pattern The pattern to initialize
   * @param locale The locale to get numeric/date specific formatter
   */
  public OraMessageFormat(String pattern, Locale locale)
  {
    super(pattern, locale);
  }

  /**
   * Retrieves string based on the pattern (notice uses message format 
   * curly braces including multiple arguments) and format oracle.sql 
   * objects into core objects
   * 
   * @param pattern the pattern to format
   * @param arguments the argument to format
   * 
   * @return the formatted string based on the pattern and arguments
   */
  public static String format(String pattern, Object... arguments)
  {
    // Without an NLS provider, TIMESTAMPLTZ values are converted with the default zones of
    // OraTIMESTAMPLTZ.
    return format(pattern, null, arguments);
  }

  /**
   * Retrieves string based on the pattern (notice uses message format 
   * curly braces including multiple arguments) and format oracle.sql 
   * objects into core objects
   * 
   * @param pattern the pattern to format
   * @param nlsProvider the NLS provider to get timezones
   * @param arguments the argument to format
   * 
   * @return the formatted string based on the pattern and arguments
   */
  public static String format(String pattern, DefaultNLSProvider nlsProvider, Object... arguments)
  {
    OraMessageFormat temp = new OraMessageFormat(pattern);
    
    // The conversion writes into the caller's arguments array, so for varargs passed as an
    // explicit array the caller sees the converted values afterwards.
    for (int i = 0; i < arguments.length; i++)
      try
      {
        // Only the listed types are converted; any other argument reaches MessageFormat unchanged.
        if (arguments[i] instanceof NUMBER)
          arguments[i] = ((NUMBER)arguments[i]).bigDecimalValue();
        else if (arguments[i] instanceof DATE)
          arguments[i] = OraDATE.getInstance(
                           (DATE)arguments[i]
                         ).getTime();
        else if (arguments[i] instanceof TIMESTAMP)
          arguments[i] = OraTIMESTAMP.getInstance(
                           (TIMESTAMP)arguments[i]
                         ).getTime();
        else if (arguments[i] instanceof TIMESTAMPTZ)
          arguments[i] = OraTIMESTAMPTZ.getInstance(
                           (TIMESTAMPTZ)arguments[i]
                         ).getTime();
        else if (arguments[i] instanceof TIMESTAMPLTZ)
        {
          // The session and database zones decide which instant a local-time-zone value stands
          // for, so the two branches can yield different times for the same value.
          if (nlsProvider != null)
            arguments[i] = OraTIMESTAMPLTZ.getInstance(
                             (TIMESTAMPLTZ)arguments[i], 
                             nlsProvider.getSessionTimeZone(), 
                             nlsProvider.getDatabaseTimeZone()
                           ).getTime();
          else
            arguments[i] = OraTIMESTAMPLTZ.getInstance(
                             (TIMESTAMPLTZ)arguments[i]
                           ).getTime();
        }
      }      
      catch (Exception ignore)
      {
        // leave the argument unconverted
      }

    // Each argument that failed conversion is formatted in its original form, because the
    // exception was swallowed.
    return temp.format(arguments);
  }
}
