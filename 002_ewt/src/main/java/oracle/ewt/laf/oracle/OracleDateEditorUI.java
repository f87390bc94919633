/*
 * Supplies the date editor's look. It shares one spin-box border painter, and builds two text
 * painters (a disabling one and a DateEditorPainter for the selection) that both wrap the same
 * padded TextPainter. Both are created on first request and then cached statically for every
 * editor. Spin-button insets are chosen by the component's reading direction.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.laf.basic.DateEditorPainter;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.TextPainter;
import oracle.ewt.plaf.DateEditorUI;
import oracle.ewt.util.ImmInsets;

/**
 * The Oracle look and feel delegate for a DateEditor.
 */
public class OracleDateEditorUI extends OracleComponentUI
                               implements DateEditorUI
{
// ---------------------------------------------------------------------
// ----------------------------- METHODS -------------------------------
// ---------------------------------------------------------------------

  /**
   * Constructs an OracleDateEditorUI for the specified DateEditor.
   * @param component the DateEditor that needs a UI delegate
   */
  public OracleDateEditorUI (LWComponent component)
  {
    super(component);
  }

  public BorderPainter getDefaultBorderPainter(LWComponent component)
  {
    return _sBorderPainter;
  }

  public Painter getTextPainter(LWComponent component)
  {
    if (_sTextPainter == null)
    {
      // The disabling wrapper here and the selection painter below wrap the same
      // _sBasicTextPainter instance, so changing its padding changes both.
      _sTextPainter = new DisablingPainter(_sBasicTextPainter, true);
    }
    return _sTextPainter;
  }

  public Painter getSelectionTextPainter(LWComponent component)
  {
    if (_sSelectionPainter == null)
    {
      _sSelectionPainter = new DateEditorPainter(_sBasicTextPainter);
    }
    return _sSelectionPainter;
  }

  public ImmInsets getSpinButtonInsets(LWComponent component)
  {
    // Reading direction 1 gets _sInsets. Any other value gets _sR2LInsets, which holds the same
    // numbers with the second and fourth signs swapped to mirror the spin-button offset.
    if (component.getActualReadingDirection() == 1)
      return _sInsets;

    return _sR2LInsets;
  }

  private static BorderPainter _sBorderPainter = new SpinBoxBorderPainter();
  private static Painter _sTextPainter;
  private static Painter _sSelectionPainter;
  /**
   * This is initialized when the class loads, before any getter runs, so it is non-null when the
   * text and selection painters wrap it.
   */
  private static Painter _sBasicTextPainter = new FixedBorderPainter(new 
                                                         TextPainter(),0,2,0, 2);
  private static ImmInsets _sInsets = new ImmInsets(0,1,0,-1);
  private static ImmInsets _sR2LInsets = new ImmInsets(0,-1,0,1);
}
