/*
 * Message lookup for the sign-in module. A single instance holds the SignInMessages resource
 * bundle, loaded for the JVM default locale when the class initializes, and static helpers read
 * plain, formatted or integer values from it. A missing key comes back as the key wrapped in
 * exclamation marks rather than throwing.
 */
package oracle.dbtools.signin;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SignInMessages {

    /**
     * These constants are the bundle keys themselves, the same ids used in the module's
     * TranslatableText annotations and messages.
     */
    public final static String MISSING_STATE_COOKIE = "MISSING_STATE_COOKIE";

    public final static String INVALID_CSRF_TOKEN = "INVALID_CSRF_TOKEN";

    public final static String REDIRECT_PATH_ARGUMENT = "REDIRECT_PATH_ARGUMENT";

    public final static String INVALID_AUTH_CODE = "INVALID_AUTH_CODE";

    public final static String GENERATE_AUTH_CODE_DESCRIPTION = "GENERATE_AUTH_CODE_DESCRIPTION";

    public final static String PDB_ARGUMENT = "PDB_ARGUMENT";

    public final static String INVALID_REDIRECT = "INVALID_REDIRECT";

    public final static String ORDS_BASE_URL = "ORDS_BASE_URL";

    public final static String INVALID_CREDENTIALS = "INVALID_CREDENTIALS";

    public final static String DB_USER_ARGUMENT = "DB_USER_ARGUMENT";

    public final static String POOL_OPTION = "POOL_OPTION";


   private static final String BUNDLE_NAME = "oracle.dbtools.signin.SignInMessages";

   private static final SignInMessages INSTANCE = new SignInMessages();

   private final ResourceBundle m_bundle;

   private SignInMessages()
   {
         m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), SignInMessages.class.getClassLoader());
   }

   protected String getStringImpl(String key)
   {
      try
      {
         return m_bundle.getString(key);
      }
      catch (MissingResourceException e)
      {
         // e.g. a missing key FOO returns !FOO!.
         return '!' + key + '!';
      }
   }

   public static String getString(String key)
   {
      return INSTANCE.getStringImpl(key);
   }
   
   // shorter alias
   public static String get(String key)
   {
      return getString(key);
   } 

   protected String formatImpl(String key, Object... arguments)
   {
      try
      {
         // MessageFormat placeholders such as {0} are filled from the arguments in order.
         return MessageFormat.format(m_bundle.getString(key), arguments);
      }
      catch (MissingResourceException e)
      {
         return '!' + key + '!';
      }
   }

   public static String format(String key, Object... arguments)
   {
      return INSTANCE.formatImpl(key, arguments);
   }

   public final Integer getIntegerImpl(String key)
   {
      String s = getStringImpl(key);
      // A single letter yields its character code, e.g. A gives 65. Anything else is parsed as a
      // decimal integer, so the !KEY! text for a missing key throws NumberFormatException.
      if(s.length() == 1 && Character.isLetter(s.charAt(0)))
         return Integer.valueOf(((int) (s.charAt(0))));
      else
         return Integer.valueOf(s);
   }

   public static Integer getInteger(String key)
   {
      return INSTANCE.getIntegerImpl(key);
   }

   public static ResourceBundle getBundle(Locale locale)
   {
      // Loads a bundle for the given locale on each call, with null meaning the default locale.
      // The no-argument form returns the cached default-locale bundle instead.
      return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale, SignInMessages.class.getClassLoader());
   }

   public static ResourceBundle getBundle()
   {
      return INSTANCE.m_bundle;
   }
}
