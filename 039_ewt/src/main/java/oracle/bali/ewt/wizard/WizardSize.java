package oracle.bali.ewt.wizard;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * The sizes wizard windows open at: a wizard names a size step (0 for the
 * standard 600 by 450 pixels, each step up adding 100 by 75), and the window
 * grows further where its content needs, but never past the screen.
 */
final class WizardSize
{
  private WizardSize()
  {
  }

  static Dimension getWizardWindowSize(Window window, int size)
  {
    int step = Math.max(0, size);
    int width = _STANDARD_WIDTH + step * _STEP_WIDTH;
    int height = _STANDARD_HEIGHT + step * _STEP_HEIGHT;

    if (window != null && window.getLayout() != null)
    {
      Dimension needed = window.getLayout().preferredLayoutSize(window);
      width = Math.max(width, needed.width);
      height = Math.max(height, needed.height);
    }

    Rectangle screen =
      GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    return new Dimension(Math.min(width, screen.width),
                         Math.min(height, screen.height));
  }

  private static final int _STANDARD_WIDTH  = 600;
  private static final int _STANDARD_HEIGHT = 450;
  private static final int _STEP_WIDTH      = 100;
  private static final int _STEP_HEIGHT     = 75;
}
