package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects what a regular expression finds in a text.
 */
public final class Regex {
   private Regex() {
   }

   /**
    * @return the first group of each match of the pattern in the text, in order
    */
   public static List<String> getMatches(final Pattern pattern, final CharSequence text) {
      final List<String> matches = new ArrayList<>();
      final Matcher m = pattern.matcher(text);
      while (m.find()) {
         matches.add(m.group(1));
      }
      return matches;
   }

   /**
    * @return the first group of each match mapped to its second group, in order (a later match of
    *         the same first group replaces the earlier)
    */
   public static Map<String, String> getMatchPairs(final Pattern pattern, final CharSequence text) {
      final Map<String, String> pairs = new LinkedHashMap<>();
      final Matcher m = pattern.matcher(text);
      while (m.find()) {
         pairs.put(m.group(1), m.group(2));
      }
      return pairs;
   }
}
