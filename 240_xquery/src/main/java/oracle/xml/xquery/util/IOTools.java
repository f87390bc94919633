package oracle.xml.xquery.util;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public final class IOTools
{
  private IOTools()
  {
  }

  /** Close, ignoring a null stream and an error on closing. */
  public static void closeQuietly(Closeable c)
  {
    if (c == null)
      return;
    try {
      c.close();
    } catch (IOException e) {
      // nothing more can be done with the stream
    }
  }
}
