package oracle.ewt.laf.oracle;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.plaf.LabelUI;

/**
 * Oracle LookAndFeel class backing UI component <code>LabelUI</code>.
 * <p>
 * 
 */
public class OracleLabelUI extends OracleComponentUI
  implements LabelUI
{
  /**
   * Constructor for <code>OracleLabelUI</code>.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   */
  public OracleLabelUI(LWComponent component)
  {
    super(component);
  }

  /**
   * Get <code>Painter</code> instance used to paint <code>LWComponent</code>.
   * <p>
   * @param component  associated <code>LWComponent</code> instance
   * @return           <code>Painter</code> instance used for painting
   *                   <code>component</code>
   */
  public Painter getPainter(LWComponent component)
  {
    // Labels whose paint context carries no image set get the shared single-line text painter
    // alone; only labels with an image set pay for the joined image-and-text painter.
    if (_hasImageSet(component))
    {
      // Built lazily once and shared by every label, so it must hold no per-component state. The
      // check is unsynchronized, so concurrent first calls may each build one; the last assignment
      // wins.
      if (_sLabelPainter == null)
      {
        _sLabelPainter = new AlignmentPainter(
                           new PainterJoiner(
                             new DirectionalBorderPainter(
                               OracleUIUtils.getImageSetPainter(),
                               0, 2, 0, 0, false),
                             new DirectionalBorderPainter(
                               OracleUIUtils.getSingleLineTextPainter(),
                               0, 2, 0, 0, false),
                             13));
      }

      return _sLabelPainter;
    }
    else
      return OracleUIUtils.getSingleLineTextPainter();
  }

  // Indicates whether or not the specified component has an image set
  // painter to paint.
  private boolean _hasImageSet(LWComponent component)
  {
    // The image-set paint data decides the painter choice on every call, so setting or clearing it
    // later switches the painter without reinstalling the UI.
    return component.getPaintContext().getPaintData(
             PaintContext.IMAGESET_KEY) != null;
  }

  // Painter used to paint all Label components that use Java painter model
  private static Painter _sLabelPainter;
}
