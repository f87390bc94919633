package oracle.spatial.rdf.server.parser.sparql;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** The characters of a SPARQL text (UTF-8) that the token manager reads, and the current token's. */
public class SimpleCharStream {
  final String text;
  /** Where the current token begins, and how far it has been read. */
  int tokenBegin;
  int bufpos;

  public SimpleCharStream(InputStream in) {
    try {
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The text of the current token, as far as it has been read. */
  public String GetImage() {
    return text.substring(tokenBegin, bufpos);
  }
}
