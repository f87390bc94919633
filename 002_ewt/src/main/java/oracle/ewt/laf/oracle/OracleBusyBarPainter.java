/*
 * Paints an animated busy bar: a filled strip closed by side curves, with a left and a right dart
 * image that move toward each other as the "State" paint data increases. One shared instance comes
 * from getPainter. The dart size and the minimum and preferred sizes are measured once and stored
 * in static fields, so every bar uses the first values measured.
 */
package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.ImageUtils;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;

/**
 * The horizontal busy bar painter.
 */
public class OracleBusyBarPainter
  extends AbstractPainter
  implements ImageObserver
{
  //
  // Static Fields
  //

  private static Dimension _sMinimumSize;
  /**
   * Built from the first paint context that asks for them and then shared by every bar.
   */
  private static Dimension _sPreferredSize;
  private static OracleBusyBarPainter _sInstance;

  /**
   * -2 marks "not yet measured" and is kept apart from -1, which Image.getWidth and
   * Image.getHeight return while a size is unknown.
   */
  private static int _sImageWidth  = -2;
  private static int _sImageHeight = -2;

  //
  // Constructor
  //

  private OracleBusyBarPainter()
  {
  }

  /**
   * The BusyBarPainter instance can be shared across multiple BusyBars.
   */
  public static Painter getPainter()
  {
    if (_sInstance == null)
      _sInstance = new OracleBusyBarPainter();

    return _sInstance;
  }

  //
  // AbstractPainter Implementation
  //

  /**
   * Paint the busy bar.
   */
  @SuppressWarnings("deprecation")
  public void paint(
    PaintContext paintContext,
    Graphics     gfx,
    int          x,
    int          y,
    int          width,
    int          height)
  {
    // Get images
    UIDefaults defaults = paintContext.getPaintUIDefaults();
    ImageObserver observer = paintContext.getImageObserver();
    Image busyLeftImage = defaults.getImage("BusyBar.busyLeftImage");
    Image busyRightImage = defaults.getImage("BusyBar.busyRightImage");
    // Both darts are placed using the right dart's measured size.
    int imageWidth = _sGetImageWidth(busyRightImage, observer);
    int imageHeight = _sGetImageHeight(busyRightImage, observer);
    Color gfxColor = gfx.getColor();

    // Get colors
    Color frameColor = defaults.getColor(LookAndFeel.TEXT_HIGHLIGHT);
    Color busyBorderDk = defaults.getColor(LookAndFeel.CONTROL_SHADOW);
    Color busyBorderLt = defaults.getColor(LookAndFeel.CONTROL_LT_HIGHLIGHT);

    // Initialize bounding box values
    final int offset = 7;
    // The strip starts 7 pixels in plus 1 for the side curve and ends the same distance from the
    // right edge, so barWidth is width minus 16.
    final int leftBound = x + offset + 1;
    // This is computed from x and width, like leftBound.
    final int rightBound = x + width - offset - 1;
    int barWidth = width - 2 * offset - 2;

    // Calculate max number of sweeps
    int maxSweeps = barWidth / 30;
    if (maxSweeps < 11)
      maxSweeps = 11;

    // Calculate movement interval
    int interval = (barWidth - imageWidth) / (maxSweeps - 1);

    // Calculate y position of busy bar
    int top = y + ((height - imageHeight) / 2);

    //Fill bar outline
    Integer position = (Integer)paintContext.getPaintData("State");
    // The state wraps modulo maxSweeps. At step 0 each dart touches its own end of the strip, and
    // each step moves both darts one interval inward. At the last step each dart has moved
    // (maxSweeps-1)*interval, which is at most barWidth minus the dart width, so it ends near the
    // far end.
    int darts = position.intValue() % maxSweeps;
    gfx.setColor(frameColor);
    gfx.fillRect(leftBound, top, barWidth, imageHeight);

    // Draw left dart
    gfx.drawImage(busyLeftImage, leftBound + (darts * interval), top, observer);

    // Draw right dart
    gfx.drawImage(busyRightImage, rightBound - imageWidth -
      darts * interval, top, observer);

    //Draw frame
    gfx.setColor(busyBorderDk);
    // A dark line just above the strip and a light line just below it give the strip a sunken
    // edge.
    gfx.drawLine(leftBound, top - 1, leftBound + barWidth - 1, top - 1);
    gfx.setColor(busyBorderLt);
    gfx.drawLine(leftBound, top + imageHeight, leftBound + barWidth - 1, top + imageHeight);

    //Draw Border
    OracleButtonPainter.drawSideCurve(gfx, busyBorderDk, busyBorderDk, busyBorderDk, busyBorderLt, busyBorderLt, frameColor, x + offset, top - 1, top + imageHeight, 1);
    OracleButtonPainter.drawSideCurve(gfx, busyBorderDk, busyBorderLt, busyBorderLt, busyBorderLt, busyBorderLt, frameColor, x + width - offset, top - 1, top + imageHeight, -1);
    // Restores the caller's color, which was changed several times above.
    gfx.setColor(gfxColor);
  }

  //
  // ImageObserver implementation
  //

  public boolean imageUpdate(Image image, int flags, int x, int y, int w, int h)
  {
    // Returning false tells the image producer that no more updates are wanted.
    return false;
  }

  /**
   * Get the preferred size of the painter.
   */
  public Dimension getPreferredSize(
    PaintContext paintContext)
  {
    if (_sPreferredSize == null)
    {
      UIDefaults defaults = paintContext.getPaintUIDefaults();
      ImageObserver observer = paintContext.getImageObserver();

      Image busyRightImage = defaults.getImage("BusyBar.busyRightImage");
      int minimumLength = _sGetImageHeight(busyRightImage, observer) + 2;
      // E.g. a dart 12 pixels high gives a length of 14 and a preferred size of 70 by 14.
      _sPreferredSize = new Dimension(5 * minimumLength, minimumLength);
    }

    return _sPreferredSize;
  }

  /**
   * Get the minimum size of the painter.
   */
  public Dimension getMinimumSize(
    PaintContext paintContext)
  {
    if (_sMinimumSize == null)
    {
      UIDefaults defaults = paintContext.getPaintUIDefaults();
      ImageObserver observer = paintContext.getImageObserver();
      Image busyRightImage = defaults.getImage("BusyBar.busyRightImage");
      int minimumLength = _sGetImageHeight(busyRightImage, observer) + 2;
      // The minimum is a square one dart height plus 2 pixels on each side.
      _sMinimumSize = new Dimension(minimumLength, minimumLength);
    }

    return _sMinimumSize;
  }

  /**
   * Get the repaint flags used by the painter.
   */
  public int getRepaintFlags(
    PaintContext paintContext)
  {
    return 0;
  }

  private static int _sGetImageWidth(Image image, ImageObserver obs)
  {
    if (_sImageWidth == -2)
    {
      // The image is loaded before its size is read, so the cached value is not taken from an
      // image that has not started loading.
      ImageUtils.loadImage(image);
      _sImageWidth = image.getWidth(obs);
    }

    return _sImageWidth;
  }

  private static int _sGetImageHeight(Image image, ImageObserver obs)
  {
    if (_sImageHeight == -2)
    {
      ImageUtils.loadImage(image);
      _sImageHeight = image.getHeight(obs);
    }

    return _sImageHeight;
  }
}
