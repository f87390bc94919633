package oracle.ewt.laf.oracle;

import oracle.ewt.laf.basic.SelColorChange;
import oracle.ewt.laf.basic.SelTextColorChange;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.painter.TextPainter;
import oracle.ewt.plaf.ListUI;

/**
 * Oracle LookAndFeel class backing UI component <code>ListUI</code>.
 * <p>
 * 
 */
public class OracleListUI extends OracleComponentUI
  implements ListUI
{
  /**
   * Constructor for <code>OracleListUI</code>.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   */
  public OracleListUI(LWComponent component)
  {
    super(component);
  }

  /**
   * Get <code>Painter</code> instance used to paint
   * individual items in <code>LWComponent</code> instance.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           <code>Painter</code> instance used for painting
   *                   items in <code>component</code>
   */
  public Painter getItemPainter(LWComponent component)
  {
    // One item painter is built lazily and shared by all lists, so the nesting order (selection
    // colour outside the selection painter, text colour inside the inset) applies to every list
    // item.
    if (_sPainter == null)
    {
      _sPainter = new PainterJoiner(
                    new DirectionalBorderPainter(
                      new AlignmentPainter(
                        OracleUIUtils.getImageSetPainter()),
                      0, 0, 0, 2, false),
                    new SelColorChange(
                      new OracleSelectionPainter(
                        new FixedBorderPainter(
                          new SelTextColorChange(
                            new OracleFocusPainter(
                              new TextPainter())),
                          _VERT_SELECTION_INSET,
                          _HORZ_SELECTION_INSET,
                          _VERT_SELECTION_INSET,
                          _HORZ_SELECTION_INSET,
                          false))),
                    13,
                    true);
    }
    
    return _sPainter;
  }
  
  /**
   * Get inset used for item outer border in component.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           outer item inset for <code>component</code>
   */
  public int getItemOutset(LWComponent component)
  {
    // Matches the vertical selection inset, so the outer item spacing equals the gap the selection
    // highlight leaves above and below the text (1 pixel each side).
    return _VERT_SELECTION_INSET;
  }

  /**
   * Get <code>Painter</code> instance used to fill in background of empty
   * portions of <code>LWComponent</code> instance.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           <code>Painter</code> instance for filling in
   *                   background area of <code>component</code>
   */
  public Painter getContentFill(LWComponent component)
  {
    // Empty list areas are filled with the disabled-background painter whether or not the list is
    // enabled.
    return OracleUIUtils.getDisabledBackgroundPainter();
  }

  // Vertical inset to apply to selection
  private static final int _VERT_SELECTION_INSET = 1;
  // Horizontal inset to apply to selection
  private static final int _HORZ_SELECTION_INSET = 2;
  // Painter used to paint all List components that use Java painter model
  private static Painter _sPainter;
}
