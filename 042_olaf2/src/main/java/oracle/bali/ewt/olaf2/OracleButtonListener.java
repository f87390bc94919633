package oracle.bali.ewt.olaf2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * <code>OracleButtonListener</code> is a custom UI button listener
 * for the Oracle button look and feel.  The primary reason for this
 * custom listener is to handle the case of label touch targets for
 * the custom radio button UI.
 */
class OracleButtonListener
  extends BasicButtonListener
{
  // Constant for the threshold to use for the button label touch target
  // in which the padding is measured from the label itself (e.g. icon + text)
  // to the edge of the button. For example, if this value is 5, the entire
  // button label will grab its bound plus an additional 5 pixels on the right,
  // left, top, and bottom
  private static final int _sPADDING = 5;

  /**
   * Construct an OracleButtonListener.
   * This would have usually belonged to an AbstractButton
   *
   * @param b - the AbstractButton that the listener is handling
   */
  public OracleButtonListener(AbstractButton b)
  {
    super(b);
  }

  /**
   * If outside of a label click within, the mouse should not hilite,
   * otherwise, it's  normal behavior.
   *
   * @param e MouseEvent
   */
  public void mouseEntered(MouseEvent e)
  {
    // _isOutsideButtonLabel only returns true for radio buttons, so every other button keeps the
    // default behavior.
    if (_isOutsideButtonLabel(e))
    {
      return;
    }
    super.mouseEntered(e);
    _mouseOver = true;
    AbstractButton b = (AbstractButton) e.getSource();
    // The button is armed on entry, not only during a press.
    b.getModel().setArmed(_mouseOver);
  }

  /**
   * Set _mouseOver to false always for exit, and reset arm state.
   * @param e MouseEvent
   */
  public void mouseExited(MouseEvent e)
  {
    // Exit is never filtered, so the armed state cannot outlive the pointer leaving the button.
    super.mouseExited(e);
    _mouseOver = false;
    AbstractButton b = (AbstractButton) e.getSource();
    b.getModel().setArmed(_mouseOver);
  }

  /**
   * If the press is within a label, pass along the event;
   * otherwise, only request focus.
   * @param e MouseEvent
   */
  public void mousePressed(MouseEvent e)
  {
    AbstractButton b = (AbstractButton) e.getSource();
    if (_isOutsideButtonLabel(e))
    {
      // A press outside the padded label area still focuses the button but neither arms nor
      // selects it, and _mousePressed stays false.
      b.requestFocus();
      return;
    }
    // Records that the press began inside the label, so a release outside the label still reaches
    // super and completes the click.
    _mousePressed = true;
    super.mousePressed(e);
    AbstractButton source = (AbstractButton) e.getSource();
    source.getModel().setArmed(_mouseOver);
  }

  /**
   * If the mouse is released outside the label and the button was
   * NOT pressed from within the label, DO NOT fire an event.  This is to
   * be consistent with the label touch targets.
   * @param e MouseEvent
   */
  public void mouseReleased(MouseEvent e)
  {
    // A release outside the label is dropped only when no press started inside it.
    if (!_mousePressed && _isOutsideButtonLabel(e))
    {
      return;
    }
    // Cleared before super so the next press starts with no pending state.
    _mousePressed = false;
    super.mouseReleased(e);
    AbstractButton source = (AbstractButton) e.getSource();
    // Overrides whatever armed state super left, so arming follows hover over the label.
    source.getModel().setArmed(_mouseOver);
  }

  /**
   * If the move is on top of this button's label, the button is to be
   * hilited, otherwise, it will not be.  This is determined because
   * we want to ensure mouse events only take place over the actual
   * label of the button, not over blank space or anywhere else.
   * @param e MouseEvent
   */
  public void mouseMoved(MouseEvent e)
  {
    // Recomputed on every move, so arming follows the pointer across the label boundary inside the
    // button.
    if (_isOutsideButtonLabel(e))
    {
      _mouseOver = false;
    }
    else
    {
      _mouseOver = true;
    }
    super.mouseMoved(e);
    AbstractButton b = (AbstractButton) e.getSource();
    b.getModel().setArmed(_mouseOver);
  }

  /**
   * Determines if the MouseEvent is outside of this button's label or
   * not.
   * <p>
   * Private method which determines whether or not a mouse event (click or
   * move) is on top of this button's label. Only radio buttons are checked;
   * for any other button this returns false.
   * @param  e  the MouseEvent that holds the mouse coordinates and the target
   *            (button in question) we are checking for inside or outside
   *            a label
   * @return true if the mouse event is outside of this button's label;
   *         false if it is inside the label
   */
  private boolean _isOutsideButtonLabel(MouseEvent e)
  {
    // We want to get the AbstractButton object
    // so we can use the UI and other properties of
    // the AbstractButton class.
    AbstractButton b = (AbstractButton) e.getSource();
    // Only radio button UIs get label-based hit testing.
    ButtonUI ui = b.getUI();
    //If the button target is in fact a radiobutton,
    //we need to retrieve the actual BasicRadioButtonUI
    if (ui instanceof BasicRadioButtonUI)
    {
      // Cast the UI of this button to a BasicRadioButtonUI
      // so its default icon can be used when the button
      // has no icon of its own.

      BasicRadioButtonUI radioButtonUI =
        (BasicRadioButtonUI) b.getUI();

      // Initialize the view, icon and text rectangles
      // in order to use official Swing layout methods to
      // calculate our final radio button label's bounds

      Dimension size = b.getSize();
      Rectangle viewRect = new Rectangle(size);
      Rectangle iconRect = new Rectangle();
      Rectangle textRect = new Rectangle();
      //initialize the icontextgap value so it is simple
      //to pull the value from the button
      int iconGap = b.getIconTextGap();
      Insets i = b.getInsets();

      viewRect.x += i.left;
      viewRect.y += i.top;
      // viewRect.x already includes i.left, so the width shrinks by left plus right. For example,
      // width 100 with insets left 2 and right 3 gives x 2 and width 95.
      viewRect.width -= (i.right + viewRect.x);
      // The same applies vertically: y already holds i.top.
      viewRect.height -= (i.bottom + viewRect.y);

      //Pull icon property from button
      Icon altIcon = b.getIcon();
      // Font metrics come from the button's font first, then from its Graphics. getGraphics
      // returns null while the component is not displayable.
      FontMetrics fm = null;
      //Get font property from the button
      Font f = b.getFont();
      if (f != null)
      {
        fm = b.getFontMetrics(f);
      }
      //Make sure the fontmetrics isn't null
      //before we use them
      if (fm == null)
      {
        Graphics g = b.getGraphics();
        //As long as the graphics is not null,
        //arm the fontmetrics
        if (g != null)
        {
          fm = g.getFontMetrics();
        }
      }
      // If fontmetrics is null, still, it means something
      // went wrong. Force the listener behavior to default
      if (fm ==  null)
      {
        // Without metrics the label bounds cannot be computed, so the whole button acts as the
        // target.
        return false;
      }
      //Compute the layout using the variables obtained above
      //and store the Rectangle bounds in iconRect and textRect
      SwingUtilities.layoutCompoundLabel(
        b,
        fm,
        b.getText(),
        altIcon != null ? altIcon : radioButtonUI.getDefaultIcon(),
        //Pull the alignment from the button
        b.getVerticalAlignment(),
        b.getHorizontalAlignment(),
        b.getVerticalTextPosition(),
        b.getHorizontalTextPosition(),
        //view Rectangle
        viewRect,
        //Rectangle for Icon to be stored
        iconRect,
        //Rectangle for text to be stored
        textRect,
        iconGap);
      // Combine the bounds of the icon and text to get the target for
      // the label: x starts at the leftmost of the two and the width is
      // the sum of both widths plus the icon gap. y spans from the
      // topmost to the bottommost edge of the two.
      int x = e.getX();
      // The layout has now filled iconRect and textRect in button coordinates, the same space as
      // e.getX() and e.getY().
      int y = e.getY();
      Rectangle iconText = new Rectangle();
      iconText.x =  Math.min(iconRect.x, textRect.x);
      // For example, an icon 13 wide at x 2, a gap of 4 and text 40 wide give x 2 and width 57, so
      // with padding the hit range is x -3 to 64.
      iconText.width = iconRect.width + textRect.width +
                  iconGap;
      iconText.y = Math.min(iconRect.y, textRect.y);
      // The height is the union of both rectangles, from the topmost top to the bottommost bottom.
      iconText.height = Math.max(((iconRect.y + iconRect.height)),
                           ((textRect.y + textRect.height))) -
                           iconText.y;
      // The mouse is outside if it lies beyond the label bounds
      // plus the padding threshold.
      if ((x < iconText.x - _sPADDING) ||
          (x > iconText.x + iconText.width + _sPADDING) ||
          (y < iconText.y - _sPADDING) ||
          (y > iconText.y + iconText.height + _sPADDING))
      {
        // The edges are inclusive, so a point exactly _sPADDING away from the label still counts
        // as inside.
        return true;
      }
    }
    return false;
  }

  private boolean _mouseOver;
  /**
   * Set only by a press inside the label and cleared on the next release that is handled.
   */
  private boolean _mousePressed;
}
