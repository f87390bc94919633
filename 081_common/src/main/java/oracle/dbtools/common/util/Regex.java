package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

  /**
   * @return the first group of each match mapped to its second group, in order (a later match of
   *         the same first group replaces the earlier)
   */
  public static Map<String, String> getMatchPairs(final Pattern pattern, final CharSequence text) {
    final Map<String, String> pairs = new LinkedHashMap<String, String>();
    final Matcher m = pattern.matcher(text);
    while (m.find()) {
      pairs.put(m.group(1), m.group(2));
    }
    return pairs;
  }
}
