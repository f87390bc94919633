package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * An input stream read from a series of byte chunks; the stream ends with the chunks, or at the
 * first empty chunk.
 */
public class ChunkedInputStream extends InputStream {

  /**
   * Gives the chunks of a stream.
   */
  public interface Chunker extends Iterator<byte[]>, Closeable {
  }

  private final Chunker chunker;
  private byte[] chunk;
  private int pos;
  private boolean ended;

  protected ChunkedInputStream(final Chunker chunker) {
    this.chunker = chunker;
  }

  /** True when a chunk with bytes left is at hand. */
  private boolean fill() {
    while (!ended && (chunk == null || pos >= chunk.length)) {
      if (!chunker.hasNext()) {
        ended = true;
        break;
      }
      chunk = chunker.next();
      pos = 0;
      if (chunk == null || chunk.length == 0) {
        ended = true;
      }
    }
    return !ended;
  }

  @Override
  public int read() throws IOException {
    return fill() ? chunk[pos++] & 0xff : -1;
  }

  @Override
  public int read(final byte[] b, final int off, final int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    if (!fill()) {
      return -1;
    }
    final int n = Math.min(len, chunk.length - pos);
    System.arraycopy(chunk, pos, b, off, n);
    pos += n;
    return n;
  }

  @Override
  public void close() throws IOException {
    chunker.close();
  }
}
