/*
 * Supplies the increment and decrement arrow painters of a spin button, caching one per
 * combination of direction, orientation and standalone mode. getCachedPainter folds those three
 * choices into a slot index, and createSpinPainter wraps the arrow image painter from
 * getArrowPainter in a SpinButtonPainter whose three flags are read from bits of that same index.
 * Both caches belong to the instance, not the class.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.UIDefaults;
import oracle.ewt.button.SpinButton;
import oracle.ewt.graphics.SynthesizingImageSet;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.SpinButtonUI;

public class OracleSpinButtonUI extends OracleComponentUI 
                                implements SpinButtonUI
{
  public OracleSpinButtonUI(LWComponent component)
  {
    super(component);
    _spinPainters = new Painter[getMaxPainters()];
  }

  public Painter getIncrementPainter(LWComponent lwComp)
  {
    return getCachedPainter(lwComp, true);
  }


  public Painter getDecrementPainter(LWComponent lwComp)
  {
    return getCachedPainter(lwComp, false);
  }

  /** Get the Painter for the arrow-buttons itself
  */
  protected Painter getArrowPainter(LWComponent component, int state)
  {
    Painter p = _arrowPainters[state];
    if (p == null)
    {
      UIDefaults uidefaults = getUIDefaults(component);
      int x1 = 1;
      int x2 = 2;
      // Images 2 and 3 (down and up) swap the first two border widths from 1,2 to 2,1; the last
      // two widths stay 2 for every image.
      if (state > 1) { x1 = 2; x2 = 1; }
      
      p = new FixedBorderPainter(new ImageSetPainter(
        new SynthesizingImageSet(
		uidefaults.getImage(_IMAGE_NAMES[state]), 1)),
             x1, x2, 2, 2);
      _arrowPainters[state] = p;
    }
    return p;
  }

  protected int getMaxPainters()
  {
    // Eight slots cover every index getCachedPainter can form: 1 for increment, 2 for vertical and
    // 4 for standalone.
    return 8;
  }


  protected boolean isVertical(LWComponent component)
  {
    return ((SpinButton)component).isVertical();
  }

  protected int getSpinIncrement(LWComponent component)
  {
    // The 0x4 bit moves standalone buttons into slots 4 to 7 and reaches createSpinPainter as its
    // third flag.
    return (((SpinButton)component).isStandalone()) ? 0x4 : 0;
  }

  protected Painter createSpinPainter(LWComponent lwComp, int id, int flags)
  {
    return new SpinButtonPainter(
                 new AlignmentPainter(getArrowPainter(lwComp, id)),
                 (flags & 0x2) != 0, (flags & 0x1) != 0, (flags & 0x4) != 0);

  }

  protected final Painter getCachedPainter
      (LWComponent component, boolean increment)
  {    
    // Example: a vertical standalone increment gives 1 + 2 + 4 = 7; i & 0x3 = 3 picks
    // "SpinButton.upArrow", and the flags read bit 2 as the first boolean, bit 1 as the second and
    // bit 4 as the third. A horizontal, non-standalone decrement gives 0 and
    // "SpinButton.leftArrow".
    int i = 0;
    if (increment) ++i;
    if (isVertical(component)) i += 2;
    i += getSpinIncrement(component);
    
    Painter p = _spinPainters[i];
    if (p == null)
    {
      // Only the low two bits choose the image, so standalone and embedded buttons with the same
      // direction share one arrow painter from _arrowPainters.
      p = createSpinPainter(component, i & 0x3, i); 
      _spinPainters[i] = p;
    }
    return p;
  }  


  private static final String _IMAGE_NAMES[] =
  {
    "SpinButton.leftArrow",
    "SpinButton.rightArrow",
    "SpinButton.downArrow",
    "SpinButton.upArrow",
  }; 

  private Painter _spinPainters[];
  private Painter _arrowPainters[] = new Painter[4];
}
