/*
 * Base delegate for text components: installUI sets the text cursor, and getCursor gives that
 * cursor only to focusable LWTextComponents, with the default cursor for everything else.
 */
package oracle.ewt.laf.generic;

import java.awt.Cursor;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwText.LWTextComponent;
import oracle.ewt.plaf.TextUI;

public
abstract class GenericTextUI
  extends BasicComponentUI
  implements TextUI
{
  protected
  GenericTextUI(
    LWComponent c
  )
  {
    super(c);
  }

  public void
  installUI(
    LWComponent c
  )
  {
    // Set unconditionally; getCursor can still report the default cursor for the same component.
    c.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
  }

  // --

  public Cursor
  getCursor(
    LWComponent     c
  )
  {
    if (c instanceof LWTextComponent)
    {
      if (((LWTextComponent)c).isFocusable())
      {
        return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
      }
    }

    return Cursor.getDefaultCursor();
  }
}
