/*
 * Looks up the parser's message text for a key in a resource bundle chosen by locale, using the
 * enum constant's name as the bundle key.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The parser's messages, in the bundle oracle.dbtools.raptor.newscriptrunner.util.parser.Messages
 * under the names of their keys.
 */
final class Messages
{
   private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.util.parser.Messages"; //$NON-NLS-1$

   enum Key
   {
      UNRECOGNIZED_COMMAND,
      BASE_COMMAND,
      INVALID_FLAG_SYNTAX,
      INVALID_OPTION_SYNTAX,
      MISSING_OPTION_VALUE,
      UNRECOGNIZED_OPTION,
      UNEXPECTED_TOKEN,
      ZERO_LENGTH_OPTION,
      REQUIRED_OPTION,
      REQUIRED_PARAMETER,
      CONFLICTING_OPTIONS,
      MISSING_TOKEN,
      FORMAT_ERROR,
      SYNTAX_ERROR
   }

   private Messages()
   {
   }

   static String getString(Key key, Locale locale)
   {
      try
      {
         return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key.name());
      }
      catch (MissingResourceException e)
      {
         // When the bundle or key is missing, this returns the key name wrapped in exclamation
         // marks, such as "!SYNTAX_ERROR!", instead of throwing.
         return '!' + key.name() + '!';
      }
   }
}
