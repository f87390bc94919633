/* Stand-in for the IDE platform's InputStreamTextContributor: a compare side read from a stream
   (its name, label and file type are for the compare viewer, which this host has not). */
package oracle.jdeveloper.compare;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import oracle.javatools.compare.CompareContributor;

public class InputStreamTextContributor implements CompareContributor {
  private final InputStream in;
  private String text;

  public InputStreamTextContributor(InputStream in, String name, String label, String type) {
    this.in = in;
  }

  public synchronized String getText() throws IOException {
    if (text == null) {
      try (InputStream s = in) {
        text = new String(s.readAllBytes(), StandardCharsets.UTF_8);
      }
    }
    return text;
  }
}
