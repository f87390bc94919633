/*
 * Builds Reader instances. One reads an in-memory CharSequence, copying slices into the caller's
 * buffer and advancing a position. The other reads a list of readers back to back as one stream,
 * moving to the next reader whenever the current one yields no characters.
 */
package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

public abstract class Readers
{
  /**
   * Create a Reader instance that reads from the specified char sequence.
   * 
   * @param chars
   *          the char sequence
   * 
   * @return the Reader instance.
   */
  public static Reader reader(final CharSequence chars) {
    // A null sequence gives a null reader rather than an empty one.
    return null == chars ? null : new CharSequenceReader(chars);
  }

  /**
   * Creates a single character input stream for the specified readers.
   * 
   * @param readers
   *          the list of readers to stream
   * 
   * @return the single sequenced reader
   */
  public static Reader sequence(final Reader... readers) {
    return new SequencedReader(readers);
  }
  
  private static class CharSequenceReader
      extends Reader
  {
    public CharSequenceReader(final CharSequence chars) {
      this.chars = chars;
    }

    @Override
    public void close()
        throws IOException
    {
      // close the underlying sequence if it is closeable
      if( this.chars instanceof Closeable ) {
        Closeables.close(this.chars);
      }
    }

    @Override
    public int read(final char[] cbuf, final int off, final int len)
        throws IOException
    {
      // Copies at most len chars from the current position; e.g. length 10, start 8, len 5 gives 2
      // chars, and the next call returns -1.
      final int available = this.chars.length() - start;
      final int amt = Math.min(available, len);
      if( amt > 0 ) {
        final CharSequence sub = this.chars.subSequence(start, start + amt);
        final char[] chars = sub.toString().toCharArray();
        System.arraycopy(chars, 0, cbuf, off, amt);
        start += amt;
        return amt;
      }

      return -1;
    }

    @Override
    public String toString()
    {
      return chars.toString();
    }

    private final CharSequence chars;
    private int start = 0; // the current read position
  }
  
  private static class SequencedReader
      extends Reader
  {
    SequencedReader(final Reader[] readers) {
      // The first reader is fetched eagerly, so an empty list leaves reader null and read returns
      // -1 at once.
      this.readers = Iterators.iterator(readers);
      this.reader = nextReader();
    }

    @Override
    public void close()
        throws IOException
    {
      Closeables.close(readers);
    }

    @Override
    public int read(final char[] cbuf, final int off, final int len)
        throws IOException
    {
      if( reader == null ) {
        return -1;
      }

      int count = 0;
      int remaining = len;
      int destPos = off;
      // Keeps filling the buffer across readers: a result of 0 or -1 moves to the next one, so one
      // call can join the tail of one reader with the head of the next.
      while (remaining > 0 && reader != null) {
        final int read = reader.read(cbuf, destPos, remaining);
        if( read > 0 ) {
          remaining -= read;
          destPos += read;
          count += read;
        }
        else {
          reader = nextReader();
        }
      }

      // Gives -1 only when nothing was read for a non-empty request, so a zero-length read returns
      // 0.
      return (count == 0 && len > 0) ? -1 : count;
    }

    @Override
    public String toString()
    {
      return readers.toString();
    }

    /**
     * Skips null entries: the loop takes next() until it gets a non-null reader or the iterator
     * runs out, and then null marks the end of the whole sequence.
     */
    private Reader nextReader() {
      Reader reader = null;
      for (; readers.hasNext() && reader == null; reader = readers.next()) {
      }
      return reader;
    }

    private Reader reader;
    private final Iterator<Reader> readers;
  }
}
