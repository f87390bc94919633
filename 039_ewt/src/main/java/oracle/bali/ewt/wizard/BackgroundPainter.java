/*
 * Paints a wizard pane's background from the Background carried by a PaintCtxt: first an optional
 * gradient over the whole pane, then up to nine images laid out on a 3x3 grid of positions. Each
 * image is converted to a BufferedImage, shrunk to the pane if it stretches and is too large, then
 * clipped and placed by its Position. A second pass widens or heightens images toward their row
 * and column neighbours by mutating the shared ImageImpl entries, so later positions see earlier
 * changes. Images are drawn center first, then edges, then corners, and one shared instance is
 * handed out by getInstance.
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

//
// Consider converting to a Swing PanelUI.
//
class BackgroundPainter extends AbstractPainter
{

  /**
   * Returns the singleton instance of this class.
   */
  public static BackgroundPainter getInstance()
  {
    // The instance is created once when the class loads, and the private constructor prevents any
    // other.
    return _sInstance;
  }

  private BackgroundPainter()
  {
  }

  /**
   * Return null, indicating that there is no minimum size.
   */
  public Dimension getMinimumSize(
    PaintContext paintContext
    )
  {
    return null;
  }

  /**
   * Paints the pane to given size.
   */
  public void paint(
    PaintContext paintContext,
    Graphics     graphics,
    int          x,
    int          y,
    int          width,
    int          height
    )
  {
    // Only a PaintCtxt carries a Background, so any other context, or null (instanceof is false
    // for null), paints nothing.
    if((paintContext == null) || !(paintContext instanceof PaintCtxt)) 
      return;
    
    Background background = ((PaintCtxt)paintContext).getBackground();
    // The gradient is painted before the images so the images land on top of it.
    _paintGradient(background, graphics, width, height); 
    _paintBackgroundImage(background, graphics, width, height);
  }

  /**
   * Returns a BufferedImage argument as it is. Any other image is fully loaded, then drawn into a
   * new BufferedImage whose transparency matches what _hasAlpha reports.
   */
  private BufferedImage _toBufferedImage(Image image)
  {
    if (image instanceof BufferedImage)
    {
      return (BufferedImage) image;
    }
    // This code ensures that all the pixels in the image are loaded.
    image = new ImageIcon(image).getImage();

    // Determine if the image has transparent pixels
    boolean hasAlpha = _hasAlpha(image);

    // Create a buffered image with a format that's compatible with the screen
    BufferedImage bimage = null;
    // In a headless environment getDefaultScreenDevice throws HeadlessException; it is caught
    // below and bimage stays null, which selects the fallback branch.
    GraphicsEnvironment ge = 
      GraphicsEnvironment.getLocalGraphicsEnvironment();
    try {
      // Determine the type of transparency of the new buffered image
      int transparency = Transparency.OPAQUE;
      if (hasAlpha) 
      {
        // BITMASK images hold only fully opaque or fully transparent pixels.
        transparency = Transparency.BITMASK;
      }

      // Create the buffered image
      GraphicsDevice gs = ge.getDefaultScreenDevice();
      GraphicsConfiguration gc = gs.getDefaultConfiguration();
      bimage = gc.createCompatibleImage(
        image.getWidth(null), 
        image.getHeight(null), 
        transparency);
    } catch (HeadlessException e) {
      // The system does not have a screen
    }
    
    // Reached when there is no screen: a plain RGB or ARGB image is built directly instead of a
    // screen-compatible one.
    if (bimage == null) {
      // Create a buffered image using the default color model
      int type = BufferedImage.TYPE_INT_RGB;
      if (hasAlpha) 
      {
        type = BufferedImage.TYPE_INT_ARGB;
      }       
      // The sizes are known at this point because ImageIcon has already loaded the image.
      bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
    }
    // Copy image to buffered image
    Graphics g = bimage.createGraphics();

    // Paint the image onto the buffered image
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return bimage;
  }
  
  /**
   * A BufferedImage answers from its own color model. Any other image has its top-left pixel
   * grabbed with forceRGB false, so the grabber reports the image's own color model rather than
   * the default RGB model.
   */
  private boolean _hasAlpha(Image image) {
    if (image instanceof BufferedImage)
    {
      BufferedImage bimage = (BufferedImage)image;
      return bimage.getColorModel().hasAlpha();
    }
    
    PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
    try {
      // An interrupt is ignored, and the color model is read whether or not the grab finished.
      pg.grabPixels();
    } catch (InterruptedException e) {
    }
    ColorModel cm = pg.getColorModel();        
    return cm.hasAlpha();
  }
  
  /**
   * Fits one image to the pane. In each direction it stretches, an image larger than the pane is
   * first scaled down to the pane size. Any part that still overflows is clipped away according to
   * the position's column and row. The clipped subimage, its pane offset posX/posY and its size
   * are stored back into impl.
   */
  private void _setInitialBoundary
    (
      ImageImpl impl,
      int width, 
      int height,
      Position position
    )
  {
    BufferedImage icon = impl.image;

    if (impl.hStrech && (icon.getWidth() > width))
    {
      icon = _resize(icon, width, icon.getHeight());
    }
    if (impl.vStrech && (icon.getHeight() > height))
    {
      icon = _resize(icon, icon.getWidth(), height);
    }
    int iWidth = icon.getWidth();
    int iHeight = icon.getHeight();

    int ix = 0;
    int iw = 0;
    int iy = 0;
    int ih = 0;
    // A positive diff means the image is larger than the pane on that axis and must be clipped;
    // zero or negative means it fits and may need an offset.
    int diffx = iWidth - width;
    int diffy = iHeight - height;
    int posX = 0;
    int posY = 0;

    // The column of the position picks the horizontal alignment. In the center column, a 300-wide
    // image in a 200-wide pane gives diffx 100, ix 50, iw 200, so the middle 200 columns show. A
    // 100-wide image gives diffx -100 and posX 50, which centres it.
    switch (position)
    {
      case TOP_LEFT_CORNER :
      case CENTER_LEFT_EDGE :
      case BOTTOM_LEFT_CORNER :
        if (diffx > 0)
        { 
          ix = 0;
          iw = width;
        }
        else
        {
          ix = 0;
          iw = iWidth;
        }
        posX = 0;
        break;

      case TOP_CENTER_EDGE :
      case CENTER :
      case BOTTOM_CENTER_EDGE :
        if(diffx > 0)
        {
          ix = diffx/2;
          iw = width;
          posX = 0;
        }
        else
        {
          ix = 0;
          iw = iWidth;
          posX = -diffx/2;
        }
        break;

      // The right column keeps the rightmost part of an oversize image (ix = diffx). A narrower
      // one is pushed right: an 80-wide image in a 200-wide pane gets posX 120.
      case TOP_RIGHT_CORNER :
      case CENTER_RIGHT_EDGE :
      case BOTTOM_RIGHT_CORNER :
        if(diffx > 0)
        {
          ix = diffx;
          iw = width;
          posX = 0;
        }
        else
        {
          ix = 0;
          iw = iWidth;
          posX = -diffx;
        }
        break;
    }


    // The row of the position picks the vertical alignment in the same way the column picked the
    // horizontal one.
    switch (position)
    {
      case TOP_LEFT_CORNER :
      case TOP_CENTER_EDGE :
      case TOP_RIGHT_CORNER :
        if (diffy > 0)
        { 
          iy = 0;
          ih = height;
        }
        else
        {
          iy = 0;
          ih = iHeight;
        }
        posY = 0;
        break;

      case CENTER_LEFT_EDGE :
      case CENTER :
      case CENTER_RIGHT_EDGE :
        if(diffy > 0)
        {
          iy = diffy/2;
          ih = height;
          posY = 0;
        }
        else
        {
          iy = 0;
          ih = iHeight;
          posY = -diffy/2;
        }
        break;

      case BOTTOM_LEFT_CORNER :
      case BOTTOM_CENTER_EDGE :
      case BOTTOM_RIGHT_CORNER :
        if(diffy > 0)
        {
          iy = diffy;
          ih = height;
          posY = 0;
        }
        else
        {
          iy = 0;
          ih = iHeight;
          posY = -diffy;
        }
        break;
    }

    // iw and ih never exceed the image size and ix/iy only skip the overflow, so the rectangle
    // lies inside the image. getSubimage shares the pixel data of icon rather than copying it.
    BufferedImage clipped = icon.getSubimage(ix, iy, iw, ih);
    impl.image = clipped;
    impl.posX = posX;
    impl.posY = posY;
    impl.width = iw;
    impl.height = ih;
  }
  
  /**
   * Method to resize an image to the size specified by 
   * the width and height parameters. 
   */
  private BufferedImage _resize(
    BufferedImage image,
    int width,
    int height)
  {
    // Type 0 is TYPE_CUSTOM, which the BufferedImage constructor rejects, so ARGB is used instead.
    int type = (image.getType() == 0) 
                 ? BufferedImage.TYPE_INT_ARGB : image.getType();
    BufferedImage resizedImage = new BufferedImage(width, height, type);
    Graphics2D g = resizedImage.createGraphics();
    // Src writes the scaled pixels, alpha included, directly instead of blending them onto the
    // empty target.
    g.setComposite(AlphaComposite.Src);
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.setRenderingHint(RenderingHints.KEY_RENDERING,
    RenderingHints.VALUE_RENDER_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
    RenderingHints.VALUE_ANTIALIAS_ON);
    g.drawImage(image, 0, 0, width, height, null);
    g.dispose();
    return resizedImage;
  } 

  /**
   * Works in three passes over a nine-slot array indexed by position ordinal: set each image's
   * initial clipped bounds, stretch each against its neighbours, then draw. backgroundImages must
   * hold at least nine entries; null slots and entries without an icon are skipped.
   */
  private void _paintBackgroundImage(
    Background background,
    Graphics     graphics,
    int          paneWidth,
    int          paneHeight
   )
  {
    BackgroundImage[] backgroundImages;
    backgroundImages = (background == null) 
                         ? null : background.getImages();
    if (backgroundImages == null)
      return;
   
    //
    // ImageImpl[0] : TOP_LEFT_CORNER
    // ImageImpl[1] : TOP_CENTER_EDGE
    // ImageImpl[2] : TOP_RIGHT_CORNER
    // ImageImpl[3] : CENTER_LEFT_EDGE
    // ImageImpl[4] : CENTER
    // ImageImpl[5] : CENTER_RIGHT_EDGE
    // ImageImpl[6] : BOTTOM_LEFT_CORNER
    // ImageImpl[7] : BOTTOM_CENTER_EDGE
    // ImageImpl[8] : BOTTOM_RIGHT_CORNER
    //
    ImageImpl[] initialImages = new ImageImpl[9];
    ImageImpl impl = null;
    for( int i = 0; i < 9; i++)
    {
      Position position = WizardBackgroundHandler.findPosition(i);
      BackgroundImage image = backgroundImages[i];
      Image icon = (image == null) ? null : image.getIcon();
      if (icon != null)
      {
        Stretch stretch = image.getStretch();
        // BOTH sets both flags, so the image can stretch on each axis.
        boolean isHStrech = (stretch == Stretch.HORIZONTAL) ||
                            (stretch == Stretch.BOTH);
        boolean isVStrech = (stretch == Stretch.VERTICAL) ||
                            (stretch == Stretch.BOTH);
        // An image bounded by the PANE takes the full pane width or height on its stretch axis in
        // _stretchImage, ignoring its neighbours.
        boolean isStretchNextPane = image.getImageBoundary() == 
                                      ImageBoundary.PANE;

        impl = new ImageImpl(icon, isHStrech, isVStrech, isStretchNextPane);

        // All initial bounds are computed before any stretching, so every neighbour already has
        // its own position when the second pass compares against it.
        _setInitialBoundary(impl, paneWidth, paneHeight, position);
        initialImages[i] = impl;
      }
    }

    // For each position, stretches horizontally against the left and right neighbours in its row,
    // then vertically against the neighbours in its column. When the adjacent slot is empty, the
    // far slot in that line is often used instead. A null prev or next lets the image extend to
    // the pane's start or end. Entries are updated in place, so the outcome depends on the order
    // findPosition gives.
    for( int i = 0; i < 9; i++)
    {
      Position position = WizardBackgroundHandler.findPosition(i);
      ImageImpl curr = null, prev = null, next = null;

      switch (position)
      {
        case TOP_LEFT_CORNER :
          {
            curr = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
            next = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
            if (next == null)
            {
              next = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
            }
            // The left column has nothing to its left, so a stretching image reaches x = 0.
            prev = null;
            _stretchImage(prev, curr, next, paneWidth, paneHeight, true);

            next = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
            if (next == null)
            { 
              next = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
            }
            _stretchImage(prev, curr, next, paneWidth, paneHeight, false);
            break;
          }

        case CENTER_LEFT_EDGE :
          {
            curr = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
            next = initialImages[Position.CENTER.ordinal()];
            if (next == null)
            {
              next = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
            }
            prev = null;
            _stretchImage(prev, curr, next, paneWidth, paneHeight, true);

            // Here neither vertical neighbour has a fallback; a missing one lets this image extend
            // to the pane edge on that side.
            next = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
            prev = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
            _stretchImage(prev, curr, next, paneWidth, paneHeight, false);
            break;
          }

        case BOTTOM_LEFT_CORNER :
          {
            curr = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
            next = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
            if (next == null)
            {
              next = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
            }
            prev = null;
            _stretchImage(prev, curr, next, paneWidth, paneHeight, true);

            // The bottom row has nothing below it, so a vertical stretch reaches the pane's
            // bottom.
            next = null;
            prev = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
            if (prev == null)
            {
               prev = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
            }
            _stretchImage(prev, curr, next, paneWidth, paneHeight, false);
            break;
          }

        case TOP_CENTER_EDGE :
          {
            curr = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
            next = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
            prev = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
            _stretchImage(prev, curr, next, paneWidth, paneHeight, true);

            next = initialImages[Position.CENTER.ordinal()];
            if (next == null)
            {
              next = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
            }
            prev = null;
            _stretchImage(prev, curr, next, paneWidth, paneHeight, false);
            break;
          }

        case BOTTOM_CENTER_EDGE :
          {
            curr = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
            next = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
            prev = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
            _stretchImage(prev, curr, next, paneWidth, paneHeight, true);

            next = null;
            prev = initialImages[Position.CENTER.ordinal()];
            if (prev == null)
            {
              prev = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
            }
            _stretchImage(prev, curr, next, paneWidth, paneHeight, false);
            break;
          }

        case TOP_RIGHT_CORNER :
          {
            curr = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
            // The right column has nothing to its right, so a horizontal stretch reaches
            // paneWidth.
            next = null;
            prev = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
            if (prev == null)
            {
              prev = initialImages[Position.TOP_LEFT_CORNER.ordinal()];
            }
            _stretchImage(prev, curr, next, paneWidth, paneHeight, true);

            next = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
            if (next == null)
            { 
              next = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
            }
            prev = null;
            _stretchImage(prev, curr, next,paneWidth, paneHeight, false);
            break;
          }

        case CENTER_RIGHT_EDGE :
          {
            curr = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
            next = null;
            prev = initialImages[Position.CENTER.ordinal()];
            if (prev == null)
            {
              prev = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
            }
            _stretchImage(prev, curr, next, paneWidth, paneHeight, true);

            next = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
            prev = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
            _stretchImage(prev, curr, next, paneWidth, paneHeight, false);
            break;
          }

        case BOTTOM_RIGHT_CORNER :
          {
            curr = initialImages[Position.BOTTOM_RIGHT_CORNER.ordinal()];
            next = null;
            prev = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
            if (prev == null)
            {
              prev = initialImages[Position.BOTTOM_LEFT_CORNER.ordinal()];
            }
            _stretchImage(prev, curr, next, paneWidth, paneHeight, true);

            next = null;
            prev = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
            if (prev == null)
            {
              prev = initialImages[Position.TOP_RIGHT_CORNER.ordinal()];
            }
            _stretchImage(prev, curr, next, paneWidth, paneHeight, false);
            break;
          }
        // CENTER falls here because it has no case of its own; its neighbours are used without
        // fallbacks.
        default :
          {
            curr = initialImages[Position.CENTER.ordinal()];
            next = initialImages[Position.CENTER_RIGHT_EDGE.ordinal()];
            prev = initialImages[Position.CENTER_LEFT_EDGE.ordinal()];
            _stretchImage(prev, curr, next, paneWidth, paneHeight, true);

            next = initialImages[Position.BOTTOM_CENTER_EDGE.ordinal()];
            prev = initialImages[Position.TOP_CENTER_EDGE.ordinal()];
            _stretchImage(prev, curr, next, paneWidth, paneHeight, false);
          }
      }
    }

    // The drawing order is center, then edges, then corners, so where stretched images overlap,
    // corners cover edges and edges cover the center.
    ImageImpl drawn = null;
    drawn = initialImages[_sCENTER_INDEX];

    //
    // draw the images on graphics
    //
    //
    // First center will be drawn if it's not null
    //
    if (drawn != null)
    {
        // Passing width and height scales the clipped image to its stretched size; the image
        // itself keeps its clipped dimensions.
        graphics.drawImage( drawn.image, 
                            drawn.posX,
                            drawn.posY,
                            drawn.width,
                            drawn.height,
                            null);
    }

    int len = _sEDGE_INDICES.length;
    for (int i = 0; i < len; i++)
    {
      drawn = initialImages[_sEDGE_INDICES[i]];
      if (drawn != null)
      {
        graphics.drawImage( drawn.image, 
                            drawn.posX,
                            drawn.posY,
                            drawn.width,
                            drawn.height,
                            null);
      }
    }

    len = _sCORNER_INDICES.length;
    for (int i = 0; i < len; i++)
    {
      drawn = initialImages[_sCORNER_INDICES[i]];
      if (drawn != null)
      {
        graphics.drawImage( drawn.image, 
                            drawn.posX,
                            drawn.posY,
                            drawn.width,
                            drawn.height,
                            null);
      }
    }
  }

  /**
   * dir true stretches horizontally and false vertically, and nothing changes unless curr exists
   * and stretches on that axis. A nextPane image spans the whole pane. Otherwise the gap before
   * curr is closed against prev and the gap after it against next. When the neighbour also
   * stretches, the gap is split between the two images in proportion to their sizes, and positions
   * and sizes of both are updated in place.
   */
  private void _stretchImage
    (
      ImageImpl prev,
      ImageImpl curr,
      ImageImpl next,
      int paneWidth,
      int paneHeight,
      boolean dir
    )
  {
    int diffX = 0, diffY = 0;
    float fraction = (float)0.0;

    if(dir)
    {
      if ( (curr != null) && (curr.hStrech) )
      {
        if (curr.nextPane)
        {
          curr.posX = 0;
          curr.width = paneWidth;
        }
        else
        {
          if(prev == null)
          {
            curr.width = curr.width + curr.posX;
            curr.posX = 0;
          }
          else
          {
            // Example: prev at 0 with width 100, curr at 200 with width 50, so diffX is 100. If
            // prev stretches, fraction is 50/150, prev.width becomes 166, curr.posX becomes 165
            // and curr.width becomes 84. The two images then overlap by one pixel.
            diffX = (curr.posX - (prev.posX + prev.width));
            if (diffX > 0)
            {
              if(prev.hStrech)
              {
                fraction 
                  = (float)curr.width / (float)(curr.width + prev.width);
                prev.width = (int)(prev.width + diffX * (1 - fraction));
                curr.posX = (int)(curr.posX - (diffX * fraction + 1));
                curr.width = (int)(curr.width + (diffX * fraction + 1));
              }
              else
              {
                // A neighbour that does not stretch keeps its size, so curr alone grows left to
                // meet it.
                curr.posX = curr.posX - diffX;
                curr.width = curr.width + diffX;
              }
            }
          }
          if(next == null)
          {
            // With nothing to the right, the width is set so that the image ends exactly at
            // paneWidth.
            int diff = paneWidth - (curr.posX + curr.width);
            curr.width = curr.width + diff;
          }
          else
          {
            // Example: curr at 0 with width 100, next at 200 with width 100 that stretches, so
            // fraction is 0.5. curr.width becomes 150, next.posX becomes 149 and next.width
            // becomes 151, giving a one-pixel overlap.
            diffX = (next.posX - (curr.posX + curr.width));
            if (diffX > 0)
            {
              if(next.hStrech)
              {
                fraction 
                  = (float)curr.width / (float)(curr.width + next.width);
                curr.width = (int)(curr.width + diffX * fraction);
                next.posX = (int)(next.posX - (diffX * (1 - fraction) + 1));
                next.width = (int)(next.width + (diffX * (1 - fraction) + 1));
              }
              else
              {
                curr.width = curr.width + diffX;
              }
            }
          }
        }
      }
    }
    else if ( (curr != null) && (curr.vStrech) )
    {
      // The vertical branch mirrors the horizontal one, using posY, height, paneHeight and
      // vStrech.
      if (curr.nextPane)
      {
        curr.posY = 0;
        curr.height = paneHeight;
      }
      else
      {
        if(prev == null)
        {
          curr.height = curr.height + curr.posY;
          curr.posY = 0;
        }
        else
        {
          diffY = (curr.posY - (prev.posY + prev.height));
          if (diffY > 0)
          {
            if(prev.vStrech)
            {
              fraction 
                = (float)curr.height / (float)(curr.height + prev.height);
              prev.height = (int)(prev.height + diffY * (1 - fraction));
              curr.posY = (int)(curr.posY - (diffY * fraction + 1));
              curr.height = (int)(curr.height + (diffY * fraction + 1));
            }
            else
            {
              curr.posY = curr.posY - diffY;
              curr.height = curr.height + diffY;
            }
          }
        }
        if(next == null)
        {
          int diff = paneHeight - (curr.posY + curr.height);
          curr.height = curr.height + diff;
        }
        else
        {
          diffY = (next.posY - (curr.posY + curr.height));
          if (diffY > 0)
          {
            if(next.vStrech)
            {
              fraction 
                = (float)curr.height / (float)(curr.height + next.height);
              curr.height = (int)(curr.height + diffY * fraction);
              next.posY = (int)(next.posY - (diffY * (1 - fraction) + 1));
              next.height = (int)(next.height + (diffY * (1 - fraction) + 1));
            }
            else
            {
              curr.height = curr.height + diffY;
            }
          }
        }
      }
    }
  }


  /**
   * Fills the whole pane with a two-color gradient, but only when both colors are set and the
   * Graphics is a Graphics2D. HORIZONTAL runs left to right, BACKSLASH runs top-left to
   * bottom-right, SLASH runs bottom-left to top-right, and any other type runs top to bottom.
   */
  private void _paintGradient(
    Background background,
    Graphics     graphics,
    int          paneWidth,
    int          paneHeight)
  {
    BackgroundGradient gradient = (background == null) 
                                     ? null : background.getGradient();
    if (gradient == null) return;
 
    Color c1 = gradient.getFirst();
    Color c2 = gradient.getSecond();

    if((c1 == null) || (c2 == null)) return;
    
    if (graphics instanceof Graphics2D)
    {
      Paint gradPaint = null;
      switch(gradient.getType())
      {
        case HORIZONTAL:
          gradPaint = new GradientPaint
                              (
                                (float)0.0,  (float)0.0, 
                                c1,
                                (float)paneWidth, (float)0.0, 
                                c2
                              );
          break;

        case BACKSLASH:
          gradPaint = new GradientPaint
                              (
                                (float)0.0, (float)0.0,  
                                c1,
                                (float)paneWidth, (float)paneHeight,
                                c2
                              );
          break;

        case SLASH:
          gradPaint = new GradientPaint
                              (
                                (float)0.0, (float)paneHeight,  
                                c1,
                                (float)paneWidth, (float)0.0,
                                c2
                              );
          break;

        case RADIAL:
          // Example: in a 400x300 pane the center is (200,150) and the radius is 200, the larger
          // half-dimension. Past the radius the last color, c2, fills the rest.
          Point2D center = new Point2D.Float(paneWidth/2, paneHeight/2);
          float radius = Math.max(paneWidth/2, paneHeight/2);
          float[] dist = {0.0f, 1.0f};
          Color[] colors = {c1,c2};

          // RadialGradientPaint is constructed reflectively.
          try {
            // The class is looked up and built at run time through reflection. Any failure is
            // printed to stderr and leaves gradPaint null.
            Class c = Class.forName("java.awt.RadialGradientPaint");
            if (c != null) {
              Constructor ct = (Constructor) c.getConstructor
                                     (
                                       new Class[]
                                       {
                                         Point2D.class,
                                         float.class,
                                         float[].class,
                                         Color[].class
                                       }
                                     );       
              gradPaint = (Paint) ct.newInstance
                                     (
                                       new Object[]
                                       {
                                          center,
                                          Float.valueOf(radius),
                                          dist,
                                          colors
                                       }
                                     );       
            }
          } 
          catch (Throwable e) {
            System.err.println(e);
          }
          break;
        default:
          gradPaint = new GradientPaint
                              (
                                (float)0.0, (float)0.0, 
                                c1, 
                                (float)0.0, (float)paneHeight,
                                c2
                              );
          break;
      }
      // gradPaint is null only when the radial construction failed; the pane is then left
      // unfilled.
      if(gradPaint == null) return;
      ((Graphics2D)graphics).setPaint(gradPaint);
      graphics.fillRect(0, 0, paneWidth, paneHeight);
    }
  }

  /**
   * Holds the mutable layout state of one grid cell during a single paint call. It is an inner
   * class so its constructor can call _toBufferedImage on the painter.
   */
  private class ImageImpl
  {
    public ImageImpl(Image image, boolean hStrech,
                     boolean vStrech, boolean nextPane)
    {
      // The image is converted here; _setInitialBoundary later replaces it with a clipped
      // subimage.
      this.image = _toBufferedImage(image);
      this.hStrech = hStrech;
      this.vStrech = vStrech;
      this.nextPane = nextPane;
    }


    private BufferedImage image;
    /**
     * posX and posY give the top-left corner in pane coordinates. width and height give the drawn
     * size, which stretching can make larger than the image itself.
     */
    private int posX, posY;
    private int width, height;
    private boolean vStrech, hStrech;
    /**
     * When true, stretching makes the image span the full pane on its stretch axis.
     */
    private boolean nextPane = true;
  }

  /**
   * These are slot indices matching the position-ordinal layout above. 4 is the center, the edges
   * are top, right, bottom and left, and the corners run clockwise from the top-left.
   */
  private static final int _sCENTER_INDEX      = 4;
  private static final int[] _sEDGE_INDICES    = { 1, 5, 7, 3}; 
  private static final int[] _sCORNER_INDICES  = { 0, 2, 8, 6};
  private static BackgroundPainter _sInstance = new BackgroundPainter();
}
