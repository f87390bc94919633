/* Stand-in for the IDE platform's SearchMatcher: whether a text matches what was typed (as a
   substring or as a prefix, with or without case). */
package oracle.javatools.ui.search;

public abstract class SearchMatcher {
  public abstract boolean matches(String text);

  public static SearchMatcher getSubstringMatcher(String pattern, boolean ignoreCase) {
    String p = ignoreCase ? pattern.toLowerCase() : pattern;
    return new SearchMatcher() {
      public boolean matches(String text) {
        return text != null && (ignoreCase ? text.toLowerCase() : text).contains(p);
      }
    };
  }

  /** @param wordStarts also match where the pattern starts a word of the text */
  public static SearchMatcher getPrefixMatcher(String pattern, boolean ignoreCase, boolean wordStarts) {
    String p = ignoreCase ? pattern.toLowerCase() : pattern;
    return new SearchMatcher() {
      public boolean matches(String text) {
        if (text == null) {
          return false;
        }
        String t = ignoreCase ? text.toLowerCase() : text;
        if (t.startsWith(p)) {
          return true;
        }
        if (wordStarts) {
          for (String w : t.split("[^\\p{L}\\p{N}]+")) {
            if (w.startsWith(p)) {
              return true;
            }
          }
        }
        return false;
      }
    };
  }
}
