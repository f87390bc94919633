package oracle.javatools.parser.generic;

/** The brace pairs of a language (each an opening and a closing text) a brace provider matches. */
public class BraceHelper {
  private final String[][] braces;

  public BraceHelper(String[][] braces) {
    this.braces = braces;
  }
}
