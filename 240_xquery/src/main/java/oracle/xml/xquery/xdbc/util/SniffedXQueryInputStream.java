package oracle.xml.xquery.xdbc.util;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bytes of a query, read with the encoding the query text names: a byte order mark, else the
 * {@code encoding} of its version declaration ({@code xquery version "1.0" encoding "..."}), else
 * the encoding given. A byte order mark is not passed on.
 */
public class SniffedXQueryInputStream extends FilterInputStream
{
  private static final int SNIFF_LIMIT = 1024;

  /** Leading white space and comments, then the version declaration with its encoding. */
  private static final Pattern DECLARATION = Pattern.compile(
      "\\A(?:\\s|\\(:.*?:\\))*xquery\\s+(?:version\\s+(?:\"[^\"]*\"|'[^']*')\\s+)?encoding\\s+(?:\"([^\"]*)\"|'([^']*)')",
      Pattern.DOTALL);

  private final String m_encoding;

  public SniffedXQueryInputStream(InputStream in, String defaultEncoding) throws IOException
  {
    super(in.markSupported() ? in : new BufferedInputStream(in));
    this.in.mark(SNIFF_LIMIT);
    byte[] head = this.in.readNBytes(SNIFF_LIMIT);
    this.in.reset();
    int bom = 0;
    String encoding;
    if (head.length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
      encoding = "UTF-8";
      bom = 3;
    } else if (head.length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
      encoding = "UTF-16BE";
      bom = 2;
    } else if (head.length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
      encoding = "UTF-16LE";
      bom = 2;
    } else {
      // the declaration is ASCII in any encoding of the ASCII family
      Matcher m = DECLARATION.matcher(new String(head, StandardCharsets.ISO_8859_1));
      encoding = m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : defaultEncoding;
    }
    this.in.skip(bom);
    m_encoding = encoding;
  }

  /** The encoding to read the query with. */
  public String getEncoding()
  {
    return m_encoding;
  }
}
