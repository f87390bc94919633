package oracle.dbtools.raptor.timesten.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the attributes of a connection string of the in-memory database,
 * "key=value;key=value". Attribute names are case-insensitive: a name that is one of the keys
 * below is stored under that key's spelling, any other as written; the attributes keep their
 * order.
 */
public final class ConnectionStrParser {
  public static final String DSN_KEY = "DSN";
  public static final String PWD_KEY = "PWD";
  public static final String ORACLEPWD_KEY = "OraclePWD";
  public static final String ORACLE_NET_SERVICE_NAME_KEY = "OracleNetServiceName";
  public static final String TTC_SERVER_KEY = "TTC_SERVER";
  public static final String TTC_SERVER_DSN_KEY = "TTC_SERVER_DSN";
  public static final String TCP_PORT_KEY = "TCP_PORT";
  public static final String TTC_TIMEOUT_KEY = "TTC_TIMEOUT";

  private static final String[] KEYS = { DSN_KEY, PWD_KEY, ORACLEPWD_KEY, ORACLE_NET_SERVICE_NAME_KEY, TTC_SERVER_KEY,
                                         TTC_SERVER_DSN_KEY, TCP_PORT_KEY, TTC_TIMEOUT_KEY };

  private ConnectionStrParser() {
  }

  /** An attribute without "=" or without a name. */
  public static class ConnectionParsingException extends Exception {
    public ConnectionParsingException(String message) {
      super(message);
    }
  }

  /** The attributes of the string; empty entries (";;", a trailing ";") are skipped. */
  public static Map<String, String> getProperties(String connString) throws ConnectionParsingException {
    Map<String, String> attributes = new LinkedHashMap<String, String>();
    for (String entry : connString.split(";")) {
      if (entry.trim().isEmpty()) {
        continue;
      }
      int eq = entry.indexOf('=');
      if (eq <= 0 || entry.substring(0, eq).trim().isEmpty()) {
        throw new ConnectionParsingException("Invalid connection attribute: " + entry.trim());
      }
      String name = entry.substring(0, eq).trim();
      for (String key : KEYS) {
        if (key.equalsIgnoreCase(name)) {
          name = key;
        }
      }
      attributes.put(name, entry.substring(eq + 1).trim());
    }
    return attributes;
  }

  /** The attributes as a connection string, "key=value" joined by ";". */
  public static String getConnString(Map<?, ?> attributes) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<?, ?> attribute : attributes.entrySet()) {
      if (sb.length() > 0) {
        sb.append(';');
      }
      sb.append(attribute.getKey()).append('=').append(attribute.getValue());
    }
    return sb.toString();
  }
}
