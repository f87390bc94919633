/*
 * Looks up command-line message text in a resource bundle, which is loaded once for the default
 * locale when the class initializes and is held by one private instance. The static getString,
 * get, format and getInteger methods all delegate to that instance's Impl methods. A key that the
 * bundle lacks does not throw; the key comes back wrapped in exclamation marks, so "FOO" yields
 * "!FOO!". Each public constant is a bundle key whose text is its own name.
 */
package oracle.dbtools.cmdline;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommandMessages {

  public static final String VERSION = "VERSION";

  public static final String VERSIONNUM_ERROR = "VERSIONNUM_ERROR";

  public static final String COMMAND = "COMMAND";

  public static final String WEBXMLNOTFOUND = "WEBXMLNOTFOUND";

  public static final String CONFIGDIRNOTFOUND = "CONFIGDIRNOTFOUND";

  public static final String NOCONFIGDIR = "NOCONFIGDIR";

  public static final String UNKNOWN_OPTION = "UNKNOWN_OPTION";

  public static final String MISSING_OPTION_VALUE = "MISSING_OPTION_VALUE";

  public static final String ERR_INVALID_VALUE = "ERR_INVALID_VALUE";

  public static final String MISSING_ARGUMENT_VALUE = "MISSING_ARGUMENT_VALUE";

  public static final String OPTION_INVALID = "OPTION_INVALID";

  public static final String OPTION_NUMBER = "OPTION_NUMBER";

  public static final String ARRAY_ARGUMENT_NOT_LAST = "ARRAY_ARGUMENT_NOT_LAST";

  public static final String INVALIDCOMMAND = "INVALIDCOMMAND";

  public static final String PARAMETERFILE = "PARAMETERFILE";

  public static final String COMMANDLIST = "COMMANDLIST";

  public static final String OPTIONS = "OPTIONS";

  public static final String ARGUMENTS = "ARGUMENTS";

  public static final String INSTRUCTIONSCOMMANDS = "INSTRUCTIONSCOMMANDS";

  public static final String INSTRUCTIONSTANDALONE = "INSTRUCTIONSTANDALONE";

  public static final String HELP = "HELP";

  public static final String HELP_COMMAND = "HELP_COMMAND";

  public static final String GETCONFIGDIR = "GETCONFIGDIR";

  public static final String MODIFYCONFIGDIR = "MODIFYCONFIGDIR";

  public static final String SETCONFIGDIR = "SETCONFIGDIR";

  public static final String CONFIGDIR_DESCRIPTION = "CONFIGDIR_DESCRIPTION";

  public static final String DEFAULT_CMD_DESCRIPTION = "DEFAULT_CMD_DESCRIPTION";

  public static final String UPDATE_PLUGIN_DESCRIPTION = "UPDATE_PLUGIN_DESCRIPTION";

  public static final String UPDATE_PLUGIN_ARGUMENT_DESCRIPTION = "UPDATE_PLUGIN_ARGUMENT_DESCRIPTION";

  public static final String UPDATE_PLUGIN_NO_JARS = "UPDATE_PLUGIN_NO_JARS";

  public static final String UPDATE_PLUGIN_JAR_UPDATED = "UPDATE_PLUGIN_JAR_UPDATED";

  public static final String PROMPT_NOT_CONFIGURED = "PROMPT_NOT_CONFIGURED";

  public static final String PROMPT_CONFIG_DIR = "PROMPT_CONFIG_DIR";

  public static final String PROMPT_START_STANDALONE = "PROMPT_START_STANDALONE";

  public static final String OAM_CONFIGURED = "OAM_CONFIGURED";

  public static final String OAM_CONFIG = "OAM_CONFIG";

  public static final String PRESERVEPARAMFILE_OPTION = "PRESERVEPARAMFILE_OPTION";

  public static final String UPDATE_PLUGIN_JAR_NOT_FOUND = "UPDATE_PLUGIN_JAR_NOT_FOUND";

  public static final String INSTALL_TYPE = "INSTALL_TYPE";

  public static final String INSTALL_LOGDIR = "INSTALL_LOGDIR";

  private static final String BUNDLE_NAME = "oracle.dbtools.cmdline.CommandMessages";
  /**
   * Creating the instance here loads the bundle during class initialization. If the bundle cannot
   * be found, ResourceBundle.getBundle throws, and the class then fails to initialize.
   */
  private static final CommandMessages INSTANCE = new CommandMessages();

  private final ResourceBundle m_bundle;

  private CommandMessages() {
    // The locale is fixed when the class initializes, so a later change to the default locale does
    // not affect getString or format. Only getBundle(Locale) looks the bundle up again.
    this.m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
        CommandMessages.class.getClassLoader());
  }

  protected String getStringImpl(final String key) {
    try {
      return m_bundle.getString(key);
    } catch (final MissingResourceException e) {
      // Adding a char to a String concatenates them, so this returns a marker string rather than
      // failing the caller.
      return '!' + key + '!';
    }
  }

  public static String getString(final String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String get(final String key) {
    return getString(key);
  }

  protected String formatImpl(final String key, final Object... arguments) {
    try {
      // The text is used as a MessageFormat pattern, so a pattern such as "bad {0}" with argument
      // "x" gives "bad x". Quote characters in the text follow MessageFormat rules. When the key
      // is missing, the arguments are ignored and only the marker comes back.
      return MessageFormat.format(m_bundle.getString(key), arguments);
    } catch (final MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  public static String format(final String key, final Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }

  public final Integer getIntegerImpl(final String key) {
    final String s = getStringImpl(key);
    // A text of exactly one letter returns that character's code, so "A" gives 65. Any other text
    // must parse as a decimal integer. A missing key gives "!KEY!", which makes Integer.valueOf
    // throw NumberFormatException.
    if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
      return new Integer(s.charAt(0));
    }
    return Integer.valueOf(s);
  }

  public static Integer getInteger(final String key) {
    return INSTANCE.getIntegerImpl(key);
  }

  public static ResourceBundle getBundle(final Locale locale) {
    // A null locale falls back to the current default. This is a separate lookup from the bundle
    // cached in INSTANCE.
    return ResourceBundle.getBundle(BUNDLE_NAME, (locale == null) ? Locale.getDefault() : locale,
        CommandMessages.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
    // Returns the bundle that was cached at class initialization, for the locale that was default
    // at that time.
    return INSTANCE.m_bundle;
  }

}
