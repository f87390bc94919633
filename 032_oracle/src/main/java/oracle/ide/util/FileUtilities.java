package oracle.ide.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.net.URLFileSystem;

/**
 * FileUtilities -- static methods for dealing with I/O. The methods provided
 * by this class are intended for reading and writing small binary files.
 *
 */
public final class FileUtilities
{

  /**
   * Reads and returns the file pointed to by <code>inURL</code> into
   * a byte array.
   */
  public static byte[] readFile(URL inURL)
    throws IOException
  {
    List         bufsList   = new ArrayList();
    InputStream  in         = URLFileSystem.openInputStream(inURL);
    int          bufSize    = 0x4000;  // Each buffer is 16K in size
    int          numBytes   = 0;       // Total # of bytes read from file

    try
    {
      for (boolean eof = false; !eof; )
      {
        // Each pass fills one 16K buffer. read may return fewer bytes than asked, so the inner
        // loop repeats until the buffer is full or read returns -1. A buffer left short marks end
        // of file.
        byte[]    thisBuf = new byte[bufSize];
        int       eachRead;       // # of bytes read each read() call
        int       bytesLeft;      // # bytes left to read in 'thisBuf'

        // Keep reading till EOF or 'thisBuf' is full. A buffer must be
        // full before we move to the next buffer.
        for (bytesLeft = bufSize;
                    bytesLeft > 0 && (eachRead = in.read(thisBuf,
                                             bufSize - bytesLeft, bytesLeft)
                                  ) != -1;
             bytesLeft -= eachRead)
          ;

        // For example, a 40000-byte file gives buffers holding 16384, 16384 and 7232 bytes, so
        // numBytes is 40000. A file of exactly 32768 bytes adds a third, empty buffer that
        // contributes nothing.
        numBytes += bufSize - bytesLeft;
        bufsList.add(thisBuf);
        eof = bytesLeft != 0;
      }
    }
    finally
    {
      if (in != null)
        in.close(); // even if an exception occurs, ensure freeing resources
    }

    byte[]    chapinBytes = new byte[numBytes];
    int       leftToCopy  = numBytes;
    int       alreadyCopied = 0;
    for (int i = 0, n = bufsList.size(); i < n; ++i)
    {
      // For all the 'bufSize' buffers that were read, copy it into
      // the returned buffer. Make sure bytes are not lost when copying
      // into the returned buffer here.
      byte[]    curBuf = (byte[])bufsList.get(i);
      int       bytesLeft;

      // Only the last buffer is partly filled; taking the minimum with leftToCopy trims it to the
      // bytes actually read.
      bytesLeft = Math.min(curBuf.length, leftToCopy);
      System.arraycopy(curBuf, 0, chapinBytes, alreadyCopied, bytesLeft);
      leftToCopy -= bytesLeft;
      alreadyCopied += bytesLeft;
    }

    Assert.check(leftToCopy == 0, "Bytes left to copy");
    return chapinBytes;
  }

  /**
   * Writes into the file corresponding to <code>targetURL</code> the
   * passed in <code>buf</code>. If the file corresponding to
   * <code>targetURL</code> exists, the contents will be written over.
   * Note that the whole of the passsed in <code>buf</code> will be
   * written out. To specify a portion of the buffer that need to be
   * written out, call the other {@link #writeFile(URL,byte[],int,int)}.
   *
   * @see #writeFile(URL,byte[],int,int)
   */
  public static void writeFile(URL targetURL, byte[] buf)
    throws IOException
  {
    // The whole array is written; a null buf throws NullPointerException here.
    writeFile(targetURL, buf, 0, buf.length);
  }

  /**
   * Writes into the file corresponding to <code>targetURL</code> the
   * passed in <code>buf</code>. The parameters <code>offset</code>
   * and <code>len</code> are the same as the ones found in
   * {@link OutputStream#write(byte[],int,int)}. A portion of the buffer,
   * starting at <code>offset</code>, and of <code>len</code> chars will be
   * written out. If the file corresponding to <code>targetURL</code> exists,
   * the contents will be written over.
   *
   * @see OutputStream#write(byte[],int,int)
   */

  public static void writeFile(URL     targetURL,
                               byte[]  buf,
                               int     offset,
                               int     len)
    throws IOException
  {
    OutputStream out = null;
    try
    {
      out = URLFileSystem.openOutputStream(targetURL);
      out.write(buf, offset, len);
    }
    finally
    {
      if (out != null)
        out.close(); // Even if an exception occurs, ensure freeing resources
    }
  }
  private static final int  READ_CHUNK        = 0x4000;
}
