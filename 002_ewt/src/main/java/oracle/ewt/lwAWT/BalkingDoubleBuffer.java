/*
 * Keeps a single offscreen image and lends it to one caller at a time. getOffscreenBuffer marks it
 * lent, releaseOffscreenBuffer clears the mark, and flush drops the image only while it is not
 * lent. The image only grows, to the largest width and height asked for so far.
 */
package oracle.ewt.lwAWT;

import java.awt.Component;
import java.awt.Image;

/**
 * A double buffer with one offscreen image, which it lends to one caller at
 * a time: while the image is lent, it balks and returns null.
 */
public class BalkingDoubleBuffer implements DoubleBuffer2
{
  public synchronized Image getOffscreenBuffer(Component component)
  {
    return getOffscreenBuffer(component, component.getWidth(),
                              component.getHeight());
  }

  public synchronized Image getOffscreenBuffer(
    Component component, int width, int height)
  {
    if (_lent || (width <= 0) || (height <= 0))
      return null;

    Image buffer = _buffer;
    if ((buffer == null) ||
        (buffer.getWidth(null) < width) || (buffer.getHeight(null) < height))
    {
      if (buffer != null)
      {
        // Growing keeps the larger of each side: a 100x50 image asked for as 80x60 becomes 100x60.
        width = Math.max(width, buffer.getWidth(null));
        height = Math.max(height, buffer.getHeight(null));
        buffer.flush();
      }
      buffer = component.createImage(width, height);
      if (buffer == null)
        return null;
      _buffer = buffer;
    }
    _lent = true;
    return buffer;
  }

  public synchronized void releaseOffscreenBuffer(Image buffer)
  {
    // Only the image this buffer holds clears the mark; any other image is ignored.
    if (buffer == _buffer)
      _lent = false;
  }

  public synchronized void flush()
  {
    if ((_buffer != null) && !_lent)
    {
      _buffer.flush();
      _buffer = null;
    }
  }

  private Image   _buffer;
  private boolean _lent;
}
