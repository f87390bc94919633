package oracle.dss.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import oracle.dss.presutil.GradientObj;
import oracle.dss.util.ErrorHandler;
import oracle.javatools.annotations.Concealed;

/**
 * A concrete implementation of drawing for Java2D.
 */
@Concealed
public class Graphics2DRenderer implements GaugeRenderer
{
  /**
   * All drawing goes to this context. Paint and font set here stay on it for later calls. Only
   * drawLine with a thickness restores the stroke, and only drawString and setTransform restore
   * the transform.
   */
  private Graphics2D		m_graphics;
  private ErrorHandler  m_errorHandler;

  /**
   * Constructor.  Passes in the Graphics2D context.
   *
   * @param g the Graphics2D context
   * @param eh the ErrorHandler
   */
  public Graphics2DRenderer(Graphics2D g, ErrorHandler eh)
  {
    m_graphics = g;
    m_errorHandler = eh;
  }

  /**
   * Draw the passed in shape with the passed in color.
   *
   * @param shape the shape to draw
   * @param c the Color used to draw the shape
   */
  @Override
  public void drawShape(Shape shape, Color c)
  {
    // A null color draws no outline at all.
    if (c != null)
    {
      m_graphics.setPaint(c);
      m_graphics.draw(shape);
    }
    return;
  }

  /**
   * Fill the passed in shape with the passed in gradient or the passed in color.
   *
   * @param shape the shape to fill
   * @param c the Color used to fill the shape
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void fillShape(Shape shape, Color c, GradientObj gradient, Map sfxMap)
  {
    // A gradient paint takes precedence over the color.
    boolean handled = handleSFX(gradient, shape);
  	// If there is no gradient paint and c is null, the shape is still filled, using whatever paint
  	// the previous call left on the context.
  	if (!handled && c != null)
    	m_graphics.setPaint(c);
    m_graphics.fill(shape);
    return;
  }

  /**
   * Draw and fill the passed in shape.
   *
   * @param shape the shape to draw and fill
   * @param borderColor the Color used to draw the shape
   * @param fillColor the Color used to fill the shape
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void drawAndFillShape(Shape shape, Color borderColor, Color fillColor, GradientObj gradient, Map sfxMap)
  {
  	// Fill is done before the border so the outline stays on top. A non-null sfxMap alone forces a
  	// fill, even with a null fill color.
  	if (fillColor != null || sfxMap != null)
    	fillShape(shape, fillColor, gradient, sfxMap);
    if (borderColor != null)
      drawShape(shape, borderColor);
    return;
  }

  /**
   * Draw the passed in arc with the passed in color.
   *
   * @param arc the arc to draw
   * @param c the Color used to draw the arc
   */
  @Override
  public void drawArc(Arc2D arc, Color c)
  {
    if (c != null)
    {
      m_graphics.setPaint(c);
      m_graphics.draw(arc);
    }
    return;
  }

  /**
   * Fill the passed in arc with the passed in gradient object or the passed in color.
   *
   * @param arc the arc to fill
   * @param c the Color used to fill the arc
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void fillArc(Arc2D arc, Color c, GradientObj gradient, Map sfxMap)
  {
    // Same precedence as fillShape: gradient paint first, then c, otherwise the paint left on the
    // context.
    boolean handled = handleSFX(gradient, arc);
  	if (!handled && c != null)
    	m_graphics.setPaint(c);
    m_graphics.fill(arc);
    return;
  }

  /**
   * Draw and fill the passed in arc.
   *
   * @param arc the arc to draw and fill
   * @param borderColor the Color used to draw the arc
   * @param fillColor the Color used to fill the arc
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void drawAndFillArc(Arc2D arc, Color borderColor, Color fillColor, GradientObj gradient, Map sfxMap)
  {
  	if (fillColor != null || sfxMap != null)
    	fillArc(arc, fillColor, gradient, sfxMap);
    if (borderColor != null)
      drawArc(arc, borderColor);
    return;
  }

  /**
   * Draw the passed in Area object with the passed in color.
   *
   * @param area the Area to draw
   * @param c the Color used to draw the Area
   */
  @Override
  public void drawArea(Area area, Color c)
  {
    if (c != null)
    {
      m_graphics.setPaint(c);
      m_graphics.draw(area);
    }
    return;
  }

  /**
   * Fill the passed in Area object with the passed in gradient or the passed in color.
   *
   * @param area the Area to fill
   * @param c the Color used to fill the Area
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void fillArea(Area area, Color c, GradientObj gradient, Map sfxMap)
  {
    boolean handled = handleSFX(gradient, area);
  	if (!handled && c != null)
    	m_graphics.setPaint(c);
    m_graphics.fill(area);
    return;
  }

  /**
   * Fill the passed in Area object with the passed in gradient or the passed in color.
   *
   * @param area the Area to fill
   * @param boundingBox a rectangle specifying the bounding box of the area to fill
   * @param c the Color used to fill the Area
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  public void fillArea(Area area, Rectangle boundingBox, Color c, GradientObj gradient, Map sfxMap)
  {
    boolean handled = handleSFX(gradient, area);
  	if (!handled && c != null)
    	m_graphics.setPaint(c);
    m_graphics.fill(area);
    return;
  }

  /**
   * Draw and fill the passed in Area object.
   *
   * @param area the Area to draw and fill
   * @param borderColor the Color used to draw the Area
   * @param fillColor the Color used to fill the Area
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void drawAndFillArea(Area area, Color borderColor, Color fillColor, GradientObj gradient, Map sfxMap)
  {
    // Delegates with a null bounding box.
    drawAndFillArea(area, null, borderColor, fillColor, gradient, sfxMap);
    return;
  }

  /**
   * Draw and fill the passed in Area object.
   *
   * @param area the Area to draw and fill
   * @param boundingBox a rectangle specifying the bounding box of the area to fill
   * @param borderColor the Color used to draw the Area
   * @param fillColor the Color used to fill the Area
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  public void drawAndFillArea(Area area, Rectangle boundingBox, Color borderColor, Color fillColor, GradientObj gradient, Map sfxMap)
  {
    if (fillColor != null || sfxMap != null)
    	fillArea(area, boundingBox, fillColor, gradient, sfxMap);
    if (borderColor != null)
      drawArea(area, borderColor);
    return;
  }

  /**
   * Draw the passed in polygon with the passed in color.
   *
   * @param poly the polygon to draw
   * @param c the Color used to draw the polygon
   */
  @Override
  public void drawPolygon(Polygon poly, Color c)
  {
    if (c != null)
    {
      m_graphics.setPaint(c);
      m_graphics.draw(poly);
    }
    return;
  }

  /**
   * Fill the passed in polygon with the passed in gradient or the passed in color.
   *
   * @param poly the polygon to fill
   * @param c the Color used to fill the polygon
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void fillPolygon(Polygon poly, Color c, GradientObj gradient, Map sfxMap)
  {
    boolean handled = handleSFX(gradient, poly);
  	if (!handled && c != null)
    	m_graphics.setPaint(c);
    m_graphics.fill(poly);
    return;
  }

  /**
   * Draw and fill the passed in polygon.
   *
   * @param polygon the polygon to draw and fill
   * @param borderColor the Color used to draw the polygon
   * @param fillColor the Color used to fill the polygon
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void drawAndFillPolygon(Polygon polygon, Color borderColor, Color fillColor, GradientObj gradient, Map sfxMap)
  {
  	if (fillColor != null || sfxMap != null)
    	fillPolygon(polygon, fillColor, gradient, sfxMap);
    if (borderColor != null)
      drawPolygon(polygon, borderColor);
    return;
  }

  /**
   * Draw the passed in rectangle with the passed in color.
   *
   * @param rect the rectangle to draw
   * @param c the Color used to draw the rectangle
   */
  @Override
  public void drawRect(Rectangle rect, Color c)
  {
    if (c != null)
    {
      m_graphics.setPaint(c);
      // Graphics.drawRect puts the right and bottom edges at x + width and y + height. A 10 x 10
      // rectangle's outline therefore covers 11 x 11 pixels, one more than fillRect paints.
      m_graphics.drawRect(rect.x, rect.y, rect.width, rect.height);
    }
    return;
  }

  /**
   * Fill the passed in rectangle with the passed in gradient or the passed in color.
   *
   * @param rect the rectangle to fill
   * @param c the Color used to fill the rectangle
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void fillRect(Rectangle rect, Color c, GradientObj gradient, Map sfxMap)
  {
    boolean handled = handleSFX(gradient, rect);
  	if (!handled && c != null)
    	m_graphics.setPaint(c);
      
    // Fill the rect.
    m_graphics.fill(rect);
    return;
  }

  /**
   * Draw and fill the passed in rectangle.
   *
   * @param rect the rectangle to draw and fill
   * @param borderColor the Color used to draw the rectangle
   * @param fillColor the Color used to fill the rectangle
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void drawAndFillRect(Rectangle rect, Color borderColor, Color fillColor, GradientObj gradient, Map sfxMap)
  {
  	if (fillColor != null || sfxMap != null)
    	fillRect(rect, fillColor, gradient, sfxMap);
    if (borderColor != null)
      drawRect(rect, borderColor);
    return;
  }

  /**
   * Draw the passed in rounded rectangle with the passed in color.
   *
   * @param roundRect the rectangle to draw
   * @param c the Color used to draw the rounded rectangle
   */
  private void drawRoundedRect(RoundRectangle2D roundRect, Color c)
  {
    if (c != null)
    {
      m_graphics.setPaint(c);
      m_graphics.draw(roundRect);
    }
    return;
  }

  /**
   * Fill the passed in rounded rectangle with the passed in gradient or the passed in color.
   *
   * @param roundRect the rounded rectangle to fill
   * @param c the Color used to fill the rounded rectangle
   * @param gradient the GradientObj used in the shading if specified
   */
  private void fillRoundedRect(RoundRectangle2D roundRect, Color c, GradientObj gradient)
  {
    boolean handled = handleSFX(gradient, roundRect);
  	if (!handled && c != null)
    	m_graphics.setPaint(c);
    m_graphics.fill(roundRect);
    return;
  }

  /**
   * Draw and fill the passed in rounded rectangle.
   *
   * @param roundRect the rectangle to draw and fill
   * @param borderColor the Color used to draw the rounded rectangle
   * @param fillColor the Color used to fill the rounded rectangle
   * @param gradient the GradientObj used in the shading if specified
   * @param sfxMap the special effects map
   */
  @Override
  public void drawAndFillRoundedRect(RoundRectangle2D roundRect, Color borderColor, Color fillColor, GradientObj gradient, Map sfxMap)
  {
    // Unlike the other drawAndFill methods, this tests gradient rather than sfxMap. With a null
    // fill color and a null gradient, no fill happens.
    if (fillColor != null || gradient != null)
    	fillRoundedRect(roundRect, fillColor, gradient);
    if (borderColor != null)
      drawRoundedRect(roundRect, borderColor);
    return;
  }

  /**
   * Draw a line of the given thickness with the passed in color.
   *
   * @param x1 the x coordinate of the start point
   * @param y1 the y coordinate of the start point
   * @param x2 the x coordinate of the end point
   * @param y2 the y coordinate of the end point
   * @param thickness the line thickness
   * @param c the Color used to draw the line
   */
  @Override
  public void drawLine(int x1, int y1, int x2, int y2, int thickness, Color c)
  {
    // The stroke is saved and restored so the thickness does not carry over to later draws. The
    // paint is not restored.
    Stroke oldStroke = m_graphics.getStroke();
    // CAP_BUTT ends the line exactly at its endpoints, without extending it by half the thickness.
    BasicStroke stroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    m_graphics.setStroke(stroke);
    if (c != null)
      m_graphics.setPaint(c);
    m_graphics.drawLine(x1,y1,x2,y2);
    m_graphics.setStroke(oldStroke);
    return;
  }

  /**
   * Draw a line with the passed in color.
   *
   * @param x1 the x coordinate of the start point
   * @param y1 the y coordinate of the start point
   * @param x2 the x coordinate of the end point
   * @param y2 the y coordinate of the end point
   * @param c the Color used to draw the line
   */
  @Override
  public void drawLine(int x1, int y1, int x2, int y2, Color c)
  {
    // Unlike the drawX methods, a null color still draws, using the current paint and stroke.
    if (c != null)
      m_graphics.setPaint(c);
    m_graphics.drawLine(x1, y1, x2, y2);
    return;
  }


  /**
   * Draws the label.
   *
   * @param labelObj the Label to draw
   * @param x the x coordinate
   * @param y the y coordinate
   * @param f the Font to draw the Label with
   * @param c the Color to draw the Label with
   * @param angle the rotation in degrees
   */
  @Override
  public void drawString(DrawableObject.Label labelObj, int x, int y, Font f, Color c, double angle)
  {
    // The truncated text is preferred; the full text is used when no truncated form is set.
    String label = labelObj.getTruncatedText();

    if (label == null)
      label = labelObj.getText();

    if (c != null)
      m_graphics.setPaint(c);
    m_graphics.setFont(f);

    AffineTransform saveAT = null;

    // The rotation pivot is the middle of the text width, half a font height above the baseline.
    // With width 41, height 12, x = 100 and y = 50, integer division gives a pivot of (120, 44).
    if (angle != 0)
    {
      double rx = (double)(x + ((m_graphics.getFontMetrics(f)).stringWidth(label) / 2));
      double ry = (double)(y - ((m_graphics.getFontMetrics(f)).getHeight() / 2));

      // The angle is in degrees. A positive angle turns the x axis toward y, which is clockwise on
      // a y-down surface.
      AffineTransform rotate = AffineTransform.getRotateInstance((Math.toRadians(angle)), rx, ry);
      // The transform is saved only when rotating, and restored right after drawing.
      saveAT = m_graphics.getTransform();
      m_graphics.transform(rotate);
    }

    m_graphics.drawString(label, x, y);
    if (saveAT != null)
      m_graphics.setTransform(saveAT);
    return;
  }

  /**
   * Draws an image, loading it from the specified URL when no image is given.
   *
   * @param strURL the URL of the image to draw
   * @param image the image to draw
   * @param x the x coordinate
   * @param y the y coordinate
   * @param width the width of the image
   * @param height the height of the image
   * @param imgObs the image observer
   */
  @Override
  public void drawImage(String strURL, Image image, int x, int y, int width, int height, ImageObserver imgObs)
  {
    try
    {
      // Tracks whether this call created the image, so that an image supplied by the caller is
      // never flushed.
      boolean imgLoaded = false;

      // create image from url
      if (image == null)
      {
        // strURL is only read when no image is given. A malformed URL is reported to the error
        // handler and nothing is drawn.
        URL url = new URL(strURL);
        // Toolkit.getImage returns at once and loads pixel data asynchronously. drawImage draws
        // what is available and reports progress to imgObs.
        image = Toolkit.getDefaultToolkit().getImage(url);
        imgLoaded = true;
      }

      // scale image as asked
      boolean drawn = m_graphics.drawImage(image, x, y, width, height, imgObs);

      // release an image that was loaded here, once it has been fully drawn
      if (imgLoaded && drawn)
        image.flush();
    }
    catch (MalformedURLException murle)
    {
      m_errorHandler.error(murle, getClass().getName(), "public void drawImage(String imgURL, int x, int y, int width, int height, ImageObserver imgObs)");
    }
    return;
  }

  /**
   * @see GaugeRenderer#applyTransform(java.awt.geom.AffineTransform)
   */
  @Override
  public void applyTransform(AffineTransform transform)
  {
    // Concatenates with the current transform instead of replacing it. To undo, save it with
    // getTransform and restore it with setTransform.
    m_graphics.transform(transform);
  }


  /**
   * @see GaugeRenderer#getTransform()
   */
  @Override
  public AffineTransform getTransform()
  {
    return m_graphics.getTransform();
  }


  /**
   * @see GaugeRenderer#setTransform(java.awt.geom.AffineTransform)
   */
  @Override
  public void setTransform(AffineTransform transform)
  {
    m_graphics.setTransform(transform);
  }


    /**
     * Sets the gradient paint for the shape, if any; returns whether a paint was set.
     */
    @Concealed
    private boolean handleSFX(GradientObj gradient, Shape shape)
    {
	    // Returns true only when the gradient yields a paint. That paint is then left set on the
	    // context.
	    if( gradient == null)
	    	return false;
	   	   
	    Paint paint = gradient.getPaint(shape);
	    if (paint != null)
	    {
	    	m_graphics.setPaint(paint);
	    	return true;
	    }
	   else
	    {
	   		return false;
	    }
    }
}
