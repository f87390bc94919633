/*
 * Static facade over NLSProvider. Each method looks up the provider for the given connection and
 * delegates to it, and the class keeps no state of its own. The string constants hold their own
 * names as values. Of the overloads that take no FormatType, the date, timestamp and
 * timestamp-with-time-zone formats use FormatType.PREFERRED, while getFormat(connection, typecode)
 * calls the provider's own one-argument getFormat. Because the provider is looked up on every
 * call, anything these methods change, such as setNlsFromPrefs, updateDefaults or populateNLS, is
 * seen by later calls only if NLSProvider.getProvider returns the same provider for that
 * connection.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.text.Format;
import java.util.Map;
import java.util.TimeZone;

import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.nls.NLSProvider;

public class NLSUtils {

  public static final String NLS_LANG = "NLS_LANG";
  public static final String NLS_TERR = "NLS_TERR";
  public static final String NLS_SORT = "NLS_SORT";
  public static final String NLS_COMP = "NLS_COMP";
  
  public static final String NLS_DATE_LANG = "NLS_DATE_LANG";
  public static final String NLS_DATE_FORM = "NLS_DATE_FORM";
 
  public static final String NLS_TS_FORM = "NLS_TS_FORM";
  public static final String NLS_TS_TZ_FORM = "NLS_TS_TZ_FORM";

  public static final String NLS_DEC_SEP = "NLS_DEC_SEP";
  public static final String NLS_GRP_SEP = "NLS_GRP_SEP";

  public static final String NLS_CURR = "NLS_CURR";
  public static final String NLS_ISO_CURR = "NLS_ISO_CURR";
  public static final String NLS_LENGTH = "NLS_LENGTH";
  
  public static void setNlsFromPrefs(Connection connection) {
    NLSProvider.getProvider(connection).setNlsFromPrefs();
  }
  
  public static Object getValue(Connection connection, Object value) {
    return NLSProvider.getProvider(connection).getValue(value);
  }
  
  /**
   * A null formattype falls back to the provider's one-argument getValue, so callers can pass null
   * instead of choosing a type.
   */
  public static Object getValue(Connection connection, Object value, FormatType formattype) {
    if(formattype == null) {
      return NLSProvider.getProvider(connection).getValue(value);
    } else {
      return NLSProvider.getProvider(connection).getValue(value,formattype);
    }
  }
  
  public static void updateDefaults(Connection connection, Map<String, String> defaults) {
    NLSProvider.getProvider(connection).updateDefaults(defaults);
  }
  
  public static void populateNLS(Connection connection) {
    NLSProvider.getProvider(connection).populateNLS();
  }
  
  /**
   * The typecode is passed through to the provider unchanged, and the provider chooses the Format
   * for that type code and format type.
   */
  public static Format getFormat(Connection connection, int typecode, FormatType formattype) {
    return NLSProvider.getProvider(connection).getFormat(typecode, formattype);
  }
  
  public static String getDateFormat(Connection connection, FormatType formattype) {
    return NLSProvider.getProvider(connection).getDateFormat(formattype);
  }
  
  public static String getTimeStampWithTimeZoneFormat(Connection connection, FormatType formattype) {
    return NLSProvider.getProvider(connection).getTimeStampWithTimeZoneFormat(formattype);
  }

  public static String getTimeStampFormat(Connection connection, FormatType formattype) {
    return NLSProvider.getProvider(connection).getTimeStampFormat(formattype);
  }
  
  // These will return preferred values
  
  public static Format getFormat(Connection connection, int typecode) {
    // Unlike the three methods below, this overload does not pass FormatType.PREFERRED and leaves
    // the choice to the provider.
    return NLSProvider.getProvider(connection).getFormat(typecode);
  }
  
  public static String getDateFormat(Connection connection) {
    return getDateFormat(connection, FormatType.PREFERRED);
  }
  
  public static String getTimeStampWithTimeZoneFormat(Connection connection) {
    return getTimeStampWithTimeZoneFormat(connection, FormatType.PREFERRED);
  }

  public static String getTimeStampFormat(Connection connection) {
    return getTimeStampFormat(connection, FormatType.PREFERRED);
  }
  
  public static char getDecimalSeparator(Connection connection) {
    return NLSProvider.getProvider(connection).getDecimalSeparator();
  }
  
  /**
   * Formats an object as an SQL string.
   */
  public static String toSql(Connection connection, Object o) {
    // The result is whatever getSQL on the connection's provider produces for the object.
    return NLSProvider.getProvider(connection).getSQL(o);
  }
  
  public static String format(Connection connection, Object o) {
    return NLSProvider.getProvider(connection).format(o);
  }
    
  public static String getDBCharset(Connection connection) {
    return NLSProvider.getProvider(connection).getDBCharset();
  }
  
  public static TimeZone getDatabaseTimeZone(Connection connection) {
    return NLSProvider.getProvider(connection).getDatabaseTimeZone();
  }

  public static TimeZone getSessionTimeZone(Connection connection) {
    return NLSProvider.getProvider(connection).getSessionTimeZone();
  }

}
