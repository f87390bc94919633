package oracle.jdeveloper.db.adapter;

import java.util.Properties;

/**
 * This class handles the parsing and creation of db connection URL parameters.
 */
public class JDBCParametersParser {

  private static final String SEMICOLON = ";";
  private static final String COMMA = ",";
  private static final String EQUALS = "=";

  public JDBCParametersParser() {
    super();
  }

  /**
   * Create the parameter string using the given Properties.
   * @param params the parameters
   * @return the parameters as key=value pairs separated by semicolons, or null if there are none
   */
  public static String createParameterString(Properties params) {
    String ret = null;
    if (params != null && !params.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      // stringPropertyNames includes defaults and has no set order, so the pair order of the
      // result can vary.
      for (String key : params.stringPropertyNames()) {
        String val = params.getProperty(key);
        if (val != null) {
          if (sb.length() > 0)
            sb.append(SEMICOLON);
          sb.append(key).append(EQUALS).append(val);
        }
      }
      ret = sb.toString();
    }
    return ret;
  }

  /**
   * Parse the parameter string and populate the given Properties with the values.
   * Pairs are separated by semicolons, or by commas if the string has no semicolon.
   * @param paramStr the parameter string
   * @param pProperties the properties to populate
   */
  public static void parseParameterString(String paramStr, Properties pProperties) {
    if (paramStr != null && paramStr.length() > 0) {
      String[] params;
      // Commas separate pairs only when there is no semicolon and the string has both a comma and
      // an equals sign; otherwise semicolons are used.
      if (paramStr.contains(SEMICOLON) || !paramStr.contains(COMMA) || !paramStr.contains(EQUALS))
        params = paramStr.split(SEMICOLON);
      else
        params = paramStr.split(COMMA);
      for (String parm : params) {
        if (parm != null && parm.length() > 0) {
          // A value containing '=' splits into more than two parts and is ignored, as is a pair
          // without '='.
          String[] vals = parm.split(EQUALS);
          // Later duplicate keys overwrite earlier ones.
          if (vals.length == 2)
            pProperties.put(vals[0].trim(), vals[1].trim());
        }
      }
    }
  }
}
