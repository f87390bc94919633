/*
 * Uses all of GenericChoiceUI's painting and drop-down placement, and adds one lazily created
 * border painter for the editable field, shared by every combo box.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.plaf.ComboBoxUI;

public class GenericComboBoxUI extends GenericChoiceUI
                               implements ComboBoxUI
{
  public GenericComboBoxUI(LWComponent comp)
  {
    super(comp);
  }

  public BorderPainter getFieldBorderPainter(LWComponent comp)
  {
    if (_sFieldPainter == null)
    {
      // The fixed border takes no inner painter; only the four inset values matter.
      _sFieldPainter = new FixedBorderPainter(null, 1, 2, 1, 1, true);
    }

    return _sFieldPainter;
  }

  private static FixedBorderPainter _sFieldPainter;
}
