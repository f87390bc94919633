package oracle.dbtools.app;

/**
 * A completion candidate: the text to insert paired with the kind of object it names; both fields
 * are public and mutable.
 */
public class CompletionItem {
  /**
   * Types of completion items.
   */
  public enum Type {
    TABLE,
    VIEW,
    COLUMN,
    USER,
    KEYWORD,
    TURLNET,
    SYNONYM,
    PROCEDURE,
    FUNCTION,
    PACKAGE, 
    PACKAGE_BODY,
    /** A value typed as text (an option's value, a mode). */
    STRING,
    /** A file or directory name. */
    FILE,
    /** A variable of a script. */
    JAVA_VARIABLE,
    /** Text read only in part; offered for insight, not inserted. */
    PARTIALLY_RECOGNIZED_SYNTAX
  }
  
  public String       entry;
  public Type         type;

  /** A value typed as text. */
  public CompletionItem(String entry) {
    this(entry, Type.STRING);
  }

  public CompletionItem(String entry, Type type) {
    this.entry = entry;
    this.type  = type;
  }
  
  @Override
  public String toString() {
    return entry + " " + type;
  }
}
