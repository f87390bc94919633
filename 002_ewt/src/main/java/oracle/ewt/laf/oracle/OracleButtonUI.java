/*
 * Chooses the painters for Oracle-style push buttons. Content is text alone, or text joined with
 * an image set when the button's paint context carries image-set data. The border depends on
 * whether the button is leftmost and/or rightmost in its group. Both kinds of painter are built on
 * first use and cached in static fields.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.button.PushButton;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.plaf.ButtonUI;

/**
 * The Oracle look and feel implementation of button properties.
 */
public class OracleButtonUI
  extends OracleComponentUI
  implements ButtonUI
{
  //
  // Static Fields
  //

  static private Painter _sImageSetAndTextPainter;

  /**
   * Indexed by leftmost*2 + rightmost: 0 is neither, 1 is rightmost only, 2 is leftmost only, 3 is
   * both.
   */
  static private BorderPainter[] _sBorderPainters = new BorderPainter[4];

  //
  // Constructor
  //

  public OracleButtonUI(LWComponent component)
  {
    super(component);
  }

  //
  // ButtonUI implementation
  //

  public Painter getPainter(LWComponent component)
  {
    Painter imageSetAndTextPainter;

    // Checked on every call, so a button whose image set is added or cleared switches painters the
    // next time it is painted.
    if (_hasImageSet((PushButton)component))
    {
        imageSetAndTextPainter = _sImageSetAndTextPainter;

        if (imageSetAndTextPainter == null)
        {
          imageSetAndTextPainter = new AlignmentPainter(new PainterJoiner(
          OracleUIUtils.getSingleLineTextPainter(),
          OracleUIUtils.getImageSetPainter(),
          3));

          _sImageSetAndTextPainter = imageSetAndTextPainter;
        }
    }
    else
    {
        imageSetAndTextPainter = OracleUIUtils.getSingleLineTextPainter();
    }

    return imageSetAndTextPainter;
  }

  public BorderPainter getDefaultBorderPainter(LWComponent component)
  {
    PushButton button = (PushButton) component;
    boolean leftmost = button.isLeftmost();
    boolean rightmost = button.isRightmost();
    int index = 0;

    if (leftmost)
      index += 2;

    if (rightmost)
      index += 1;

    BorderPainter painter = _sBorderPainters[index];

    if (painter == null)
    {
      // The focus painter sits inside a fixed border with 2 pixels on two opposite sides, wrapped
      // by the button painter that draws the edges for this position.
      painter = new OracleButtonPainter(new FixedBorderPainter(
                                new OracleFocusPainter(null),
                                0, 2, 0, 2),
                                leftmost, rightmost);

      _sBorderPainters[index] = painter;
    }

    return painter;
  }


  private boolean _hasImageSet(PushButton pushButton)
  {
      return (pushButton.getPaintContext().getPaintData(PaintContext.IMAGESET_KEY) != null);
  }
}
