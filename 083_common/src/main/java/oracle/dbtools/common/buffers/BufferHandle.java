package oracle.dbtools.common.buffers;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;

/**
 * Content read into a buffer, to be read again as often as needed until the handle is closed.
 */
public class BufferHandle implements Closeable {
  private byte[] content;

  BufferHandle(final byte[] content) {
    this.content = content;
  }

  /**
   * @return a stream over the buffered content
   */
  public InputStream getStream() {
    if (content == null) {
      throw new IllegalStateException("buffer is closed");
    }
    return new ByteArrayInputStream(content);
  }

  @Override
  public void close() {
    content = null;
  }
}
