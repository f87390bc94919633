package oracle.bali.share.io;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

//-------------------------------------------------------------------------------
// CompositeReader
//-------------------------------------------------------------------------------
/**
 * Class CompositeReader is a specialized implementation of a Reader instance.
 * Users may append many Reader instances to it, and the Reader will get
 * the data from each Reader within it until exhausted.
 */
public class CompositeReader
  extends Reader
{
  public CompositeReader()
  {
    _readers = new Vector();
    // -1 means no reader has been appended; every read path checks it before indexing.
    _currentReader = -1;
  }

  public CompositeReader(Reader initialReader)
  {
    _readers = new Vector();
    _currentReader = -1;
    appendReader(initialReader);
  }

  /**
   * Append a Reader to the list of Reader instances.
   * @param nextReader The Reader to add
   */
  public void appendReader(Reader nextReader)
  {
    if ( nextReader == null )
    {
      throw new IllegalArgumentException("Cannot append a null Reader");
    }

    _readers.addElement(nextReader);
    // Only the first append moves the index; later appends queue after the current reader.
    if ( _currentReader == -1 ) // If this is the first append
    {
      _currentReader = 0;
    }
  }

  public boolean ready()
    throws IOException
  {
    synchronized ( lock )
    {
      if ( _currentReader > -1 )
      {
        Reader currentReader = (Reader) _readers.elementAt(_currentReader);
        return currentReader.ready();
      }

      return false;
    }
  }

  /**
   * Method removeAllReaders will remove all readers
   */
  public void removeAllReaders()
  {
    synchronized ( lock )
    {
      _readers.removeAllElements();
      _currentReader = -1;
    }
  }

  /**
   * Implemented @see java.io.Reader#read()
   */
  public int read()
    throws IOException
  {
    // Reader.read() and read(char[]) delegate to read(char[],int,int), so they inherit its reader
    // switching.
    return super.read();
  }

  /**
   * Implemented @see java.io.Reader#read(char[])
   */
  public int read(char[] cbuf)
    throws IOException
  {
    return super.read(cbuf);
  }
  /**
   * Implemented @see java.io.Reader#read(char[],int,int)
   */
  public int read(char[] cbuf, int off, int len)
    throws IOException
  {
    synchronized ( lock )
    {
      int readLength  = 0,
          totalRead   = 0,
          offset      = off;
      boolean eof = false;

      if ( _currentReader == -1 )
        return -1;

      if ( len == 0 )
        return 0;

      // Loops until len characters are read or every reader is exhausted, so one call can span
      // several readers; len of 0 returns 0 before the loop.
      while ( (totalRead < len) && (!eof) )
      {
        Reader currentReader = (Reader) _readers.elementAt(_currentReader);

        readLength = currentReader.read( cbuf,
                                         offset,
                                         len - totalRead);
        if ( readLength == -1 )
        {
          // We have reached the end of the current Reader
          _currentReader++;
          // On the last reader the index is stepped back so it stays valid; later reads hit -1
          // again immediately and return end of stream.
          if ( _currentReader == _readers.size() )
          {
            // We exhausted all readers
            eof = true;
            _currentReader--;
          }
        } else
        {
          offset += readLength;
          totalRead += readLength;
        }
      }

      // A partial read reports the characters collected; -1 is returned only when nothing was
      // read.
      if ( totalRead == 0 )
      {
        return -1;
      } else
      {
        return totalRead;
      }
    }
  }

  /**
   * Implemented @see java.io.Reader#skip(long)
   */
  public long skip(long n)
    throws IOException
  {
    // Reader.skip reads through read(char[],int,int), so skipping also crosses reader boundaries.
    return super.skip(n);
  }

  /**
   * Implemented @see java.io.Reader#reset()
   */
  public void reset()
    throws IOException
  {
    // Mark all readers as reset
    synchronized ( lock )
    {
      Exception exception = null;
      if ( _currentReader != -1 )
      {
        // Resetting starts reading again from the first reader; the index stays -1 when there are
        // no readers.
        _currentReader = 0;
      }

      for ( int i = 0; i < _readers.size(); i++ )
      {
        Reader currentReader = (Reader) _readers.elementAt(i);
        try
        {
          currentReader.reset();
        } catch ( Exception e )
        {
          // Remember the failure and go on resetting the other readers
          exception = e;
        }
      }

      if ( exception != null )
      {
        // Only the last failure is reported, after every reader has been given its chance to
        // reset.
        throw new IOException(
          "CompositeReader unable to reset all readers: " + exception.toString());
      }
    }
  }

  public void close()
    throws IOException
  {
    synchronized ( lock )
    {
      Exception exception = null;
      for ( int i = 0; i < _readers.size(); i++ )
      {
        Reader currentReader = (Reader) _readers.elementAt(i);
        try
        {
          currentReader.close();
        } catch ( Exception e )
        {
          // Remember the failure and go on closing the other readers
          exception = e;
        }
      }

      if ( exception != null )
      {
        // As with reset, every reader is closed first and only the last failure is reported.
        throw new IOException(
          "CompositeReader unable to close all readers: " + exception.toString());
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  //                          INSTANCE VARIABLES                             //
  /////////////////////////////////////////////////////////////////////////////

  private Vector _readers;
  private int    _currentReader;
}
