/*
 * Looks up localized message text from one resource bundle, which a single private instance loads
 * for the default locale when the class is first used. The static methods delegate to that
 * instance. A missing key comes back as text wrapped in exclamation marks instead of an exception.
 */
package oracle.dbtools.apex;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ApexMessages
{
  public final static String ModApex_1="ModApex.1";
  public final static String ModApex_0="ModApex.0";
  public final static String ModApex_4="ModApex.4";
  public final static String ModApex_3="ModApex.3";
  public final static String ModApex_2="ModApex.2";



 
  
  private static final String BUNDLE_NAME = "oracle.dbtools.apex.ApexMessages";

  private static final ApexMessages INSTANCE = new ApexMessages();

  private ApexMessages()
  {
    super();
  }

  /**
   * Loaded once with the default locale that is current when the class initializes; getBundle()
   * returns this instance, while getBundle(Locale) loads a fresh bundle each call.
   */
  private final ResourceBundle   m_bundle = ResourceBundle.getBundle( BUNDLE_NAME, Locale.getDefault(), ApexMessages.class.getClassLoader() );

  /**
   * Gets the internationalized message for the given resource bundle.
   * 
   * @param key key to the resource bundle.
   */
  protected String getStringImpl( String key )
  {
    try
    {
      return m_bundle.getString( key );
    }
    catch( MissingResourceException ignore )
    {
      // A missing key such as "ModApex.9" yields "!ModApex.9!", so the key shows up in the output
      // instead of failing the caller.
      return '!' + key + '!';
    }

  }

  public static String getString( String key )
  {
    return INSTANCE.getStringImpl( key );
  }

  public static String get( String key )
  {
    return getString( key );
  }

  protected String formatImpl( String key, Object... arguments )
  {
    try
    {

      return MessageFormat.format( m_bundle.getString( key ), arguments );
    }
    catch( MissingResourceException ignore )
    {

      return '!' + key + '!';
    }
  }

  public static String format( String key, Object... arguments )
  {
    return INSTANCE.formatImpl( key, arguments );
  }

  public final Integer getIntegerImpl( String key )
  {
    String s = getStringImpl( key );
    // A one-letter value such as "A" returns its character code 65; anything else goes to
    // Integer.valueOf, whose NumberFormatException reaches the caller, including for the "!key!"
    // text of a missing key.
    if( ( s.length() == 1 ) && ( Character.isLetter( s.charAt( 0 ) ) ) )
    {
      return new Integer( s.charAt( 0 ) );
    }
    return Integer.valueOf( s );
  }

  public static Integer getInteger( String key )
  {
    return INSTANCE.getIntegerImpl( key );
  }

  public static ResourceBundle getBundle( Locale locale )
  {
    // A null locale falls back to the JVM default.
    return ResourceBundle.getBundle( BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, ApexMessages.class.getClassLoader() );
  }

  public static ResourceBundle getBundle()
  {
    return INSTANCE.m_bundle;

  }
}
