package oracle.ewt.graphics;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;

import oracle.bali.share.collection.StringKey;
import oracle.ewt.LookAndFeel;
import oracle.ewt.UIManager;

/**
 * SynthesizingImageSet is a class that represents a collection of images all
 * synthesized from a single base image.
 */
public class SynthesizingImageSet implements ImageSet
{
  // a "marker" object; when the component's image filter map has a mapping for
  // a key of this object, use the value as an image filter to
  // apply when we lack the non-mouse image.
  public static final Object NO_MOUSE_FILTER = new StringKey("noMouseFilter");

  
  // internal constants that can only be set from this class
  private static final int _COMPUTING_TRANSPARENCY = -1;
  private static final int _IS_NOT_TRANSPARENT = 0;
  private static final int _IS_TRANSPARENT = 1;

  /**
   * Create a SynthesizingImageSet that synthesizes all images in the set
   * from the base image.
   */
  public SynthesizingImageSet(Image baseImage)
  {
    // 159 is the largest index of _images, so every state can be synthesized.
    this(baseImage, 0, 159);
  }

  /**
   * Create a SynthesizingImageSet with a base image and additional images
   * to be synthesized for this set.
   * @param baseImage the image used as the basis for all individual images
   *   in this set.
   * @param permutations a mask specifying the possible images for this set.
   *   Note that multiple permutations may map to the same image.
   */
  public SynthesizingImageSet(Image baseImage,
                              int   permutations)
  {
    this(baseImage, 0, permutations);
  }

  public SynthesizingImageSet(Image baseImage,
                              int   baseImageMask,
                              int   permutations)
  {
    if (baseImage == null)
      throw new IllegalArgumentException();

    // baseImageMask must be in 0..159 to fit in _images.
    _images[baseImageMask] = baseImage;
    _baseImageState = baseImageMask;
    _synthMask = permutations;

    // The look and feel is captured once, here; the filters are taken from it, not from whatever
    // look and feel is current when painting.
    _lookAndFeel = UIManager.getLookAndFeel();
  }

  public Dimension getSize()
  {
    _loadImageIfNecessary();
    return new Dimension(_width, _height);
  }

  /**
   * Paint the image for the given state in the given graphics at the
   * given coordinates.
   * @param   imageFlags  the state of the image: enabled, pressed, armed...
   * @param   graphics    the graphics to paint in
   * @param   x           the X coordinate to start painting at
   * @param   y           the Y coordinate to start painting at
   * @param   observer    the observer responsible for tracking the painting
   */
  public void paintImage(int imageFlags, Graphics graphics,
                         int x, int y, ImageObserver observer)
  {
    _loadImageIfNecessary();
    // Draws at the image's own size; imageFlags must be in 0..159.
    graphics.drawImage(_getImage(imageFlags), x, y, observer);
  }

  /**
   * Test if a coordinate falls within the area covered by this image / image set.
   * Returns <code>true</code> if the bounding area is rectangular and the given
   * coordinate is contained in the area; if the image is non-rectangular
   * (see <code>isTransparent()</code>), this method checks the image's alpha channel.
   * @see isTransparent()
   */
  public boolean contains(int x,
                          int y)
  {
    // _width and _height are 0 until something has called _loadImageIfNecessary, and until then
    // every point is outside.
    if ((x < 0) || (y < 0) || (x >= _width) || (y >= _height))
      return false;

    if (isTransparent())
    {
      if (_hitTester == null)
        _hitTester = new HitTestMask(_images[_baseImageState]);

      return _hitTester.contains(x, y);
    }
    return true;
  }

  /**
   * Test if the image is non-rectangular.
   * @return true if close-fitting bounds on the image are non-rectangular.
   */
  public boolean isTransparent()
  {
    if (_isTransparent == _COMPUTING_TRANSPARENCY)
    {
      // The result is cached, so the base image is scanned at most once.
      _isTransparent = new TransparencyTester(_images[_baseImageState]).isTransparent() ?
                         _IS_TRANSPARENT : _IS_NOT_TRANSPARENT;
    }
    return (_isTransparent != _IS_NOT_TRANSPARENT);
  }

  /**
   * Get the bitmask of the image states this set can synthesize.
   */
  public int getAvailableImageFlags()
  {
    return _synthMask;
  }

  /**
   * Return the image for the given state, synthesizing and caching it
   * if necessary.
   */
  private Image _getImage(int imageFlags)
  {
    // The order of lookups is: the exact state cached, then the state reduced to the synth and
    // base bits, then a new image derived from the base.
    Image result = _images[imageFlags];

    if (result == null)
    {
      int baseMask = _baseImageState;
      // Drops the bits this set neither synthesizes nor has in its base, so different flags can
      // share one cached image.
      int synthState = imageFlags & (_synthMask | baseMask);

      result = _images[synthState];

      if (result == null)
      {
        // OK - we have to derive the image (more than likely)
        result = _images[baseMask];

        // Bit 1 asks for the disabled form. A disabled image stored for baseMask | 1 is used in
        // preference to filtering the base image.
        if ((synthState & 1) != 0)
        {
          Image disabledImage = _images[baseMask | 1];
          if (disabledImage != null)
          {
            result = disabledImage;
          }
          else
          {
            // create a disabled image
            result = ImageUtils.createFilteredImage(result, _lookAndFeel.getDefaults().getImageFilter(LookAndFeel.DISABLING_FILTER));
          }
        }
        else if ((baseMask & 0x10) != 0)
        {
          // if the base image shows mouse-over but the requested state
          // does not, apply the look and feel's no-mouse filter, if any.
          if ((synthState & 0x10) == 0)
          {
            ImageFilter filter = _lookAndFeel.getDefaults().getImageFilter(NO_MOUSE_FILTER);
            // A missing filter, or the shared null filter, leaves the base image as it is, so no
            // extra image is created.
            if ((filter != null) && (filter != NullImageFilter.getImageFilter()))
              result = ImageUtils.createFilteredImage(result, filter);
          }
        }
      }

      // cache this one, because we might very well get multiple requests
      _images[imageFlags] = result;
    }

    return result;
  }

  /**
   * Assuming the supplied image is not already fully loaded, ensure that it
   * is.
   */
  private void _loadImageIfNecessary()
  {
    if (!_imageLoaded)
    {
      Image image = _images[_baseImageState];
      // If loading does not succeed, it is tried again on the next call.
      _imageLoaded = ImageUtils.loadImage(image);

      _width = image.getWidth(null);
      _height = image.getHeight(null);
    }
  }

  // if the dimensions of the image are currently known
  private transient boolean _imageLoaded;
  // the cached width of the image, or 0 if the getWidth value is not cached
  private transient int     _width;
  // the cached height of the image, or 0 if the getHeight value is not cached
  private transient int     _height;
  // cached images for all the base image's possible states
  private transient Image[] _images = new Image[160];
  // -1 for "computing transparency", 0 for false and 1 for true
  private transient int     _isTransparent = _COMPUTING_TRANSPARENCY;

  // the state of the base image
  private int _baseImageState;
  /**
   * Bits of the state that this set is allowed to synthesize.
   */
  private int _synthMask;

  private LookAndFeel _lookAndFeel; 

  // lightweight tool for testing whether a point is in the image
  private transient HitTestMask _hitTester;
}
