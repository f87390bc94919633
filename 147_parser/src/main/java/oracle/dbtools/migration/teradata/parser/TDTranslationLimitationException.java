package oracle.dbtools.migration.teradata.parser;

/**
 * Thrown by the Teradata translation when a statement uses a construct that has no translation;
 * the severity says whether the statement can still be emitted (WARNING) or not (FATAL).
 */
public class TDTranslationLimitationException extends Exception {
  public static final int WARNING = 1;
  public static final int FATAL = 2;

  private final int _severity;

  public TDTranslationLimitationException(String message, int severity) {
    super(message);
    _severity = severity;
  }

  public int getSeverity() {
    return _severity;
  }
}
