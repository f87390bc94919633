package oracle.dbtools.util.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoder: writes a stream's bytes as Base64 text.
 */
public class BASE64Encoding {
  private final MimeType mimeType;

  BASE64Encoding(MimeType mimeType) {
    this.mimeType = mimeType;
  }

  /**
   * Writes the bytes of the stream to the writer as Base64 text (without line breaks).
   */
  public void encode(InputStream in, final Writer out) throws EncodingException, IOException {
    if (mimeType != MimeType.MIME_TEXT) {
      throw new EncodingException(String.valueOf(mimeType));
    }
    try (OutputStream encoder = Base64.getEncoder().wrap(new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        out.write(b);
      }

      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        out.write(new String(b, off, len, StandardCharsets.US_ASCII));
      }

      @Override
      public void close() {
        // the writer stays open: the caller flushes and closes it
      }
    })) {
      in.transferTo(encoder);
    }
  }
}
