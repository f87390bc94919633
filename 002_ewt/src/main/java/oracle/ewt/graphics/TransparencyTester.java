package oracle.ewt.graphics;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

/**
 * An ImageConsumer that runs one pass of a producer and records whether any pixel is not fully
 * opaque.
 */
class TransparencyTester implements ImageConsumer
{
  // internal constants that can only be set from this class
  private static final int _COMPUTING_TRANSPARENCY = -1;
  private static final int _IS_NOT_TRANSPARENT = 0;
  private static final int _IS_TRANSPARENT = 1;

  public TransparencyTester(Image suppliedImage) 
  {
    this(suppliedImage.getSource());
  }

  public TransparencyTester(ImageProducer producer) 
  {
    _producer = producer; 
  }

  public synchronized boolean isTransparent() 
  {
    if (_isTransparent == _COMPUTING_TRANSPARENCY)
    {
      // do the pixel comparison if it hasn't been done
      _producer.startProduction(this);
      while (_isTransparent == _COMPUTING_TRANSPARENCY)
      {
        // wait for the producer to deliver the image
        try
        {
          // wait() releases this lock, which lets imageComplete, also synchronized, take it and
          // set the result.
          wait();
        }
        catch (InterruptedException ie)
        {
          // assume transparent if interrupted
          return true;
        }
      }
    }
    return (_isTransparent != _IS_NOT_TRANSPARENT);
  }

  public void setDimensions(int width, int height)
  {
    // do nothing
  }

  public void setProperties(Hashtable props)
  {
    // do nothing
  }

  public void setColorModel(ColorModel model)
  {
    // do nothing
  }

  public void setHints(int hints)
  {
    // do nothing
  }

  public void setPixels(int x, int y, int w, int h,
                        ColorModel model, byte pixels[], int off, int scansize)
  {
    if (_isTransparent == _COMPUTING_TRANSPARENCY)
    {
      for (int index, percentCompletelyWhacked; h-- > 0; off += scansize, ++y)
      {
        index = off;
        for (int xpos = x; xpos < x + w; index += 1, xpos += 1)
        {
          // Masks to 0xFF so the signed byte becomes a colour index in 0..255.
          percentCompletelyWhacked = (int)(pixels[index]) & 0xFF;

          if (model.getAlpha(percentCompletelyWhacked) != 255)
          {
            _isTransparent = _IS_TRANSPARENT;
            break;
          }
        }
      }
    }
  }

  public void setPixels(int x, int y, int w, int h,
                        ColorModel model, int pixels[], int off, int scansize)
  {
    if (_isTransparent == _COMPUTING_TRANSPARENCY)
    {
      int index;
      int endY = y + h;
      int endX = x + w;

      do
      {
        index = off;
        int xpos = x;
        do
        {
          // Int pixels are passed to the model as they are. The first pixel that is not fully
          // opaque settles the answer and stops the scan.
          if (model.getAlpha(pixels[index]) != 255)
          {
            _isTransparent = _IS_TRANSPARENT;
            break;
          }
          index += 1;
        }
        while (++xpos < endX);

        off += scansize;
      }
      while ((_isTransparent == _COMPUTING_TRANSPARENCY) && (++y < endY));
    }
  }

  public synchronized void imageComplete(int reason)
  {
    // Any reason other than STATICIMAGEDONE (error, abort, or a single frame) counts as
    // transparent.
    if (reason != STATICIMAGEDONE)
    {
      // something went awry; use the full bounds
      _isTransparent = _IS_TRANSPARENT;
    }
    else if (_isTransparent == _COMPUTING_TRANSPARENCY)
      // no pixel set the flag; record not transparent
      _isTransparent = _IS_NOT_TRANSPARENT;
    // Detaching makes sure the producer does not deliver again to a tester that has already
    // answered.
    _producer.removeConsumer(this);
    notifyAll();
  }

  private ImageProducer _producer;

  // -1 for "computing transparency", 0 for false and 1 for true
  private transient int     _isTransparent = _COMPUTING_TRANSPARENCY;
  
}
