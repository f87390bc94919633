/*
 * Looks up localized text from the ResourceGeneratorMessages properties bundle, and formats it,
 * through one shared instance. The public string constants are the keys, and each key equals its
 * constant name. The instance loads its bundle once, for the JVM default locale, when the class
 * initializes; if the bundle cannot be found there, class initialization fails. The static methods
 * delegate to the instance methods. A lookup of a missing key returns the key wrapped in
 * exclamation marks instead of throwing.
 */
package oracle.dbtools.rest.resource.generator;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalizes strings from ResourceGeneratorMessages.properties.
 * 
 */
public class ResourceGeneratorMessages
{
  
  public static final String PLSQL_DESCRIPTION = "PLSQL_DESCRIPTION";
  public static final String JSON_ITEM_LABEL = "JSON_ITEM_LABEL";
  public static final String ResourceNotPaginated = "ResourceNotPaginated";
  public static final String PLSQL_LABEL = "PLSQL_LABEL";
  public static final String CSV_DESCRIPTION = "CSV_DESCRIPTION";
  public static final String ERROR_OUTBOUND_PARAMETER = "ERROR_OUTBOUND_PARAMETER";
  public static final String JSON_FEED_LABEL = "JSON_FEED_LABEL";
  public static final String CreateConstraintViolation = "CreateConstraintViolation";
  public static final String DeleteMissingFilter = "DeleteMissingFilter";
  public static final String JSON_QUERY_DESCRIPTION = "JSON_QUERY_DESCRIPTION";
  public static final String JSON_QUERY_SINGLE_DESCRIPTION = "JSON_QUERY_SINGLE_DESCRIPTION";
  public static final String CSV_LABEL = "CSV_LABEL";
  public static final String MEDIA_DESCRIPTION = "MEDIA_DESCRIPTION";
  public static final String JSON_QUERY_LABEL = "JSON_QUERY_LABEL";
  public static final String JSON_COLLECTION_LABEL = "JSON_COLLECTION_LABEL";
  public static final String JSON_ITEM_DESCRIPTION = "JSON_ITEM_DESCRIPTION";
  public static final String JSON_COLLECTION_DESCRIPTION = "JSON_COLLECTION_DESCRIPTION";
  public static final String JSON_QUERY_SINGLE_LABEL = "JSON_QUERY_SINGLE_LABEL";
  public static final String JSON_FEED_DESCRIPTION = "JSON_FEED_DESCRIPTION";
  public static final String MEDIA_LABEL = "MEDIA_LABEL";
  
  /**
   * The bundle base name has to match the package-qualified properties file that the class's own
   * class loader can see.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages"; //$NON-NLS-1$
  private static final ResourceGeneratorMessages INSTANCE = new ResourceGeneratorMessages();
  private final ResourceBundle m_bundle;
  
  private ResourceGeneratorMessages()
  {
    super();
    m_bundle = ResourceBundle.getBundle(BUNDLE_NAME,
        Locale.getDefault(),
        ResourceGeneratorMessages.class.getClassLoader());
  }

  protected String getStringImpl( final String key )
  {
    try
    {
        return m_bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
        // A missing key becomes a visible marker such as "!CSV_LABEL!" so that untranslated text
        // shows up in output rather than failing the request.
        return '!' + key + '!';
    }
  }
  
  public static String getString( final String key )
  {
    return INSTANCE.getStringImpl( key );
  }
  
  /**
   * Same as {@link #getString(String)}.
   */
  public static String get( final String key )
  {
    return getString( key );
  }
  
  /**
   * Returns formatted text containing values associated with key.
   * 
   * @see MessageFormat
   */
  protected String formatImpl( final String key, final Object... arguments )
  {
    try
    {
        // The bundle value is used as a MessageFormat pattern, so "{0}" is replaced by the first
        // argument and single quotes in the value act as escapes.
        return MessageFormat.format( m_bundle.getString(key), arguments );
    }
    catch (MissingResourceException e)
    {
        return '!' + key + '!';
    }
  }
  
  public static String format( final String key, final Object... arguments )
  {
    return INSTANCE.formatImpl( key, arguments );
  }
  
  /**
   * If the value is a single letter, its character code is returned; otherwise
   * the value is parsed as a number.
   */
  public final Integer getIntegerImpl( final String key )
  {
    final String s = getStringImpl( key );
    // For example, a value of "A" yields 65, the character code, while "7" is not a letter and
    // falls through to parsing.
    if ( s.length() == 1 && Character.isLetter( s.charAt( 0 ) ) )
    {
      return new Integer( (int)s.charAt( 0 ) );      
    }
    else
    {
      // A non-numeric value, including the "!key!" marker for a missing key, makes this throw
      // NumberFormatException.
      return Integer.valueOf( s );
    }
  }
  
  /**
   * Returns the value for the key as an integer. See {@link #getIntegerImpl(String)}.
   */
  public static Integer getInteger( final String key )
  {
    return INSTANCE.getIntegerImpl( key );
  }
  
  public static ResourceBundle getBundle( final Locale locale )
  {
    // Unlike getBundle(), this loads a bundle for the requested locale on each call; a null locale
    // means the JVM default.
    return ResourceBundle.getBundle( BUNDLE_NAME,
                                     (( null == locale )
                                           ? Locale.getDefault()
                                           : locale),
                                     ResourceGeneratorMessages.class.getClassLoader() );
  }
  
  public static ResourceBundle getBundle()
  {
    // Returns the bundle that was loaded once for the default locale when the class initialized.
    return INSTANCE.m_bundle;
  }
}
