/*
 * Gives text components a text cursor on install, but reports it only for focusable
 * LWTextComponents.
 */
package oracle.ewt.laf.oracle;

import java.awt.Cursor;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwText.LWTextComponent;
import oracle.ewt.plaf.TextUI;

public abstract class OracleTextUI extends OracleComponentUI
  implements TextUI
{
  protected OracleTextUI(LWComponent lwComponent)
  {
    super(lwComponent);
  }

  public void installUI(LWComponent comp)
  {
    comp.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
  }

  public Cursor getCursor(LWComponent comp)
  {
    // A component that is not an LWTextComponent, or one that cannot take focus, gets the default
    // cursor instead.
    if ((comp instanceof LWTextComponent) &&
        ((LWTextComponent)comp).isFocusable())
    {
      return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
    }

    return Cursor.getDefaultCursor();
  }
}
