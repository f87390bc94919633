/* Stand-in for the IDE platform's EncoderUtils: percent-encoding of URL parts, handed to
   java.net.URLEncoder. */
package oracle.javatools.net;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;

public final class EncoderUtils {
  private EncoderUtils() {
  }

  /** Encodes a path part: each segment between '/' is encoded, spaces as %20. */
  public static String encodeString(String s, String charEncoding) throws UnsupportedEncodingException {
    StringBuilder b = new StringBuilder();
    String[] parts = s.split("/", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        b.append('/');
      }
      b.append(URLEncoder.encode(parts[i], charEncoding == null ? "UTF-8" : charEncoding).replace("+", "%20"));
    }
    return b.toString();
  }

  /** Writes the query with each name and value encoded. */
  public static void writeQueryParameters(Writer w, String query, String charEncoding, int flags)
      throws UnsupportedEncodingException {
    String enc = charEncoding == null ? "UTF-8" : charEncoding;
    String[] pairs = query.split("&", -1);
    try {
      for (int i = 0; i < pairs.length; i++) {
        if (i > 0) {
          w.write('&');
        }
        int eq = pairs[i].indexOf('=');
        if (eq < 0) {
          w.write(URLEncoder.encode(pairs[i], enc));
        } else {
          w.write(URLEncoder.encode(pairs[i].substring(0, eq), enc) + "=" + URLEncoder.encode(pairs[i].substring(eq + 1), enc));
        }
      }
    } catch (UnsupportedEncodingException e) {
      throw e;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
