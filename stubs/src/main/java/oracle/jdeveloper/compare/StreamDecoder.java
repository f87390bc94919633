/* Stand-in for the IDE platform's StreamDecoder: the encoding a file's text is read in (this host
   has no per-file encodings: the IDE's default). */
package oracle.jdeveloper.compare;

import java.net.URL;
import java.nio.charset.Charset;

public final class StreamDecoder {
  private StreamDecoder() {
  }

  public static String getDefaultEncoding(URL url) {
    return Charset.defaultCharset().name();
  }
}
