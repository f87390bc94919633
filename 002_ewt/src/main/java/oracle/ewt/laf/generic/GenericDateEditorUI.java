/*
 * Supplies the generic date editor's text painters, built lazily once into static fields and
 * shared by every editor. Both wrap the look and feel's TEXT_PAINTER in the same 0, 2, 0, 2 fixed
 * border. The plain painter adds a DisablingPainter on the outside, and the selection painter a
 * DateEditorPainter. The spin buttons get no insets.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.UIDefaults;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.DateEditorPainter;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.DateEditorUI;
import oracle.ewt.util.ImmInsets;

public class GenericDateEditorUI extends BasicComponentUI
                                 implements DateEditorUI
{
  public GenericDateEditorUI(LWComponent component)
  {
    super(component);
  }

  public Painter getTextPainter(LWComponent component)
  {
    if (_sTextPainter == null)
    {
      UIDefaults defaults = getUIDefaults(component);
      // Built from the defaults of the first component that asks; later editors reuse it even if
      // their defaults differ.
      _sTextPainter =
        new DisablingPainter(
                new FixedBorderPainter(
                    defaults.getPainter(GenericLookAndFeel.TEXT_PAINTER),
                    0, 2, 0, 2), true);

    }

    return _sTextPainter;
  }

  public Painter getSelectionTextPainter(LWComponent component)
  {
    if (_sSelectionPainter == null)
    {
      UIDefaults defaults = getUIDefaults(component);
          // Same fixed-border text painter as above, but wrapped for selected text rather than for
          // the disabled state.
          _sSelectionPainter =
              new DateEditorPainter(
                  new FixedBorderPainter(
                      defaults.getPainter(GenericLookAndFeel.TEXT_PAINTER),
                      0, 2, 0, 2));

    }

    return _sSelectionPainter;
  }

  public ImmInsets getSpinButtonInsets(LWComponent component)
  {
    return ImmInsets.getEmptyInsets();
  }

  private static Painter _sTextPainter;
  private static Painter _sSelectionPainter;
}
