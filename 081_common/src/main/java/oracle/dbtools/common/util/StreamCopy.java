package oracle.dbtools.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Utility methods for copying streams.
 */
public class StreamCopy
{
  /**
   * Copies all bytes from the specified input stream to the output stream.
   * This method closes neither the input or output stream. If
   * either source or destination is null no bytes are transferred.
   * 
   * @param is
   *          the source
   * @param os
   *          the destination
   * 
   * @return the bytes transferred, or -1 if either stream is null
   * 
   * @throws IOException
   *           if a read/write error occurs
   */
  public static long drain(final InputStream is, final OutputStream os) throws IOException {
    // -1 distinguishes a missing stream from one that held zero bytes. Neither stream is closed.
    if( is == null || os == null ) {
      return -1;
    }
    
    final ReadableByteChannel source = Channels.newChannel(is);
    final WritableByteChannel destination = Channels.newChannel(os);
    return drain(source, destination);
  }
  
  /**
   * Drains the specified reader into the specified appendable object.
   * 
   * @param source
   *          the source to transfer
   * @param destination
   *          the destination
   * 
   * @return the number of characters transferred
   * 
   * @throws IOException
   *           if an I/O error occurs during the drain
   */
  public static long drain(final Readable source, final Appendable destination) 
    throws IOException
  {
    long length = 0;
    final CharBuffer buffer = CharBuffer.allocate(BUFFER_SIZE);
    // Each pass reads into the empty buffer and appends what was read. length counts characters,
    // not bytes.
    while (source.read(buffer) != -1) {
      buffer.flip();
      length += buffer.limit();
      destination.append(buffer);
      // append does not consume the buffer, so discard what was appended
      buffer.clear();
    }

    return length;
  }
  
  /**
   * Drains incoming bytes from an input channel to an output channel.
   * 
   * @param source
   *          the source channel
   * @param destination
   *          the destination channel
   * 
   * @return the number of bytes transferred
   * 
   * @throws IOException
   *           if an I/O error occurs
   */
  public static long drain(final ReadableByteChannel source, final WritableByteChannel destination)
      throws IOException
  {
    long length = 0;
    final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
    while (source.read(buffer) != -1) {
      buffer.flip();
      length += buffer.limit();
      destination.write(buffer);
      // compact keeps any bytes a partial write left behind so they go out with the next pass.
      buffer.compact();
    }

    // After end of input, bytes still buffered are written out. The loop repeats because a channel
    // may accept only part of them per write.
    buffer.flip();
    while (buffer.hasRemaining()) {
      destination.write(buffer);
    }

    return length;
  }
  
  /**
   * Returns an empty input stream instance.
   * 
   * @return an empty input stream instance.
   */
  public static InputStream emptyStream()
  {
    // The stream holds no state, so one shared instance serves every caller.
    return EMPTY_STREAM;
  }
  
  /** 
   * Returns a string representation of the specified
   * input stream, decoded as UTF-8. The input stream
   * is closed and an IOException is thrown if an I/O 
   * error occurs.
   * 
   * @param is
   * An input stream.
   * 
   * @return
   * A String representing the contents of the specified input stream.
   */
  public static String string(final InputStream is) 
    throws IOException
  {
    try {
      final ByteArrayOutputStream os = new ByteArrayOutputStream();
      
      int read = 0;
      // Reads one byte per call. All bytes are gathered before decoding, so a multi-byte UTF-8
      // character is never split.
      while( -1 != (read = is.read()) ) {
        os.write(read);
      }
      
      os.close();
      return new String( os.toByteArray(), "UTF-8" );
    }
    finally {
      // The stream is closed on every path, including when reading or decoding throws.
      Closeables.close(is);
    }
  }
  
  /** 
   * Returns a string representation of the specified
   * reader instance. The reader is closed and an 
   * IOException is thrown if an I/O error occurs.
   * 
   * @param r
   * A Reader instance.
   * 
   * @return
   * A String representing the contents of the specified reader.
   */
  public static String string(final Reader r) 
    throws IOException
  {
    final StringBuilder b = new StringBuilder();
    
    try {
      final char[] chars = new char[11];
      
      int count = -1;
      while( -1 != (count = r.read( chars, 0, chars.length )) ) {
        b.append( chars, 0, count );
      }
    }
    finally {
      // The reader is closed even when a read throws.
      Closeables.close(r);
    }
    
    return b.toString();
  }
  
  /**
   * Will return a UTF-8 encoded stream of the input string. 
   * If string is null, an empty stream is returned. 
   */  
  public static InputStream toInputStream(final String string) 
    throws IOException
  {
    if( null == string ) {
      // Null text gives the shared empty stream, never null.
      return emptyStream();
    }
    
    return new ByteArrayInputStream( string.getBytes("UTF-8") );
  }

  /**
   * The UTF-8 bytes of some text as a stream.
   * @param text the text; null gives the shared empty stream
   */
  public static InputStream toInputStream(final CharSequence text)
    throws IOException
  {
    return toInputStream(null == text ? null : text.toString());
  }
  
  /**
   * 65536 bytes, or 64 KiB; each drain call allocates its own buffer of this size.
   */
  private static final int BUFFER_SIZE = 65536;
  private static final EmptyStream EMPTY_STREAM = new EmptyStream();
  
  private static final class EmptyStream
    extends InputStream
  {
    @Override
    public int read()
        throws IOException
    {
      return -1;
    }    
  }
}
