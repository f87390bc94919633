package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for regular expressions.
 */
public abstract class Regex {

  /**
   * @return each match of the pattern in the text, in order: its first group when the pattern has
   *         groups, else the whole match
   */
  public static List<String> getMatches(final Pattern pattern, final CharSequence text) {
    final List<String> matches = new ArrayList<String>();
    final Matcher m = pattern.matcher(text);
    while (m.find()) {
      matches.add(m.groupCount() > 0 ? m.group(1) : m.group());
    }
    return matches;
  }
}
