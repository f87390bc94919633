/* Stand-in for the IDE platform's PatternFilters: include patterns over relative paths ("**" is
   everything, "*" any name part). */
package oracle.ide.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PatternFilters {
  private final List<Pattern> includes = new ArrayList<>();

  public void addInclude(String pattern) {
    StringBuilder re = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char ch = pattern.charAt(i);
      if (ch == '*' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '*') {
        re.append(".*");
        i++;
      } else if (ch == '*') {
        re.append("[^/]*");
      } else {
        re.append(Pattern.quote(String.valueOf(ch)));
      }
    }
    includes.add(Pattern.compile(re.toString()));
  }

  public boolean isIncluded(String relativePath) {
    for (Pattern p : includes) {
      if (p.matcher(relativePath).matches()) {
        return true;
      }
    }
    return false;
  }
}
