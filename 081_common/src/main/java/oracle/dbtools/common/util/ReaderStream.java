/*
 * Adapts a Reader into an InputStream. A private chunker reads up to 2048 chars at a time and
 * encodes each batch with the given charset. It hands each byte array to ChunkedInputStream, which
 * supplies the stream's bytes.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

import oracle.dbtools.common.UnrecoverableException;

public class ReaderStream
  extends ChunkedInputStream
{
  private ReaderStream(final Reader r, final Charset charset) {
    super(new CharChunker(r, charset));
  }
  
  public static InputStream stream(final Reader r, final Charset charset) {
    return new ReaderStream(r, charset);
  }

  private static final byte[] EMPTY = new byte[0];
  
  private static final class CharChunker
    extends AbstractIterator<byte[]>
    implements ChunkedInputStream.Chunker    
  {
    private CharChunker(final Reader r, final Charset charset) {
      this.r = r;
      this.charset = charset;
    }

    /**
     * The wrapped reader is left open here.
     */
    @Override
    public void close()
      throws IOException
    {
      // no-op
    }

    /**
     * Returns an empty array once the reader reports end of input. IOExceptions from the read are
     * rethrown as UnrecoverableException.
     */
    @Override
    protected byte[] advance() {
      try {
        final char[] chars = new char[2048];
        final int read = r.read(chars);
        if (read == -1) {
          return EMPTY;
        }
        final String text = new String(chars,0,read);
        return text.getBytes(charset);
      }
      catch(final IOException ex) {
        throw UnrecoverableException.unrecoverable(ex);
      }
    }

    private final Charset charset;
    private final Reader r;
  }
}
