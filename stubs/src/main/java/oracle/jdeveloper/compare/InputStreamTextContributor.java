/* Stand-in for the IDE platform's InputStreamTextContributor: a compare side read from a stream
   (UTF-8, or the charset named), under its name (its label and file type are not shown here). */
package oracle.jdeveloper.compare;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import oracle.javatools.compare.CompareContributor;

public class InputStreamTextContributor implements CompareContributor {
  private final InputStream in;
  private final String name;
  private final String charset;
  private String text;

  public InputStreamTextContributor(InputStream in, String name, String label, String type) {
    this(in, StandardCharsets.UTF_8.name(), name, label, type);
  }

  public InputStreamTextContributor(InputStream in, String charset, String name, String label, String type) {
    this.in = in;
    this.charset = charset;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public synchronized String getText() throws IOException {
    if (text == null) {
      try (InputStream s = in) {
        text = new String(s.readAllBytes(), java.nio.charset.Charset.forName(charset));
      }
    }
    return text;
  }
}
