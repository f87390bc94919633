/*
 * Paints one of two images for a cell, choosing the first only when the paint data under this
 * painter's data key is Boolean true. Each image is wrapped in a synthesizing image set when it is
 * assigned, and paint draws from the chosen set using the masked paint state. Sizes come from the
 * larger of the two images in each dimension, with a missing or unloadable image counting as zero
 * by zero.
 */
package oracle.ewt.grid;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import oracle.ewt.graphics.ImageSet;
import oracle.ewt.graphics.ImageUtils;
import oracle.ewt.graphics.SynthesizingImageSet;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.PaintContext;

/**
 * A painter which paints one image when the paint-data, as returned by
 * <code>context.getPaintData(getDataKey())</code>, returns a non-null
 * Boolean *true*, and another image in all other cases.
 * @undocumented
 */
public class TwoImagePainter extends AbstractPainter
{
  public TwoImagePainter(Image trueImage, Image falseImage)
  {
    // Going through the setters builds the image sets, which paint depends on.
    this.setTrueImage(trueImage);
    this.setFalseImage(falseImage);
  }

  public Image getTrueImage()
  {
    return _trueImage;
  }

  public void setTrueImage(Image image)
  {
    _trueImage       = image;
    // Reset first, so assigning null also drops the old set and that case paints nothing.
    _trueImageSet     = null;
    if(_trueImage!=null)
      _trueImageSet   = new SynthesizingImageSet(_trueImage, 1);
  }

  public Image getFalseImage()
  {
    return _falseImage;
  }

  public void setFalseImage(Image image)
  {
    _falseImage = image;
    _falseImageSet   = null;
    if(_falseImage!=null)
      _falseImageSet = new SynthesizingImageSet(_falseImage, 1);
  }

  // ---------------------------------------------------------------------------
  // Painter API
  // ---------------------------------------------------------------------------

  public Dimension getSize(PaintContext context, int width, int height)
  {
    Dimension size = getMinimumSize(context);
    // The minimum size is clipped to the space offered: a minimum of 16x20 with 10x30 offered
    // gives 10x20.
    if (size.width > width) size.width = width;
    if (size.height > height) size.height = height;
    return size;
  }

  public Dimension getMinimumSize(PaintContext context)
  {
    Dimension fsize = _getSize(context, getFalseImage());
    Dimension tsize = _getSize(context, getTrueImage());

    // Width and height are maximised separately: a false image of 16x12 and a true image of 10x20
    // give 16x20.
    if (fsize.width > tsize.width) tsize.width = fsize.width;
    if (fsize.height > tsize.height) tsize.height = fsize.height;

    return tsize;
  }

  public void paint(PaintContext context,
                    Graphics g, int x, int y, int w, int h)
  {
    ImageSet imageSet = _getImageSet(context);
    if (imageSet != null)
    {
      // Only the paint-state bits kept by this mask are passed on to the image set.
      int state = context.getPaintState() & 0x9f;

      imageSet.paintImage(state, g, x, y, context.getImageObserver());
    }
  }

  public int getRepaintFlags(PaintContext context)
  {
    return 0;
  }

  // ---------------------------------------------------------------------------
  // Private Methods
  // ---------------------------------------------------------------------------

  private ImageSet _getImageSet(PaintContext context)
  {
    Boolean value = (Boolean)context.getPaintData(getDataKey());
    // Null paint data selects the false image, while data that is not a Boolean makes the cast
    // above throw.
    if (Boolean.TRUE.equals(value))
      return _trueImageSet;
    else
      return _falseImageSet;
  }

  private Dimension _getSize(PaintContext context, Image image)
  {
    int sx = 0;
    int sy = 0;

    if ((image != null) && ImageUtils.loadImage(image))
    {
      ImageObserver io = context.getImageObserver();
      sx = image.getWidth(io);
      sy = image.getHeight(io);
    }

    return new Dimension(sx, sy);
  }

  private Image _trueImage;
  private Image _falseImage;
  private ImageSet    _trueImageSet;
  private ImageSet    _falseImageSet;

}
