package oracle.dss.util.shapes;

import java.awt.Shape;
import java.awt.geom.AffineTransform;

import oracle.javatools.annotations.Concealed;

/**
 * This interface defines the common methods used to render 
 * displayable geometric elements.
 */
@Concealed
public interface CommonRenderer
{  
  /**
   * Renders the shape along with its associated fill attributes.
   */
  void renderFill(Fill fill, Shape shape);
  
  /**
   * Renders with the given stroke attributes.
   */
  void renderStroke(Stroke stroke, AffineTransform matrix);
  
  /**
   * Renders with the given filter.
   */
  void renderFilter(Filter filter);
  
  /**
   * Renders the drawableObject to the output media.
   */
  void drawShape(DrawableObject obj);
}
