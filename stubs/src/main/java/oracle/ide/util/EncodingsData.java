/* Stand-in for the IDE platform's EncodingsData: the encodings data the IDE ships (JDK encoding
   names to their IANA names, and the names an XML file may declare), read from a properties file
   of JDKNAME=IANANAME lines; without a file, the standard charsets' names. */
package oracle.ide.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EncodingsData {
  private final Map<String, String> jdk2iana = new HashMap<>();
  private final List<String> encodings = new ArrayList<>();

  public EncodingsData() {
    for (java.nio.charset.Charset cs : new java.nio.charset.Charset[] {StandardCharsets.UTF_8, StandardCharsets.UTF_16,
        StandardCharsets.ISO_8859_1, StandardCharsets.US_ASCII}) {
      encodings.add(cs.name());
    }
  }

  public EncodingsData(File file) throws IOException {
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      p.load(in);
    }
    for (String jdk : p.stringPropertyNames()) {
      String iana = p.getProperty(jdk).trim();
      jdk2iana.put(jdk.toUpperCase(), iana);
      if (!encodings.contains(iana)) {
        encodings.add(iana);
      }
    }
  }

  public Map<String, String> getJdk2IanaMap() {
    return jdk2iana;
  }

  public List<String> getEncodingsList() {
    return encodings;
  }
}
