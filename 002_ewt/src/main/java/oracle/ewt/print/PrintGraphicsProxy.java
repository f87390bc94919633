package oracle.ewt.print;

import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.PrintJob;

import oracle.ewt.graphics.GraphicsProxy;

/**
 * This class extends GraphicsProxy and implements PrintGraphics.  This comes
 * in handy when you intercept painting and you still want to allow components
 * to get to the PrintJob object if their peer is printing.
 * <p>
 */
public class PrintGraphicsProxy extends GraphicsProxy implements PrintGraphics
{
  /**
   * Creates a PrintgraphicsProxy context for the given PrintGraphics and
   * Graphics objects.
   * <p>
   * @param g the Graphics to delegate to
   * @param pg the PrintGraphics to delegate getPrintJob() to
   */
  public PrintGraphicsProxy(Graphics g, PrintGraphics pg)
  {
    // Drawing goes to g while the print job comes from pg, so the two may be different objects.
    super(g);

    _printGraphics = pg;
  }

  /**
   * Gets printed graphics backing object
   */
  public PrintGraphics getPrintGraphics()
  {
    return _printGraphics;
  }

  // delegate
  public PrintJob getPrintJob()
  {
    // Throws NullPointerException if the proxy was built with a null PrintGraphics.
    return getPrintGraphics().getPrintJob();
  }

  private PrintGraphics _printGraphics;
}
