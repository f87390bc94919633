package oracle.ewt.print;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintGraphics;
import java.awt.PrintJob;

import oracle.ewt.graphics.GraphicsProxy;

/**
 * This class extends GraphicsProxy and implements PrintGraphics.  It is
 * an extension of GraphicsProxy in that you can create your own objects
 * to be returned by create().  Also, it implements PrintGraphics which
 * allows code to be placed in multi-context agnostic graphics w/o
 * instanceof checks.
 * <p>
 */
public class DebugPrintGraphics extends GraphicsProxy implements PrintGraphics
{
  /**
   * Creates a DebugPrintGraphics context for the given PrintJob
   * and an image of the given width and height.  Width and height
   * should be that of the print context.
   * <p>
   * @param width the width of the context to create
   * @param height the height of the context to create
   * @param job the PrintJob associated with this page
   */
  DebugPrintGraphics (int width, int height, PrintJob job)
  {
    // The image comes from a shared hidden Frame, so no component of the caller is needed; width
    // and height must be positive for createImage to return an image.
    this(job, _COMPAT_COMPONENT.createImage(width, height));
  }

  private DebugPrintGraphics(PrintJob job, Image graphicsImage)
  {
    // The image is passed on so create() can hand the same backing image to every derived context.
    this(job, graphicsImage, graphicsImage.getGraphics());
  }

  private DebugPrintGraphics(PrintJob job,
                          Image graphicsImage, Graphics graphics)
  {
    super(graphics);
    _job = job;
    _graphicsImage = graphicsImage;
  }

  /**
   * Gets the image that was created to back the graphics of this class.
   */
  public Image getGraphicsImage()
  {
    return _graphicsImage;
  }

  /**
   * Overrides create() to return a DebugPrintGraphics object for the same
   * print context.
   */
  public Graphics create()
  {
    // Children share the job and the backing image but get their own Graphics, so clips and
    // translations set on a child do not leak back to this context.
    return new DebugPrintGraphics(_job, _graphicsImage, getGraphics().create());
  }
  
  /**
   * Returns the PrintJob associated with this page from PrintGraphics
   */
  public PrintJob getPrintJob()
  {
    return _job;
  }

  // used when creating a Graphics to draw into
  private static Frame _COMPAT_COMPONENT = new Frame();

  /**
   * Packing creates the frame's peer without showing it; createImage on a component without a peer
   * returns null and the first constructor would then fail.
   */
  static
  {
    _COMPAT_COMPONENT.pack();
  }

  private PrintJob _job;
  private Image _graphicsImage;
}
