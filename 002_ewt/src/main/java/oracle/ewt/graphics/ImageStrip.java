package oracle.ewt.graphics;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * ImageStrip is a class that represents a collection of images all calculated
 * from a single image.
 */
public class ImageStrip implements ImageSet
{
  // internal constants that can only be set from this class
  private static final int _COMPUTING_TRANSPARENCY = -1;
  private static final int _IS_NOT_TRANSPARENT = 0;
  private static final int _IS_TRANSPARENT = 1;

  /**
   * Create an ImageStrip whose base image comprises all images in the
   * set.
   */
  public ImageStrip(Image baseImage)
  {
    this(baseImage, 0);
  }

  /**
   * Create an ImageStrip whose base image comprises some of the
   * images in the set.
   * @param baseImage the image whose height is a multiple of the height
   *   of the components of the ImageSet
   * @param additionalImages a mask showing the Images in the ImageSet that
   *   are not calculable from baseImage; these will fill in the remaining
   *   portions of baseImage.
   */
  public ImageStrip(Image baseImage,
                    int   additionalImages)
  {
    if (baseImage == null)
      throw new IllegalArgumentException();

    _baseImage = baseImage;
    // The mask names the state bits that have their own strip of pixels in baseImage; every other
    // bit is worked out from these by _loadImageIfNecessary.
    _suppliedImagesMask = additionalImages;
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
    // imageFlags must lie in 0..159, the size of _imageIndices; anything else throws
    // ArrayIndexOutOfBoundsException.
    int actualIndex = _imageIndices[imageFlags];
    // Copies one band of the vertical strip. For example, with _height 100 and actualIndex 2,
    // source rows 200 to 300 are drawn into a _width by 100 box at (x, y).
    graphics.drawImage(_baseImage, x, y, x + _width, y + _height,
                       0, _height * actualIndex, _width, _height * (actualIndex + 1),
                       observer);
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
    // Checks the bounds of a single component image, not of the whole strip.
    if ((x < 0) || (y < 0) || (x >= _width) || (y >= _height))
      return false;

    if (isTransparent())
    {
      if (_hitTester == null)
      {
        // The hit mask is built once, from the component that state 16 maps to, cropped out of the
        // strip; it is kept for later calls.
        int baseImageIndex = _imageIndices[16];
        ImageProducer suppliedProducer = _baseImage.getSource();
        ImageFilter   croppingFilter = new CropImageFilter(0, _height * baseImageIndex,
                                                           _width, _height);
        ImageProducer filteredProducer = new FilteredImageSource(suppliedProducer,
                                                                 croppingFilter);
        _hitTester = new HitTestMask(filteredProducer);
      }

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
    // Only the first band (rows 0 to _height) is tested, and the answer is cached, so the image is
    // scanned at most once.
    if (_isTransparent == _COMPUTING_TRANSPARENCY)
    {
      _loadImageIfNecessary();
      ImageProducer suppliedProducer = _baseImage.getSource();
      // Uses _width and _height, so this gives a proper crop only after _loadImageIfNecessary has
      // run; before that both are 0.
      ImageFilter   croppingFilter = new CropImageFilter(0, 0, _width, _height);
      ImageProducer filteredProducer = new FilteredImageSource(suppliedProducer,
                                                               croppingFilter);
      _isTransparent = new TransparencyTester(filteredProducer).isTransparent() ?
                         _IS_TRANSPARENT : _IS_NOT_TRANSPARENT;
    }
    return (_isTransparent != _IS_NOT_TRANSPARENT);
  }

  /**
   * Get the bitmask giving the images in this set that were present
   * in the initial image given when creating the ImageStrip.
   */
  public int getAvailableImageFlags()
  {
    return _suppliedImagesMask;
  }

  /**
   * Assuming the supplied image is not already fully loaded, ensure that it
   * is.
   */
  private void _loadImageIfNecessary()
  {
    if (!_imageLoaded)
    {
      Image image = _baseImage;
      // _imageLoaded takes whatever loadImage returns, so if loading fails the sizes and the index
      // table are built again on the next call.
      _imageLoaded = ImageUtils.loadImage(image);

      int supplied = _suppliedImagesMask;
      // nImages is 2 to the power of the number of bits in the supplied mask. For example, a mask
      // of 0x3 gives 4 bands, so a 400-pixel-high image gives _height 100.
      int nImages = _numImages(supplied);

      // assuming the component images in the set are stacked
      // vertically, this gives the proper values for the component images
      _width = image.getWidth(null);
      _height = image.getHeight(null) / nImages;

      // specified holds every bit that has no image of its own.
      int specified = ~supplied;
      _imageIndices = new int[160];
      // Fills a table of all 160 states. A state that uses only supplied bits gets the next band
      // number. Any other state reuses the entry for (state & supplied), which is never larger
      // than state and so is always filled in first. With supplied 0x3, states 0 to 3 get bands 0
      // to 3, and state 5 reuses band 1.
      for (int state = 0, index = 0; state < 160; state++)
      {
        // This is true exactly when (state & specified) == 0.
        if (((specified ^ state) & specified) == specified)
        {
          // the specified bits are all 0 here; this is supplied
          _imageIndices[state] = index;
          ++index;
        }
        else
        {
          _imageIndices[state] = _imageIndices[state & supplied];
        }
      }
    }
  }

  /**
   * Count the bits set in the mask; the number of images is two to that power.
   */
  private static int _numImages(int mask)
  {
    // Counts the set bits one by one. A negative mask never reaches 0, because >> keeps the sign
    // bit.
    int nBits = 0;
    while (mask != 0)
    {
      if ((mask & 1) != 0)
        ++nBits;
      mask >>= 1;
    }
    return 1 << nBits;
  }

  // if the dimensions of the image are currently known
  private transient boolean _imageLoaded;
  // the cached width of the image, or 0 if the getWidth value is not cached
  private transient int     _width;
  // the cached height of the image, or 0 if the getHeight value is not cached
  private transient int     _height;
  // -1 for "computing transparency", 0 for false and 1 for true
  private transient int     _isTransparent = _COMPUTING_TRANSPARENCY;

  // which images in the ImageSet are currently supplied
  private int _suppliedImagesMask;

  // the base image for the set
  private Image _baseImage;

  // map from all possible image states onto the component images we really have;
  // created on demand
  private transient int[] _imageIndices;

  // lightweight tool for testing whether a point is in the image
  private transient HitTestMask _hitTester;
}
