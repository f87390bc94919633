package oracle.dbtools.common.util;

/**
 * Keeps the length of the longest of the strings it is shown.
 */
public class LongestString {
  private int longest;

  public void string(final String s) {
    if (s != null && s.length() > longest) {
      longest = s.length();
    }
  }

  public int longest() {
    return longest;
  }
}
