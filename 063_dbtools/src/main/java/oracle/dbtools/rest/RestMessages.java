/*
 * Supplies translated text for REST message keys from the RestMessages resource bundle. A lookup
 * follows the session language of the current script runner connection when a context exists, and
 * otherwise uses the JVM default locale. A missing key comes back as the key wrapped in
 * exclamation marks instead of an exception. format applies MessageFormat substitution on top of
 * the same lookup.
 */
package oracle.dbtools.rest;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSUtils;

public class RestMessages 
{
  /** Bundle name with full package. */
  private static final String BUNDLE_NAME = "oracle.dbtools.rest.RestMessages";
  /**
   * Each constant's value equals its name, and it serves as a key into the bundle.
   */
  public static final String ACCESS_METHOD_OUT = "ACCESS_METHOD_OUT";
  public static final String DATA_TYPE_DOUBLE = "DATA_TYPE_DOUBLE";
  public static final String SOURCE_FEED = "SOURCE_FEED";
  public static final String DATA_TYPE_INTEGER = "DATA_TYPE_INTEGER";
  public static final String METHOD_GET = "METHOD_GET";
  public static final String SOURCE_PLSQL = "SOURCE_PLSQL";
  public static final String SOURCE_QUERY_ONE_ROW = "SOURCE_QUERY_ONE_ROW";
  public static final String SOURCE_COLLECTION_QUERY = "SOURCE_COLLECTION_QUERY";
  public static final String SOURCE_COLLECTION_QUERY_ITEM = "SOURCE_COLLECTION_QUERY_ITEM";
  public static final String FORMAT_JSON = "FORMAT_JSON";
  public static final String METHOD_POST = "METHOD_POST";
  public static final String SOURCE_QUERY = "SOURCE_QUERY";
  public static final String SOURCE_TYPE_URI = "SOURCE_TYPE_URI";
  public static final String SOURCE_MEDIA = "SOURCE_MEDIA";
  public static final String DATA_TYPE_STRING = "DATA_TYPE_STRING";
  public static final String ENTITY_TAG_NONE = "ENTITY_TAG_NONE";
  public static final String ENTITY_TAG_HASH = "ENTITY_TAG_HASH";
  public static final String SOURCE_TYPE_HEADER = "SOURCE_TYPE_HEADER";
  public static final String METHOD_PUT = "METHOD_PUT";
  public static final String GEN_TEMPLATE_NOT_FOUND = "GEN_TEMPLATE_NOT_FOUND";
  public static final String DATA_TYPE_LONG = "DATA_TYPE_LONG";
  public static final String ACCESS_METHOD_INOUT = "ACCESS_METHOD_INOUT";
  public static final String METHOD_DELETE = "METHOD_DELETE";
  public static final String GEN_GROUP_FILE_NOT_FOUND = "GEN_GROUP_FILE_NOT_FOUND";
  public static final String ACCESS_METHOD_IN = "ACCESS_METHOD_IN";
  public static final String SOURCE_TYPE_RESPONSE = "SOURCE_TYPE_RESPONSE";
  public static final String DATA_TYPE_BOOLEAN = "DATA_TYPE_BOOLEAN";
  public static final String DATA_TYPE_TIMESTAMP = "DATA_TYPE_TIMESTAMP";
  public static final String DATA_TYPE_RESULTSET = "DATA_TYPE_RESULTSET";
  public static final String FORMAT_CSV = "FORMAT_CSV";
  public static final String ENTITY_TAG_QUERY = "ENTITY_TAG_QUERY";
  
  static {
    // initialize resource bundle
    RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
  }
  
  /** Private constructor since no object needs to be created. */
  private  RestMessages() {
  }
  
  public static String getString(String key) {
    try {
      Connection conn = null;
      // When a script runner context exists, the lookup goes through its connection's session
      // locale. The bundle loaded at class initialisation is used only when there is no context. A
      // context with a null connection falls back to the default locale in getString(key, conn).
      if(ScriptRunnerContext.getCurrentContext()!=null){
        conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
        return RestMessages.getString(key, conn);
      }
      else
        return RESOURCE_BUNDLE.getString(key);
    }
    catch(MissingResourceException e) {
      // If METHOD_GET were missing from the bundle, this would return "!METHOD_GET!", which gives
      // callers a visible marker instead of an exception.
      return '!' + key + '!';
    }
  }

  /**
   * Returns the translated message for the key.
   * @param key the key
   * @return translated message
   */
  public static String get(String key){
    return getString(key);
  }
    
  /** Resource bundle for the properties file. */
  private static final ResourceBundle RESOURCE_BUNDLE;  
  
  /**
   * Resolves the bundle on each call for the connection's NLS session locale, or for the default
   * locale when conn is null. ResourceBundle falls back to less specific locales, and finally to
   * the base bundle, when no exact translation exists.
   */
  public static String getString(String key, Connection conn) {
    Locale locale = Locale.getDefault();
    try {
      if(conn != null){
        locale =  NLSUtils.getNLSSessionLocale(conn);
        return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);        
      }else {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
      }      
    }
    catch(MissingResourceException e) {
      return '!' + key + '!';
    }
  }
 
  /** 
   * get a message with params (plug in details) returned as a string
   * @param key - lookup string in RestMessages
   * @param arguments - strings to plug in
   * @return - lookup string with text plugged in
   */
  public static String format (String key, Object...arguments){
    try {
      String resStr = RestMessages.getString(key);
      // The looked-up text is treated as a MessageFormat pattern, so {0}, {1} and so on are filled
      // from arguments in order, and single quotes in the text act as escapes. A pattern such as
      // "File {0} not found" with argument "a.stg" gives "File a.stg not found".
      return MessageFormat.format(resStr, arguments);
    }
    catch(MissingResourceException e) {
      return '!' + key + '!';
    }
  }  
}
