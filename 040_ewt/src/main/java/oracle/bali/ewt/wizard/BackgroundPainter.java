/*
 * Paints a wizard background onto a Graphics in two layers: an optional two-color gradient fill
 * over the whole area, then up to nine images placed on a three-by-three grid of positions. Each
 * image is converted to a BufferedImage, shrunk or cropped to fit the area, and anchored to its
 * position. Stretchable images are then widened and heightened to close gaps against their row and
 * column neighbors, sharing a gap with a neighbor that also stretches. Placement state lives in
 * per-paint ImageImpl objects that stretching changes in place, so neighbors affect each other. A
 * single shared instance is obtained through getInstance.
 */
package oracle.bali.ewt.wizard;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.lang.reflect.Constructor;

import javax.swing.ImageIcon;

import oracle.bali.ewt.painter.AbstractPainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.wizard.WizardBackgroundHandler.ImageBoundary;
import oracle.bali.ewt.wizard.WizardBackgroundHandler.Position;
import oracle.bali.ewt.wizard.WizardBackgroundHandler.Stretch;

/**
 * This class paints wizard background image and gradient
 */
class BackgroundPainter extends AbstractPainter {
  /**
   * Returns null, so this painter reports no minimum size of its own.
   */
  @Override
  public Dimension getMinimumSize(PaintContext context) {
    return null;
  }


  /**
   * Paints only for a PaintCtxt; a null or other context draws nothing. x and y are ignored: both
   * layers are drawn from the origin across width by height. The gradient goes first so the images
   * cover it.
   */
  @Override
  public void paint(PaintContext context, Graphics g, int x, int y, int width, int height) {
    if(context != null && context instanceof PaintCtxt) {
      Background bg = ((PaintCtxt)context).getBackground();

      /* Step 1 - paint background gradient */
      _paintGradient(bg, g, width, height);
      
      /* Step 2 - paint background image */
      _paintBackgroundImage(bg, g, width, height);
    }
  }

  /**
   * Returns the single eagerly created instance; the private constructor keeps it the only one.
   */
  public static BackgroundPainter getInstance() {
     return _sInstance;
  }

  //non-instantiable
  private BackgroundPainter() {}
  
  /**
   * Returns a BufferedImage as is. Any other Image is first passed through ImageIcon, which loads
   * it so its width and height are known. It is then drawn into a new image whose format matches
   * the default screen when there is one.
   */
  private BufferedImage _toBufferedImage(Image image) {
    if (image instanceof BufferedImage) {
      return (BufferedImage)image;
    }

    image = new ImageIcon(image).getImage();

    // Alpha decides the transparency of the copy so transparent pixels survive: BITMASK on the
    // screen path, TYPE_INT_ARGB on the fallback.
    boolean hasAlpha = _hasAlpha(image);

    // Create a buffered image with a format that's compatible with the screen
    BufferedImage bimage = null;
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    try {
        // Determine the type of transparency of the new buffered image
        int transparency = Transparency.OPAQUE;
        if (hasAlpha) {
            transparency = Transparency.BITMASK;
        }

        // Create the buffered image
        GraphicsDevice gs = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gs.getDefaultConfiguration();
        bimage = gc.createCompatibleImage(
            image.getWidth(null), image.getHeight(null), transparency);
    } catch (HeadlessException e) {
        // The system does not have a screen
    }

    // Reached when there is no screen, so the copy uses a plain RGB or ARGB raster instead of a
    // device-compatible one.
    if (bimage == null) {
        // Create a buffered image using the default color model
        int type = BufferedImage.TYPE_INT_RGB;
        if (hasAlpha) {
            type = BufferedImage.TYPE_INT_ARGB;
        }
        bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
    }

    // Copy image to buffered image
    Graphics g = bimage.createGraphics();

    // Paint the image onto the buffered image
    g.drawImage(image, 0, 0, null);
    g.dispose();

    return bimage;
}
  
  // This method returns true if the color model of the specified image supports alpha
  private boolean _hasAlpha(Image image) {
    // If buffered image, the color model is readily available
    if(image instanceof BufferedImage) {
      BufferedImage bimage = (BufferedImage)image;
      return bimage.getColorModel().hasAlpha();
    }
    // If not, grab a single pixel to obtain the color model
    PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
    try {
      // Blocks until the single pixel is grabbed; an interrupt is swallowed and the color model is
      // read anyway.
      pg.grabPixels();
    }
    catch (InterruptedException e) {
    }
    ColorModel cm = pg.getColorModel();
    return cm.hasAlpha();
}

  /**
   * Fits an image to the paint area and records where it goes. A stretchable image larger than the
   * area in that direction is first scaled down to the area size. In a direction where it is still
   * too large, the slice kept matches the position (left, middle or right; top, middle or bottom)
   * and is drawn at offset 0. A smaller image is instead offset to align with that side. The
   * results replace impl's image and set its posX, posY, width and height.
   */
  private void _setInitialBoundary(ImageImpl impl,
     int width, int height, WizardBackgroundHandler.Position position) {
    BufferedImage icon = impl.image;

    if(impl.hStrech && icon.getWidth() > width) {
      icon = _resize(icon, width, icon.getHeight());
    }
    if(impl.vStrech && icon.getHeight() > height) {
      icon = _resize(icon, icon.getWidth(), height);
    }

    int iWidth  = icon.getWidth();
    int iHeight = icon.getHeight();

    int ix=0, iw=0;
    int iy=0, ih=0;
    // A positive diff means the image overflows the area and is cropped; zero or negative means it
    // fits and is offset instead.
    int diffx = iWidth - width;
    int diffy = iHeight - height;
    int posX=0, posY=0;

    switch (position) {
       case TOP_LEFT_CORNER:
       case CENTER_LEFT_EDGE:
       case BOTTOM_LEFT_CORNER:
         if(diffx > 0) {
           ix = 0;
           iw = width;
         } else {
           ix = 0;
           iw = iWidth;
         }
         posX = 0;
         break;

       case TOP_CENTER_EDGE:
       case CENTER:
       case BOTTOM_CENTER_EDGE:
         // Worked example for an area 400 wide: a 500-wide image gives diffx 100, so columns 50
         // through 449 are kept and drawn at x 0. A 300-wide image gives diffx -100 and is drawn
         // whole at x 50.
         if(diffx > 0) {
           ix = diffx/2;
           iw = width;
           posX = 0;
         } else {
           ix = 0;
           iw = iWidth;
           posX = -diffx/2;
         }
         break;

       case TOP_RIGHT_CORNER:
       case CENTER_RIGHT_EDGE:
       case BOTTOM_RIGHT_CORNER:
         // Right column: an overflowing image keeps its rightmost width pixels. A narrower one is
         // placed at the area width minus its own width, e.g. 400 minus 300 is 100.
         if(diffx > 0) {
           ix = diffx;
           iw = width;
           posX = 0;
         } else {
           ix = 0;
           iw = iWidth;
           posX = -diffx;
         }
         break;
    }

    // Same rules on the vertical axis, chosen by row.
    switch (position) {
       case TOP_LEFT_CORNER:
       case TOP_CENTER_EDGE:
       case TOP_RIGHT_CORNER:
         if(diffy > 0) {
           iy = 0;
           ih = height;
         } else {
           iy = 0;
           ih = iHeight;
         }
         posY = 0;
         break;

       case CENTER_LEFT_EDGE:
       case CENTER:
       case CENTER_RIGHT_EDGE:
         if(diffy > 0) {
           iy = diffy/2;
           ih = height;
           posY = 0;
         } else {
           iy = 0;
           ih = iHeight;
           posY = -diffy/2;
         }
         break;

       case BOTTOM_LEFT_CORNER:
       case BOTTOM_CENTER_EDGE:
       case BOTTOM_RIGHT_CORNER:
         if(diffy > 0) {
           iy = diffy;
           ih = height;
           posY = 0;
         } else {
           iy = 0;
           ih = iHeight;
           posY = -diffy;
         }
         break;
    }
    // getSubimage shares pixels with icon rather than copying. The rectangle always lies inside
    // icon, since ix plus iw and iy plus ih never exceed its size in any branch above.
    BufferedImage clipped = icon.getSubimage(ix, iy, iw, ih);
    impl.image = clipped;
    impl.posX = posX;
    impl.posY = posY;
    impl.width = iw;
    impl.height = ih;
  }

  /**
   * Scales an image to width by height with bilinear interpolation. A custom-typed source (type 0)
   * gets an ARGB target, because a BufferedImage cannot be constructed with that type.
   */
  private BufferedImage _resize(BufferedImage image, int width, int height) {
    int type = (image.getType() == 0) ? BufferedImage.TYPE_INT_ARGB : 
                                        image.getType();

    BufferedImage resizedImage = new BufferedImage(width, height, type);
    Graphics2D g = resizedImage.createGraphics();
    // The Src composite writes source pixels, alpha included, straight into the target instead of
    // blending them.
    g.setComposite(AlphaComposite.Src);

    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

    g.drawImage(image, 0, 0, width, height, null);
    g.dispose();

    return resizedImage;
  }

  /**
   * Lays out and draws the positional images in three passes: crop each one, stretch them against
   * their neighbors, then draw. The images array is read at indexes 0 to 8, so it needs at least
   * nine entries, any of which may be null.
   */
  private void _paintBackgroundImage(Background bg, Graphics g, int width, int height) {
    BackgroundImage[] backgroundImages = (bg == null ? null : bg.getImages());
    if(backgroundImages == null)
      return ;

    int  len;
    // Filled by slot index i but read in step 2 by Position ordinal, so findPosition(i).ordinal()
    // must equal i for the two passes to agree.
    ImageImpl[] initialImages = new ImageImpl[9];
    ImageImpl impl = null;

    /* ###########  Step 1 : Measure and crop the image ###### */
    for(int i=0; i < 9; i++) {
      Position position = WizardBackgroundHandler.findPosition(i);

      BackgroundImage image = backgroundImages[i];
      Image icon = (image == null) ? null : image.getIcon();
      if(icon != null){
          Stretch stretch = image.getStretch();
          boolean isHStrech    = (stretch == Stretch.HORIZONTAL) || (stretch == Stretch.BOTH);
          boolean isVStrech    = (stretch == Stretch.VERTICAL)  || (stretch == Stretch.BOTH);
          // An image bound to the PANE boundary ignores its neighbors and spans the whole area in
          // each direction it stretches.
          boolean isStretchNextPane = (image.getImageBoundary() == ImageBoundary.PANE);

          impl = new ImageImpl(icon, isHStrech, isVStrech, isStretchNextPane);

          _setInitialBoundary(impl, width, height, position);
          initialImages[i] = impl;
      }
    }

    /* ###########  Step 2 : Stretch the image ###### */
    for(int i=0; i < 9; i++) {
        // Each position stretches horizontally against the nearest non-null image in its row, then
        // vertically against the nearest in its column. A null neighbor lets the image extend to
        // that side of the area. Stretching also grows or shifts a stretchable neighbor, so the
        // result depends on the order findPosition yields.
        Position position = WizardBackgroundHandler.findPosition(i);
        ImageImpl curr = null;
        ImageImpl prev = null;
        ImageImpl next = null;

        switch(position) {
          case TOP_LEFT_CORNER:
             curr = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
             next = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
             // An empty middle slot falls back to the far slot of the row, so the gap is closed
             // against that image rather than the area edge.
             if(next == null)
               next = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
             prev = null;
             _stretchImage(prev, curr, next, width, height, true);

             next = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
             if(next == null)
               next = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
             _stretchImage(prev, curr, next, width, height, false);
             break;

          case CENTER_LEFT_EDGE:
             curr = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
             next = initialImages[Position.CENTER.ordinal()];
             if(next == null)
               next = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
             prev = null;
             _stretchImage(prev, curr, next, width, height, true);

             next = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
             prev = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
             _stretchImage(prev, curr, next, width, height, false);
             break;

          case BOTTOM_LEFT_CORNER:
             curr = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
             next = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
             if(next == null)
               next = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
             prev = null;
             _stretchImage(prev, curr, next, width, height, true);

             next = null;
             prev = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
             if(prev == null)
               prev = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
             _stretchImage(prev, curr, next, width, height, false);
             break;

          case TOP_CENTER_EDGE:
             curr = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
             next = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
             prev = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
             _stretchImage(prev, curr, next, width, height, true);

             next = initialImages[Position.CENTER.ordinal()];
             if(next == null)
               next = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
             prev = null;
             _stretchImage(prev, curr, next, width, height, false);
             break;

          case BOTTOM_CENTER_EDGE:
             curr = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
             next = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
             prev = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
             _stretchImage(prev, curr, next, width, height, true);

             next = null;
             prev = initialImages[Position.CENTER.ordinal()];
             if(prev == null)
               prev = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
             _stretchImage(prev, curr, next, width, height, false);
             break;

          case TOP_RIGHT_CORNER:
             curr = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
             next = null;
             prev = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
             if(prev == null)
               prev = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
             _stretchImage(prev, curr, next, width, height, true);

             next = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
             if(next == null)
               next = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
             prev = null;
             _stretchImage(prev, curr, next, width, height, false);
             break;

          case CENTER_RIGHT_EDGE:
             curr = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
             next = null;
             prev = initialImages[Position.CENTER.ordinal()];
             if(prev == null)
               prev = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
             _stretchImage(prev, curr, next, width, height, true);

             next = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
             prev = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
             _stretchImage(prev, curr, next, width, height, false);
             break;

          case BOTTOM_RIGHT_CORNER:
             curr = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
             next = null;
             prev = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
             if(prev == null)
               prev = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
             _stretchImage(prev, curr, next, width, height, true);

             next = null;
             prev = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
             if(prev == null)
               prev = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
             _stretchImage(prev, curr, next, width, height, false);
             break;

          // Any position not named above, CENTER among them, is stretched between the middle row
          // and middle column neighbors.
          default:
             curr = initialImages[Position.CENTER.ordinal()];
             next = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
             prev = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
             _stretchImage(prev, curr, next, width, height, true);

             next = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
             prev = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
             _stretchImage(prev, curr, next, width, height, false);
             break;
        }
    }

    /* ###########  Step 3 : Render the image ###### */
    ImageImpl pending = null;

    // Drawing order sets the overlap: center first, then edges, then corners, so corners end up on
    // top. Each image is scaled from its cropped pixels to its stretched width and height.
    pending = initialImages[_sCENTER_INDEX];

    if(pending != null) {
       g.drawImage(pending.image, pending.posX, pending.posY, pending.width, pending.height, null);
    }
    // Edges
    len = _sEDGE_INDICES.length;
    for(int i=0; i < len; i++) {
       pending = initialImages[_sEDGE_INDICES[i]];
       if(pending != null) {
         g.drawImage(pending.image, pending.posX, pending.posY, pending.width, pending.height, null);
       }
     }
    // Corners
    len = _sCORNER_INDICES.length;
    for(int i=0; i < len; i++) {
       pending = initialImages[_sCORNER_INDICES[i]];
       if(pending != null) {
         g.drawImage(pending.image, pending.posX, pending.posY, pending.width, pending.height, null);
       }
     }
  }

  /**
   * Widens (horizontal true) or heightens curr to close gaps toward prev on the low side and next
   * on the high side. It does nothing unless curr exists and stretches in that direction. A
   * missing prev pulls curr to the area's start, and a missing next extends it to the area's end.
   * A gap to a neighbor that also stretches is split in proportion to their current sizes, the
   * larger taking more; otherwise curr takes the whole gap. Overlaps, where the gap is zero or
   * less, are left alone.
   */
  private void _stretchImage(ImageImpl prev, ImageImpl curr, ImageImpl next, int width, int height, boolean horizontal) {
    int diffX=0, diffY=0;
    float fraction=0.0f;
    //Stretch the image

    if(horizontal == true) {
      if((curr != null) &&
           (curr.hStrech        == true)) {
        if(curr.nextPane) {
          curr.posX = 0;
          curr.width = width;
        } else {
          if(prev == null) {
            curr.width += curr.posX;
            curr.posX = 0;
          } else  {
            // Worked example: prev at 0 width 100 and curr at 300 width 100 give a gap of 200 and
            // a fraction of 0.5. prev grows to 200, while curr moves to 199 and grows to 201; the
            // +1 makes the two overlap by one pixel. Compound assignment truncates the float
            // results to int.
            diffX = (curr.posX - (prev.posX + prev.width));
            if(diffX > 0) {
               if(prev.hStrech == true) {
                 fraction = ((float)curr.width)/(curr.width + prev.width);
                 prev.width += diffX*(1-fraction);
                 curr.posX -= ((diffX*fraction) + 1);
                 curr.width += ((diffX*fraction) + 1);
               } else {
                 //just stretch the current
                 curr.posX -= diffX;
                 curr.width += diffX;
               }
            }
          }

          if(next == null) {
              //Nothing follows, fill it from curr.w to width
            curr.width += (width - (curr.posX + curr.width));
          } else  {
            // Mirror of the prev case: curr keeps its position and grows right, while a
            // stretchable next moves left by the rest of the gap plus one.
            diffX = (next.posX - (curr.posX + curr.width));
            if(diffX > 0) {
               if(next.hStrech == true) {
                 fraction = ((float)curr.width)/(curr.width + next.width);
                 curr.width += diffX*fraction;
                 next.posX -= ((diffX*(1-fraction)) + 1);
                 next.width += ((diffX*(1-fraction)) + 1);
               } else {
                 curr.width += diffX;
               }
            }
          }
        }
      } // no stretching
    } else { // stetch vertically

      // Same steps on the vertical axis, using posY, height and vStrech.
      if((curr != null) &&
         (curr.vStrech == true)) {

        if(curr.nextPane == true) {
          curr.posY = 0;
          curr.height = height;
        } else {
          if(prev == null) {
            curr.height += curr.posY;
            curr.posY = 0;
          } else  {
            diffY = (curr.posY - (prev.posY + prev.height));
            if(diffY > 0) {
               if(prev.vStrech == true) {
                 fraction = ((float)curr.height)/(curr.height + prev.height);
                 prev.height += diffY*(1-fraction);
                 curr.posY -= (diffY*fraction+1);
                 curr.height += (diffY*fraction+1);
               } else {
                 //just stretch the current
                 curr.posY -= diffY;
                 curr.height += diffY;
               }
            }
          }

          if(next == null) {
              //Nothing follows, fill it from curr.h to height
            curr.height += (height - (curr.posY + curr.height));
          } else  {
            diffY = (next.posY - (curr.posY + curr.height));
            if(diffY > 0) {
               if(next.vStrech == true) {
                 fraction = ((float)curr.height)/(curr.height + next.height);
                 curr.height += diffY*fraction;
                 next.posY -= (diffY*(1-fraction) + 1);
                 next.height += (diffY*(1-fraction) + 1);
               } else {
                 curr.height += diffY;
               }
            }
          }
        }
      }
    }
  }


  /**
   * Fills the whole area with a two-color gradient when both colors are set and g is a Graphics2D;
   * otherwise nothing is drawn. Colors past the end points stay at the end color.
   */
  private void _paintGradient(Background bg, Graphics g, int width, int height) {
    BackgroundGradient gradient = (bg == null ? null : bg.getGradient());

    if(gradient == null)
      return ;

    Color first = gradient.getFirst();
    Color second = gradient.getSecond();

    if((first != null) && (second != null)) {
      if(g instanceof Graphics2D) {
        Paint grad = null;

        switch(gradient.getType()) {
          case HORIZONTAL:
             // HORIZONTAL runs first to second from left to right, BACKSLASH from top-left to
             // bottom-right, and SLASH from bottom-left to top-right.
             grad = new GradientPaint(0.0f, 0.0f, first, width, 0.0f, second);
             break;

          case BACKSLASH:
             grad = new GradientPaint(0.0f, 0.0f, first, width, height, second);
             break;

          case SLASH:
             grad = new GradientPaint(0.0f, height, first, width, 0.0f, second);
             break;

          case RADIAL:
             // RadialGradientPaint is looked up through reflection
             Point2D center =  new Point2D.Float(width/2, height/2);
             float radius = Math.max(width/2, height/2);
             float dist[] = {0.0f, 1.0f};
             Color colors[] = {first, second};
             try{
               Class c = Class.forName("java.awt.RadialGradientPaint");  
               if (c != null){
                 Constructor ct = c.getConstructor(new Class[] {Point2D.class, float.class, float[].class,    
                                          Color[].class});
                             grad = (Paint)ct.newInstance(center, radius, dist, colors);     

               }
             }  
             catch  (Throwable e) {
               // If the class or constructor cannot be reached, the error is printed, grad stays
               // null and the method returns without filling.
               System.err.println(e);
             } 
             break;

          default:
            // Any other type runs first to second from top to bottom.
            grad = new GradientPaint(0.0f, 0.0f, first, 0.0f, height, second);
            break;
        }

        if(grad == null)
           return ;

         ((Graphics2D)g).setPaint(grad);
         g.fillRect(0, 0, width, height);
      }
    }
  }

  /**
   * Holds one image's mutable placement for a single paint: the cropped pixels plus the screen
   * rectangle they are scaled into. It is non-static because its constructor converts the image
   * through the painter's _toBufferedImage.
   */
  private class ImageImpl {
     public ImageImpl(Image image, boolean hStrech, boolean vStrech, boolean nextPane) {
       this.image = _toBufferedImage(image);
       this.hStrech = hStrech;
       this.vStrech = vStrech;
       this.nextPane = nextPane;
     }

     private BufferedImage image;
     private int posX;
     private int posY;
     private int width;
     private int height;
     private boolean vStrech;
     private boolean hStrech;
     private boolean nextPane = true;
   }

  /**
   * Indexes into the nine-slot image array that fix the drawing pass order: center, then edges,
   * then corners.
   */
  static final private int _sCENTER_INDEX = 4;
  static final private int[] _sEDGE_INDICES = {1, 5, 7, 3};
  static final private int[] _sCORNER_INDICES = {0, 2, 8, 6};
  /**
   * Created when the class loads; getInstance hands out this one object.
   */
  private static BackgroundPainter _sInstance = new BackgroundPainter();
}
