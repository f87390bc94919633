package oracle.ewt.lwAWT;

import java.awt.Component;
import java.awt.Image;

/**
 * Lends an offscreen image to paint a component into before it is copied to
 * the screen. A buffer that can't lend one returns null, and the component
 * paints straight to the screen.
 */
public interface DoubleBuffer2
{
  /**
   * Returns an image at least as large as the component, or null.
   */
  public Image getOffscreenBuffer(Component component);

  /**
   * Returns an image at least <code>width</code> by <code>height</code>, or null.
   */
  public Image getOffscreenBuffer(Component component, int width, int height);

  /**
   * Gives back an image returned by getOffscreenBuffer.
   */
  public void releaseOffscreenBuffer(Image buffer);

  /**
   * Drops the images kept.
   */
  public void flush();
}
