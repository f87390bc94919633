/*
 * A base component UI that stores the component's look and feel at construction and reads all UI
 * defaults from it for a given paint context. The lifecycle hooks do nothing, and the default
 * border, colors and font are null with an empty NullPainter fill. Subclasses override only what
 * they need.
 */
package oracle.ewt.laf.basic;

import java.awt.Color;
import java.awt.Font;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.NullPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.ComponentUI;

public abstract class AbstractComponentUI
  implements ComponentUI
{
  public AbstractComponentUI(LWComponent component)
  {
    _lookAndFeel = component.getLookAndFeel();
  }

  public void installUI(LWComponent component)
  {
    // Do nothing
  }

  public void uninstallUI(LWComponent component)
  {
    // Do nothing
  }

  public void componentAddNotify(LWComponent component)
  {
    // Do nothing
  }

  public void componentRemoveNotify(LWComponent component)
  {
    // Do nothing
  }

  public final UIDefaults getUIDefaults()
  {
    // Passes a null paint context on to the look and feel.
    return getUIDefaults((PaintContext) null);
  }

  public final UIDefaults getUIDefaults(LWComponent component)
  {
    return getUIDefaults(component.getPaintContext());
  }

  public final UIDefaults getUIDefaults(PaintContext context)
  {
    return _lookAndFeel.getDefaults(context);
  }

  public BorderPainter getDefaultBorderPainter(LWComponent component)
  {
    return null;
  }

  public Color getDefaultBackground(LWComponent component)
  {
    return null;
  }

  public Color getDefaultForeground(LWComponent component)
  {
    return null;
  }

  public Font getDefaultFont(LWComponent component)
  {
    return null;
  }

  public Painter getDefaultFill(LWComponent component)
  {
    return NullPainter.getPainter();
  }


  /**
   * Transient, so Java serialization skips it; it is set only in the constructor.
   */
  private transient LookAndFeel _lookAndFeel;
}
