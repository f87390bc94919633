package oracle.javatools.parser.generic;

/** The brace pairs of a language (each an opening and a closing text) a brace provider matches. */
public class BraceHelper {
  private final String[][] braces;

  public BraceHelper(String[][] braces) {
    this.braces = braces;
  }

  /** Whether brace opens one of the pairs. */
  public boolean isOpening(String brace) {
    for (String[] pair : braces) {
      if (pair[0].equals(brace)) {
        return true;
      }
    }
    return false;
  }

  /** The other brace of brace's pair; null for a text of no pair. */
  public String getMatch(String brace) {
    for (String[] pair : braces) {
      if (pair[0].equals(brace) || pair[1].equals(brace)) {
        return pair[0].equals(brace) ? pair[1] : pair[0];
      }
    }
    return null;
  }
}
