package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Provides utility methods for creating URI identifiers for DataX objects.
 */
public class DXIds {

  /**
   * Create a {@link URI} identifying a connection type. The {@link URI} will be unique for each
   * scheme passed in.
   *
   * @param scheme the URI's scheme
   *
   * @return a URI to the connection type
   */
  public static URI newConnectionTypeId(String scheme) {
    return newTypeId(scheme, "*");
  }

  /**
   * Create a {@link URI} identifying a connection query type. The {@link URI} will be unique for
   * the specific scheme and query passed in.
   *
   * @param scheme the URI's scheme
   * @param query the URI's query
   *
   * @return a URI to the connection type
   */
  public static URI newTypeId(String scheme, String query) {
    return newId(scheme, "*", query);
  }

  /**
   * Create a {@link URI} from a scheme, a connection and a query.
   *
   * @param scheme the URI's scheme
   * @param connection the URI's connection
   * @param query the URI's query
   *
   * @return a URI to the connection source
   */
  public static URI newId(String scheme, String connection, String query) {

    URI id = null;

    // Everything but letters, digits and a few punctuation marks is percent-encoded. This means
    // '&' and '=' inside a name cannot be mistaken for parameter delimiters.
    connection = encodeValue(connection, false);
    // The query becomes the URI path with a leading '/', which getPath strips again. A '/' inside
    // the query is kept unencoded.
    query = query != null ? "/" + encodeValue(query, true) : null;

    try {

      // The connection goes in as the authority and the encoded query as the path; no URI query or
      // fragment is used.
      id = new URI(scheme, connection, query, null, null);

    } catch (URISyntaxException e) {
      throw new DXException(e);
    }

    return id;

  }

  /**
   * Create a {@link URI} from a scheme, a connection and a query, with parameters appended to the
   * connection and the query.
   *
   * @param scheme the URI's scheme
   * @param connection the URI's connection
   * @param query the URI's query
   * @param connectionParameters the URI's connection parameters
   * @param queryParameters the URI's query parameters
   *
   * @return a URI to the connection source
   */
  public static URI newId(String scheme, String connection, String query, Map<String, String> connectionParameters, Map<String, String> queryParameters) {

    URI id = null;

    connection = encodeValue(connection, false);
    query = query != null ? "/" + encodeValue(query, true) : null;

    // Parameters are appended after a '&' with keys sorted, so the same map always yields the same
    // id; for example, {b=2, a=1} gives "&a=1&b=2".
    if (connectionParameters != null && !connectionParameters.isEmpty()) {
      connection += buildParametersString(connectionParameters);
    }
    if (queryParameters != null && !queryParameters.isEmpty()) {
      query += buildParametersString(queryParameters);
    }

    try {

      id = new URI(scheme, connection, query, null, null);

    } catch (URISyntaxException e) {
      throw new DXException(e);
    }

    return id;

  }

  /**
   * Query whether the given URI is for a ConnectionType.
   *
   * @param id is the URI to test
   *
   * @see DXIds#newConnectionTypeId(String scheme)
   */
  public static boolean isTypeId(URI id) {
    // Compares the decoded connection name, ignoring any parameters after '&'.
    return getConnectionName(id).equals("*");
  }

  /**
   * Return the ConnectionType from the id.
   *
   * @param id is a valid Job or ConnectionSource identifier
   *
   * @return the ConnectionType identifier
   */
  public static URI getConnectionTypeId(URI id) {
    return newConnectionTypeId(getConnectionTypeName(id));
  }

  /**
   * Return the type identifier, made of the scheme and the path, from the id.
   *
   * @param id is a valid Job or ConnectionSource identifier
   *
   * @return the type identifier
   */
  public static URI getTypeId(URI id) {
    return newTypeId(getConnectionTypeName(id), getPath(id));
  }

  /**
   * Return the connection type name of the Job or ConnectionSource. This is the scheme() of the
   * id.
   *
   * @param id is a valid Job or ConnectionSource identifier
   *
   * @return the connection type name
   */
  public static String getConnectionTypeName(URI id) {
    return id.getScheme();
  }

  /**
   * Return the connectionName of the Job or ConnectionSource. It is "*" for a ConnectionType
   * identifier.
   *
   * @param id is a valid Job or ConnectionSource identifier
   *
   * @return the connectionName
   */
  public static String getConnectionName(URI id) {
    // Parameters after the first '&' are cut off before decoding.
    return decodeValue(getSubstringBeforeDelimiter(id.getAuthority()));
  }

  /**
   * Return the path of the Job or ConnectionSource.
   *
   * @param id is a valid Job or ConnectionSource identifier
   *
   * @return the path, or null if the id has no path
   */
  public static String getPath(URI id) {

    String path = id.getPath();
    // An empty path means the id was built with no query. substring(1) drops the '/' that newId
    // added.
    return !"".equals(path) ? decodeValue(getSubstringBeforeDelimiter(path.substring(1))) : null;

  }

  /**
   * Return the parameters component of the Job or ConnectionSource for the connectionName part of
   * the authority. The value is returned as a {@code String} using "&amp;" as the delimiter
   * between pairs of the form {@code key=value}. The result may be null.
   *
   * @param id is a valid Job or ConnectionSource identifier
   *
   * @return the parameters component
   */
  public static String getConnectionParametersAsString(URI id) {
    // Null when there is no '&', or when nothing follows it.
    return getSubstringAfterDelimiter(id.getAuthority());
  }

  /**
   * Return the parameters component of the Job or ConnectionSource for the query part of the path.
   * The value is returned as a {@code String} using an ampersand "&amp;" as the delimiter between
   * pairs of the form {@code key=value}. The result may be null.
   *
   * @param id is a valid Job or ConnectionSource identifier
   *
   * @return the parameters component
   */
  public static String getQueryParametersAsString(URI id) {
    return getSubstringAfterDelimiter(id.getPath());
  }

  /**
   * Return the parameters component of the Job or ConnectionSource for the connectionName part of
   * the authority. Zero or more parameters may be present. The result is null when there are no
   * parameters.
   *
   * @param id is a valid Job or ConnectionSource identifier
   *
   * @return the parameters component
   */
  public static Map<String, String> getConnectionParameters(URI id) {

    Map<String, String> connectionParameters = null;
    String s = getConnectionParametersAsString(id);

    if (s != null) {
      connectionParameters = buildParametersMap(s);
    }
    return connectionParameters;

  }

  /**
   * Return the parameters component of the Job or ConnectionSource for the query part of the path.
   * Zero or more parameters may be present. The result is null when there are no parameters.
   *
   * @param id is a valid Job or ConnectionSource identifier
   *
   * @return the parameters component
   */
  public static Map<String, String> getQueryParameters(URI id) {

    Map<String, String> queryParameters = null;
    String s = getQueryParametersAsString(id);

    if (s != null) {
      queryParameters = buildParametersMap(s);
    }
    return queryParameters;

  }

// --------------------------------------------------------------------------------------------
// Implementation
// --------------------------------------------------------------------------------------------

  private static Map<String, String> buildParametersMap(String parameters) {

    // Each "key=value" pair is split at its first '='. Values are decoded; keys are kept as they
    // appear.
    Map<String, String> parametersMap = new HashMap<>();

    // split the parameters
    for (String parameter : parameters.split(PARAMETER_SPLIT_CHAR)) {

      // split key/value pair
      int i = parameter.indexOf(PARAMETER_VALUE_DELIMITER);
      parametersMap.put(parameter.substring(0, i), decodeValue(parameter.substring(i + 1)));

    }

    return parametersMap;

  }

  private static String buildParametersString(Map<String, String> parameters) {

    // The TreeSet sorts keys, so parameter order in the id is stable.
    SortedSet<String> keys = new TreeSet<String>(parameters.keySet());

    StringBuilder parameterBuilder = new StringBuilder();
    for (String parameterKey : keys) {
      parameterBuilder.append(PARAMETER_DELIMITER).append(encodeValue(parameterKey, false)).append(PARAMETER_VALUE_DELIMITER).append(encodeValue(parameters.get(parameterKey), false));
    }

    return parameterBuilder.toString();

  }

  /**
   * Returns the text before the first '&', or the whole string if there is none.
   */
  private static String getSubstringBeforeDelimiter(String s) {
    int i = s.indexOf(PARAMETER_DELIMITER);
    return i >= 0 ? s.substring(0, i) : s;
  }

  private static String getSubstringAfterDelimiter(String s) {

    String parameters = null;

    int i = s.indexOf(PARAMETER_DELIMITER);
    if (i >= 0) {
      String after = s.substring(i + 1);
      if (!after.isEmpty()) {
        parameters = after;
      }
    }

    return parameters;

  }

  /**
   * Null encodes to an empty string; for example, "a b" becomes "a%20b".
   */
  private static String encodeValue(String s, boolean isPath) {

    StringBuilder sb = new StringBuilder();

    if (s != null) {

      for (int i = 0; i < s.length(); ++i) {
        char c = s.charAt(i);
        if (Character.isLetterOrDigit(c) || isUnreservedPunctuation(c, isPath)) {
          sb.append(c);
        } else {
          sb.append(encodeChar(c));
        }
      }

    }

    return sb.toString();

  }

  /**
   * Decodes "%HH" escapes; for example, "a%20b" gives "a b". Text left after the loop is copied
   * unchanged.
   */
  private static String decodeValue(String s) {

    StringBuilder sb = new StringBuilder();

    int i = 0;
    while (i < s.length() - 2) {
      char c = s.charAt(i);
      if (c == '%') {
        sb.append(decodeChar(s.charAt(i + 1), s.charAt(i + 2)));
        i += 3;
      } else {
        sb.append(c);
        ++i;
      }
    }

    sb.append(s.substring(i, s.length()));

    return sb.toString();

  }

  // punctuation left unencoded; '/' only within a path
  private static boolean isUnreservedPunctuation(char c, boolean isPath) {
    return isPath && c == '/' || (c == '*' || c == '_' || c == '-' || c == '.' || c == '\'' || c == '(' || c == ')' || c == '!' || c == '~')? true:false;
  }

  private static final char[] HEX_CHAR_AT = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
          'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Indexed by the character code of '0'-'9' and 'A'-'F'; every other entry stays 0.
   */
  private static final int[] INT_VALUE_OF_HEX = new int[128];
  static {
    for (int i = 0; i < HEX_CHAR_AT.length; ++i) {
      INT_VALUE_OF_HEX[HEX_CHAR_AT[i]] = i;
    }
  }

  /**
   * Only the low eight bits are written, as two upper-case hex digits; for example, ' ' (0x20)
   * gives "%20".
   */
  private static String encodeChar(char c) {
    char cs[] = new char[3];
    cs[0] = '%';
    cs[1] = HEX_CHAR_AT[(c & 0xF0) >>> 4];
    cs[2] = HEX_CHAR_AT[c & 0x0F];
    return new String(cs);
  }

  private static char decodeChar(char hh, char ll) {
    // For example, '2' and '0' give 16*2 + 0 = 32, a space.
    return (char) (16 * INT_VALUE_OF_HEX[hh] + INT_VALUE_OF_HEX[ll]);
  }

  private static final String PARAMETER_SPLIT_CHAR = "&"; // & splits params
  private static final char PARAMETER_DELIMITER = '&'; // & splits params
  private static final char PARAMETER_VALUE_DELIMITER = '='; // = separates param key and param value


// --------------------------------------------------------------------------------------------
// Creation and construction
// --------------------------------------------------------------------------------------------

  private DXIds() {
  }


}
