package oracle.dbtools.common.buffers;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffers the content of streams.
 */
public final class Buffers {
  private Buffers() {
  }

  /**
   * Reads the stream to its end into a buffer; the stream is left open.
   */
  public static BufferHandle buffer(final InputStream in) throws IOException {
    return new BufferHandle(in.readAllBytes());
  }
}
