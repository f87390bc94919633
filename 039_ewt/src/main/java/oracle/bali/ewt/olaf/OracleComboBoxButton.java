package oracle.bali.ewt.olaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIDefaults;

import oracle.bali.ewt.graphics.ImageSet;
import oracle.bali.ewt.painter.FixedAlignmentPainter;
import oracle.bali.ewt.painter.ImageSetPainter;
import oracle.bali.ewt.painter.MarginBorderPainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.PainterJoiner;
import oracle.bali.ewt.plaf.UIUtils;
import oracle.bali.ewt.util.ImmInsets;

/**
 * This class is used as the button on the ComboBox.
 */

class OracleComboBoxButton extends PainterButton 
{
  //
  // Constructor
  //
  public OracleComboBoxButton(JComboBox cb, CellRendererPane pane)
  {
    super(null);
    _comboBox = cb;
    _rendererPane = pane;

    setFocusable(false);
    // model is the field inherited from AbstractButton and may still be null this early. The combo
    // box drives the enabled state and focus look instead of this button.
    setModel(model);
    setBackground(null);
    setForeground(null);
  }

  void setList(JList list)
  {
    _listBox = list;
  }

  public void updateUI()
  {
    super.updateUI();
    // A new PaintCtxt replaces the default context each time the UI changes, so the combo's focus
    // and popup state keep feeding the paint state.
    PaintContext ctxt = new PaintCtxt(this);
    OracleUIUtils.putPaintContext(this, ctxt);
  }

  public boolean isOpaque()
  {
    return false;
  }

  public boolean hasPaintFocus()
  {
    // The focus state is the one of the combo box
    if ( _comboBox != null )
      return _comboBox.hasFocus();
    else
      return false;
  }


  // ---------------------------------------------------------------
  //                       Public methods
  // ---------------------------------------------------------------

  public Painter getPainter()
  {
    if (isIconOnly())
    {
      if (_sIconOnlyPainter == null)
      {
        _sIconOnlyPainter =
          new FixedAlignmentPainter(_getImageSetPainter());
      }
      return _sIconOnlyPainter;
    }
    else
    {
      if (_sPainter == null)
      {
        // The painter is static and built once. The arrow part is joined with a focus-and-margin
        // part; the value 10 is passed to PainterJoiner.
        _sPainter =
          new PainterJoiner(
            new FixedAlignmentPainter(_getImageSetPainter()),
            new MarginBorderPainter(
              new OracleFocusPainter(null, true)),
              10, true);
      }
      return _sPainter;
    }
  }

  public final boolean        isIconOnly()
  {
    return _iconOnly;
  }

  public final void   setIconOnly(boolean isIconOnly)
  {
    this._iconOnly = isIconOnly;
  }

  //
  // This overrides the method in Component class
  //
  public boolean isEnabled()
  {
      // The button follows the combo box's enabled state, so disabling the combo also blocks mouse
      // handling and greys the painted item.
      return (_comboBox != null) ? _comboBox.isEnabled() : super.isEnabled();
  }

  // ---------------------------------------------------------------
  //                      Protected methods
  // ---------------------------------------------------------------

  // This overrides the method in Component class
  // On a mouse press, moves the focus to the combo box or its editor.
  protected void processMouseEvent(MouseEvent e)
  {
    if (isEnabled() && e.getID()== MouseEvent.MOUSE_PRESSED)
    {
      // Assumes _comboBox is not null. The isEnabled check above does not ensure this, because
      // isEnabled falls back to the button's own state.
      if ( _comboBox.isEditable() )
        _comboBox.getEditor().getEditorComponent().requestFocus();
      else
        _comboBox.requestFocus();
    }

    super.processMouseEvent(e);
  }

  // This overrides the method in Container class
  // This paints the button's current current item(either when editable
  // or not) and then paints the arrow button.
  protected void paintComponent(Graphics g)
  {
    //In order to paint the entire button as background, I have to paint it
    //myself
    g.setColor(getBackground());
    // isOpaque returns false, so the whole area is filled here by hand to give the item and the
    // arrow a background.
    g.fillRect(0, 0, getWidth(), getHeight());

    g.setColor(getForeground());

    JComboBox comboBox = _comboBox;
    PaintContext ctxt    = OracleUIUtils.getPaintContext(this);

    if (!isIconOnly() && comboBox != null)
    {
      Insets insets      = getInsets();

      int width    = getWidth()  - (insets.left + insets.right);
      int height   = getHeight() - (insets.top + insets.bottom);

      // Add the inner edge insets to the insets.
      ImmInsets focusInsets = OracleFocusPainter.getFocusInsets();
      int left       = insets.left + focusInsets.left;
      int top        = insets.top + focusInsets.top;

      // Adjust width and height and position for armed look
      boolean isArmed = (ctxt.getPaintState() & 2) != 0;

      if (isArmed)
      {
        top++;
        height--;
        left++;
        width--;
      }

      // right and bottom are worked out but not used below.
      int right      = left + (width - 1) -
        (focusInsets.left + focusInsets.right);

      int bottom     = top + (height - 1) -
        (focusInsets.top + focusInsets.bottom);

      // Get the renderer component
      ListCellRenderer renderer = comboBox.getRenderer();

      // Determine if the component should display its selected state.
      // Use the pressed state.
      boolean renderPressed = getModel().isPressed();

      // Get the render component from the renderer based on the set of item
      // and component states. The index used here is -1, the value passed
      // to the renderer when painting a combobox.
      Component c = renderer.getListCellRendererComponent(_listBox,
                      comboBox.getSelectedItem(), -1, renderPressed, false);

      // Paint the item
      CellRendererPane rendererPane = _rendererPane;
      c.setFont(rendererPane.getFont());
      c.setBackground(getBackground());
      c.setForeground(getForeground());
      // The renderer component's enabled state is toggled to match the combo and then toggled back
      // after painting, because the renderer component is shared with the list.
      boolean swapEnabled = comboBox.isEnabled() != c.isEnabled();

      if (swapEnabled)
      {
        c.setEnabled(!c.isEnabled());
      }

      // Get rid of icon area
      int cWidth = width - (insets.right + 14);

      // Compensate for pixel darkening due to border.
      left       += 2;
      cWidth     -= 2;
      top        -= 2;

      rendererPane.paintComponent(
        g, c, this, left, top, cWidth, height);

      if (swapEnabled)
      {
        c.setEnabled(!c.isEnabled());
      }
    }

    // Always paint the current state of the button
    UIUtils.paint(g, getPainter(), ctxt, this);
  }



  // ---------------------------------------------------------------
  //                        Private methods
  // ---------------------------------------------------------------
  private Painter _getImageSetPainter()
  {
    return new ShadowBorder(new ImageSetPainter());
  }

  private class PaintCtxt extends AbstractButtonPaintContext
  {
    public PaintCtxt(OracleComboBoxButton button)
    {
      super(button, true);
    }

    // Overridden to add the focused state of the combo box and the
    // armed state while its popup is visible
    public int getPaintState()
    {
      int paintState    = super.getPaintState();

      if (hasPaintFocus())
      {
        // 0x40 marks focus. It comes from the combo box, because this button cannot take focus
        // itself.
        paintState |= 0x40;
      }

      if (_comboBox != null && _comboBox.isPopupVisible())
      {
        paintState |= 2;
      }

      return paintState;
    }

    // Overridden to provide the current ImageSet--which is provided
    // as a UIDefault on the JComboBox.
    public Object getPaintData(Object key)
    {
      if (IMAGESET_KEY.equals(key))
      {
        // The arrow images come from the "ComboBox.arrowSet" default, and a value of any other
        // type fails this cast.
        return (ImageSet)getPaintUIDefaults().get(
                        "ComboBox.arrowSet");
      }

      if (MarginBorderPainter.MARGIN_KEY.equals(key))
      {
        boolean isArmed = (getPaintState() & 2) != 0;

        if (isIconOnly())
        {
          // Armed margins add 1 on the top and left and take it back on the other sides, so the
          // image moves one pixel without changing size.
          return (isArmed) ? _sIconArmedInsets : _sIconInsets;
        }
        else
        {
          return (isArmed) ? _sArmedInsets : _sInsets;
        }
      }

      return super.getPaintData(key);
    }

  }

  //
  // A special Border for the PopupButton
  //
  static class ShadowBorder extends MarginBorderPainter
  {
    // Constructor
    public ShadowBorder(Painter wrappedPainter)
    {
      super(wrappedPainter);
    }

    // Paint the border
    protected void paintBorder(PaintContext context, Graphics g,
                               int x, int y, int width, int height)
    {
      Component comp = context.getComponent();
      // Assumes the button's parent is the JComboBox; any other parent fails this cast.
      JComboBox combo = (JComboBox)comp.getParent();

      int state          = context.getPaintState();
      boolean isDisabled = (state & 1) != 0;
      boolean isArmed    = ((state & 2) != 0);
      boolean isInactive = (state & 4) != 0;
      boolean isEditable = combo.isEditable();

      // Save the current clip area
      Rectangle oldBounds = g.getClipBounds();
      // Expand the clip region slightly
      // so we can paint slightly into the button's margin area.
      g.setClip(oldBounds.x - 1, oldBounds.y - 2,
                oldBounds.width + 2, oldBounds.height + 4);

      // Start the border just above the button.
      y      = -1;

      int right      = x + width;
      int bottom     = y + comp.getSize().height;
      Color savedColor = g.getColor();
      UIDefaults defaults = context.getPaintUIDefaults();

      if (!isInactive)
      {
        if (isArmed&& isEditable)
        {
          // Paint the shadow border around pressed buttons with editable
          // combo boxes.

          Color shadow = defaults.getColor(ColorScheme.DARK_INTENSITY);
          g.setColor(shadow);

          g.drawLine(x + 1, y - 1, x + 1, bottom - 1);
          g.drawLine(x + 2, y - 1, x + 2, bottom - 1);
        }
        else if (isEditable)
        {
          // Paint the border.
          Color outline = defaults.getColor(ColorScheme.NORMAL_INTENSITY);
          Color highlight;

          if (isDisabled)
          {
            highlight = combo.getBackground();
          }
          else
          {
            highlight = Color.white;
          }

          g.setColor(outline);

          // the button has a thinner border at the corners
          g.drawLine(x, y, x+1, y);
          g.drawLine(right, y, right-1, y);

          g.drawLine(x, y, x, bottom);
          g.drawLine(right, y, right, bottom-1);

          g.drawLine(x, bottom, right-1, bottom);
          g.drawLine(x, bottom-1, x+1, bottom-1);
          g.drawLine(right, bottom-1, right-1, bottom-1);

          // highlight top and left
          g.setColor(highlight);
          g.drawLine(x+2, y, right-2, y);
          g.drawLine(x+1, y + 1, x + 1, bottom - 2);
        }
      }
      else if (isEditable)
      {
        // We are inactive so paint slightly into margin to erase any
        // potential outline of border from other guys.

        Color outline = defaults.getColor(ColorScheme.NORMAL_INTENSITY);
        Color back = combo.getBackground();
        g.setColor(back);

        // Top
        g.drawLine(x + 1, y - 1, right - 1, y - 1);
        g.drawLine(x, y, right, y);

        // Bottom
        g.drawLine(x + 1, bottom + 1, right - 1, bottom + 1);

        // Right
        g.drawLine(right, y, right, bottom);

        // Draw outline for the new window decoration
        g.setColor(outline);

        // Left
        g.drawLine(x - 1, y - 1, x - 1, bottom + 1);
        g.drawLine(x, y - 1, x, y - 1);
        g.drawLine(x, bottom + 1, x, bottom + 1);
      }

      g.setColor(savedColor);
      // Restore the old clip area
      g.setClip(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
    }

  }


  // ---------------------------------------------------------------
  //                        Private fields
  // ---------------------------------------------------------------
  private JComboBox _comboBox;
  private JList _listBox;
  private CellRendererPane _rendererPane;
  private boolean _iconOnly;
  private static Painter _sPainter;
  private static Painter _sIconOnlyPainter;
  private static ImmInsets _sIconInsets = ImmInsets.getEmptyInsets();
  private static ImmInsets _sIconArmedInsets = new ImmInsets(1, 1, -1, -1);
  private static ImmInsets _sInsets = new ImmInsets(0, 0, 1, 0);
  private static ImmInsets _sArmedInsets = new ImmInsets(1, 1, 0, -1);


}
