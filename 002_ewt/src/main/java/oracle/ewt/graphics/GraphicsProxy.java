/*
 * Wraps a Graphics and forwards each drawing, clipping, color and font call to it unchanged,
 * returning its result, so a subclass can override only the calls it wants to alter. The proxy
 * keeps no drawing state of its own: color, font, clip, paint mode and translation all live in the
 * wrapped Graphics. That Graphics is set once by the constructor and can be reached through
 * getGraphics.
 */
package oracle.ewt.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * A Graphics that hands every call to another Graphics; subclasses change
 * or add to what some calls do (printing).
 */
public class GraphicsProxy extends Graphics
{
  public GraphicsProxy(Graphics g)
  {
    // Stored without a check, so a null Graphics fails only at the first forwarded call.
    _g = g;
  }

  /**
   * Returns the Graphics the calls go to.
   */
  public Graphics getGraphics()
  {
    // Hands out the wrapped object itself, not a copy, so settings changed through it are seen by
    // the proxy and the other way round.
    return _g;
  }

  public Graphics create()
  {
    // The copy is a plain GraphicsProxy around a new copy of the wrapped Graphics, even when this
    // object is a subclass, so a subclass's overridden calls do not apply to the copy unless it
    // overrides create too.
    return new GraphicsProxy(_g.create());
  }

  public void translate(int x, int y)
  {
    // The offset is kept by the wrapped Graphics and moves the origin for every later call,
    // whether made through the proxy or through getGraphics.
    _g.translate(x, y);
  }

  public Color getColor()
  {
    return _g.getColor();
  }

  public void setColor(Color c)
  {
    _g.setColor(c);
  }

  public void setPaintMode()
  {
    _g.setPaintMode();
  }

  public void setXORMode(Color c1)
  {
    // XOR mode, like the color, stays set on the wrapped Graphics until setPaintMode is called.
    _g.setXORMode(c1);
  }

  public Font getFont()
  {
    return _g.getFont();
  }

  public void setFont(Font font)
  {
    _g.setFont(font);
  }

  public FontMetrics getFontMetrics(Font f)
  {
    return _g.getFontMetrics(f);
  }

  public Rectangle getClipBounds()
  {
    // May be null when the wrapped Graphics has no clip, as Graphics allows.
    return _g.getClipBounds();
  }

  public void clipRect(int x, int y, int width, int height)
  {
    _g.clipRect(x, y, width, height);
  }

  public void setClip(int x, int y, int width, int height)
  {
    _g.setClip(x, y, width, height);
  }

  public Shape getClip()
  {
    return _g.getClip();
  }

  public void setClip(Shape clip)
  {
    _g.setClip(clip);
  }

  public void copyArea(int x, int y, int width, int height, int dx, int dy)
  {
    _g.copyArea(x, y, width, height, dx, dy);
  }

  public void drawLine(int x1, int y1, int x2, int y2)
  {
    _g.drawLine(x1, y1, x2, y2);
  }

  public void fillRect(int x, int y, int width, int height)
  {
    _g.fillRect(x, y, width, height);
  }

  public void clearRect(int x, int y, int width, int height)
  {
    _g.clearRect(x, y, width, height);
  }

  public void drawRoundRect(int x, int y, int width, int height,
                            int arcWidth, int arcHeight)
  {
    _g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  public void fillRoundRect(int x, int y, int width, int height,
                            int arcWidth, int arcHeight)
  {
    _g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  public void drawOval(int x, int y, int width, int height)
  {
    _g.drawOval(x, y, width, height);
  }

  public void fillOval(int x, int y, int width, int height)
  {
    _g.fillOval(x, y, width, height);
  }

  public void drawArc(int x, int y, int width, int height,
                      int startAngle, int arcAngle)
  {
    _g.drawArc(x, y, width, height, startAngle, arcAngle);
  }

  public void fillArc(int x, int y, int width, int height,
                      int startAngle, int arcAngle)
  {
    _g.fillArc(x, y, width, height, startAngle, arcAngle);
  }

  public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
  {
    _g.drawPolyline(xPoints, yPoints, nPoints);
  }

  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
  {
    _g.drawPolygon(xPoints, yPoints, nPoints);
  }

  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
  {
    _g.fillPolygon(xPoints, yPoints, nPoints);
  }

  public void drawString(String str, int x, int y)
  {
    _g.drawString(str, x, y);
  }

  public void drawString(AttributedCharacterIterator iterator, int x, int y)
  {
    _g.drawString(iterator, x, y);
  }

  public boolean drawImage(Image img, int x, int y, ImageObserver observer)
  {
    // Passes back the wrapped result: false while the image is still loading, in which case the
    // observer is told as more of it arrives.
    return _g.drawImage(img, x, y, observer);
  }

  public boolean drawImage(Image img, int x, int y, int width, int height,
                           ImageObserver observer)
  {
    return _g.drawImage(img, x, y, width, height, observer);
  }

  public boolean drawImage(Image img, int x, int y, Color bgcolor,
                           ImageObserver observer)
  {
    return _g.drawImage(img, x, y, bgcolor, observer);
  }

  public boolean drawImage(Image img, int x, int y, int width, int height,
                           Color bgcolor, ImageObserver observer)
  {
    return _g.drawImage(img, x, y, width, height, bgcolor, observer);
  }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                           int sx1, int sy1, int sx2, int sy2,
                           ImageObserver observer)
  {
    return _g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
  }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                           int sx1, int sy1, int sx2, int sy2,
                           Color bgcolor, ImageObserver observer)
  {
    return _g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,
                        bgcolor, observer);
  }

  public void dispose()
  {
    // Disposes the wrapped Graphics itself, so neither the proxy nor getGraphics should be drawn
    // on afterwards.
    _g.dispose();
  }

  /**
   * The one Graphics that every call goes to; assigned only in the constructor.
   */
  private Graphics _g;
}
