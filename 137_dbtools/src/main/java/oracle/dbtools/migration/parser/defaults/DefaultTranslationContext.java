package oracle.dbtools.migration.parser.defaults;

import oracle.dbtools.migration.translation.api.components.TranslationDataType;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;

/**
 * Rules of the default translation shared by the source-specific translators.
 */
public class DefaultTranslationContext {
  /** Longest identifier the target database takes. */
  private static final int MAX_IDENTIFIER_LENGTH = 128;

  /** The settings the translation runs with; without any, every option is off. */
  private TranslationPreferences m_preferences = new TranslationPreferences();

  public void setPreferences(TranslationPreferences preferences) {
    m_preferences = preferences == null ? new TranslationPreferences() : preferences;
  }

  /** The translation's settings (the same for every object of the source). */
  public TranslationPreferences getTranslationPreferences(Object omwbObject) {
    return m_preferences;
  }

  /**
   * Turns a source name into a valid target identifier: characters other than letters, digits, _, $
   * and # become _, a name that does not start with a letter gets the prefix (an "object" named
   * 1st becomes object_1st), and the result is cut to the longest identifier allowed. A null or
   * empty name stays as it is.
   */
  public static String createValidIdentifier(String name, String prefix) {
    if (name == null || name.isEmpty()) {
      return name;
    }
    StringBuilder sb = new StringBuilder(name.length());
    for (char c : name.toCharArray()) {
      sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' ? c : '_');
    }
    if (!Character.isLetter(sb.charAt(0))) {
      sb.insert(0, prefix + "_");
    }
    return sb.length() > MAX_IDENTIFIER_LENGTH ? sb.substring(0, MAX_IDENTIFIER_LENGTH) : sb.toString();
  }

  /**
   * A source name or type written in brackets or double quotes ([money], "my col") without them;
   * any other text, null included, as it is.
   */
  protected static String removeQuoteCharacters(String name) {
    if (name == null) {
      return null;
    }
    String t = name.trim();
    if (t.length() >= 2 && ((t.startsWith("[") && t.endsWith("]")) || (t.startsWith("\"") && t.endsWith("\"")))) {
      return t.substring(1, t.length() - 1);
    }
    return name;
  }

  /**
   * The target type of a source column or variable type. The default translation knows no source
   * types and keeps the type as it is (a copy, with its precision and scale); the source-specific
   * contexts map their own. The scope (the connection) is not used here.
   */
  public TranslationDataType getTargetDataType(TranslationDataType source, Object scope) {
    if (source == null) {
      return null;
    }
    TranslationDataType target = new TranslationDataType(source.getDataType());
    target.setPrecision(source.getPrecision());
    target.setScale(source.getScale());
    return target;
  }
}
