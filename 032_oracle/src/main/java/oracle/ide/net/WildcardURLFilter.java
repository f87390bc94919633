package oracle.ide.net;

import java.net.URL;
import java.util.regex.Pattern;

/**
 * Accepts the URLs whose file name matches a wildcard pattern ("*.sql", "data?.csv"), in or
 * regardless of case; shown by its description.
 */
public class WildcardURLFilter implements URLFilter {
  private final Pattern pattern;
  private final String description;

  public WildcardURLFilter(String wildcard, boolean caseSensitive, String description) {
    StringBuilder re = new StringBuilder();
    for (char c : wildcard.toCharArray()) {
      re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    this.pattern = Pattern.compile(re.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
    this.description = description;
  }

  public boolean accept(URL url) {
    return url != null && pattern.matcher(URLFileSystem.getFileName(url)).matches();
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return description;
  }
}
