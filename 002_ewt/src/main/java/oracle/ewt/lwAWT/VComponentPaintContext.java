/*
 * Adapts a VirtualComponent, which must also be a Container, to PaintContext so painters can read
 * its colors, font, metrics, locale, state, color scheme and UI defaults. Most answers forward to
 * the component; no paint data is supplied for any key and interior alignment is centered.
 */
package oracle.ewt.lwAWT;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.ImageObserver;
import java.util.Locale;

import oracle.ewt.ColorScheme;
import oracle.ewt.UIDefaults;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.util.LocaleUtils;

class VComponentPaintContext implements PaintContext
{
  public VComponentPaintContext(VirtualComponent vComponent)
  {
    // Throws ClassCastException if the component is not a Container; the AWT getters are called on
    // the Container, and the VirtualComponent methods through a cast back.
    _vComponent = (Container)vComponent;
  }

  public Color getPaintForeground()
  {
    return _vComponent.getForeground();
  }

  public Color getPaintBackground()
  {
    return _vComponent.getBackground();
  }

  public ColorScheme getColorScheme()
  {
    return ((VirtualComponent)_vComponent).getColorScheme();
  }

  public Color getSurroundingColor()
  {
    // If we eventually want transparency in VComponent painters, we will
    // need to return the color of the component behind us, for now we just
    // use our own background.
    return _vComponent.getBackground();
  }

  public Font getPaintFont()
  {
    return _vComponent.getFont();
  }

  public FontMetrics getFontMetrics(Font font)
  {
    return _vComponent.getFontMetrics(font);
  }

  public int getPaintState()
  {
    // The disabled bit is 1 and the inactive bit is 4, so a component that is both reports 5.
    int paintState = 0;
    if (!_vComponent.isEnabled())
    {
      paintState |= 1; // disabled state bit
    }
    if (!((VirtualComponent)_vComponent).isActive())
    {
      paintState |= 4; // inactive state bit
    }
    return paintState;
  }

  public Object getPaintData(Object key)
  {
    // Returns null for every key, including label and image set keys.
    return null;
  }

  public ImageObserver getImageObserver()
  {
    // The component serves as the image observer, so AWT repaints it as images finish loading.
    return _vComponent;
  }

  public Locale getPaintLocale()
  {
    return _vComponent.getLocale();
  }

  public UIDefaults getPaintUIDefaults()
  {
    return ((VirtualComponent)_vComponent).getUIDefaults();
  }

  /**
   * @see PaintContext#getInteriorAlignmentX
   */
  public float getInteriorAlignmentX()
  {
    return 0.5f;
  }

  /**
   * @see PaintContext#getInteriorAlignmentY
   */
  public float getInteriorAlignmentY()
  {
    return 0.5f;
  }

  public int getReadingDirection()
  {
    // The reading direction follows the component's locale.
    return LocaleUtils.getReadingDirectionForLocale(getPaintLocale());
  }

  private Container _vComponent;
}
