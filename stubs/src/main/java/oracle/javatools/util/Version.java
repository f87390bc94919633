/*
 * Stand-in for the IDE platform's dotted version number (oracle.javatools.util.Version): parses
 * "12.2.0.1" into its numbers and orders versions number by number, a missing number counting as 0.
 */
package oracle.javatools.util;

public class Version implements Comparable<Version> {
  private final String text;
  private final int[] parts;

  public Version(String version) {
    text = version;
    String[] items = version.trim().split("\\.");
    parts = new int[items.length];
    for (int i = 0; i < items.length; i++) {
      String digits = items[i].replaceAll("[^0-9].*$", "");
      parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
  }

  @Override
  public int compareTo(Version other) {
    int n = Math.max(parts.length, other.parts.length);
    for (int i = 0; i < n; i++) {
      int a = i < parts.length ? parts[i] : 0;
      int b = i < other.parts.length ? other.parts[i] : 0;
      if (a != b) {
        return a < b ? -1 : 1;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    return text;
  }
}
