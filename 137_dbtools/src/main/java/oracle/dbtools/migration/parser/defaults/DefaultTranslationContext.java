package oracle.dbtools.migration.parser.defaults;

/**
 * Rules of the default translation shared by the source-specific translators.
 */
public class DefaultTranslationContext {
  /** Longest identifier the target database takes. */
  private static final int MAX_IDENTIFIER_LENGTH = 128;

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
}
