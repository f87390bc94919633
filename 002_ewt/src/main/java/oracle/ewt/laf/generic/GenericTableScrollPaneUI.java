/*
 * Scroll pane delegate for tables. installUI removes the border painter from SpreadTable content.
 * Corners 0 and 1 get a shared button-style painter, and every other corner gets the null painter.
 */
package oracle.ewt.laf.generic;

import java.awt.Component;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.NullPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.TableScrollPaneUI;
import oracle.ewt.table.SpreadTable;
import oracle.ewt.table.TableScrollBox;

/**
 * The generic UI delegate for the TableScrollPane.
 */
public
class GenericTableScrollPaneUI
  extends BasicComponentUI
  implements TableScrollPaneUI
{
  public
  GenericTableScrollPaneUI(
    LWComponent c)
  {
    super(c);
  }

  public Painter
  getCornerPainter(
    int corner)
  {
    return ((corner == 0) ||
            (corner == 1)) ?
      _CORNER_PAINTER : NullPainter.getPainter();
  }

  public void
  installUI(
    LWComponent c)
  {
    Component sub = ((TableScrollBox)c).getContent();
    // Content that is null or not a SpreadTable fails the instanceof test and is left untouched.
    SpreadTable tab =
      (sub instanceof SpreadTable) ? (SpreadTable)sub  : null;

    if (tab != null)
    {
      tab.setBorderPainter(null);
    }
  }
  
  private static final Painter _CORNER_PAINTER = new GenericButtonPainter();
}
