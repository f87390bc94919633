/*
 * Supplies the Oracle look for alert panes: icons from the UI defaults, a fixed 8-pixel border,
 * message insets that depend on reading direction, and a button area made of three button bars.
 * createButtonContainer must run before any button is added or removed, because the add, remove
 * and sizing methods use the bars it creates. addUserButton and removeUserButton record the Yes,
 * No, Cancel and Help buttons and count all other buttons. _updateCancelButton reads that shared
 * state to decide whether Cancel sits in its own bar or in the main row.
 */
package oracle.ewt.laf.oracle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.LayoutManager;

import oracle.ewt.alert.AlertRowLayout;
import oracle.ewt.alert.BaseAlertPane;
import oracle.ewt.button.ButtonBar;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.plaf.AlertUI;
import oracle.ewt.util.ImmInsets;

public class OracleAlertUI
  extends OracleComponentUI
  implements AlertUI
{
  //
  // Instance Fields
  //

  private LWComponent _mainButtonPane;
  /**
   * Holds only the button whose text is "Help"; the cancel bar holds Cancel only while
   * _updateCancelButton splits it out of the main row.
   */
  private LWComponent _helpButtonPane;
  private LWComponent _cancelButtonPane;

  private Component _yes;
  private Component _no;
  private Component _cancel;
  private Component _help;
  /**
   * Number of buttons added with text other than Cancel, Yes, No or Help; while it is above zero,
   * Cancel is kept in its own bar.
   */
  private int       _userButtons;

  //
  // Static Fields
  //

  private static final BorderPainter
    _BORDER_PAINTER = new FixedBorderPainter(8, 8, 8, 8);

  /**
   * The 26-pixel side gap moves to the opposite side in the right-to-left version, so it stays on
   * the same visual side for both directions.
   */
  private static final ImmInsets
    _MESSAGE_INSETS = new ImmInsets(24, 26, 32, 0);

  private static final ImmInsets
    _R2L_MESSAGE_INSETS = new ImmInsets(24, 0, 32, 26);

  //
  // Constructor
  //

  public OracleAlertUI(LWComponent component)
  {
    super(component);
  }

  //
  // AlertUI Implementation
  //

  /**
   * Get the platform-specific "stop" icon image.
   */
  public Image getStopIcon(
    LWComponent component)
  {
    return getUIDefaults(component).getImage("Alert.errorImage");
  }

  /**
   * Get the platform-specific "caution" icon image.
   */
  public Image getCautionIcon(
    LWComponent component)
  {
    return getUIDefaults(component).getImage("Alert.warningImage");
  }

  /**
   * Get the platform-specific "note" icon image.
   */
  public Image getNoteIcon(
    LWComponent component)
  {
    return getUIDefaults(component).getImage("Alert.informationImage");
  }

  public BorderPainter getDefaultBorderPainter(
   LWComponent component)
  {
    return _BORDER_PAINTER;
  }

  public ImmInsets getMessageInsets(
    LWComponent component)
  {
    // 1 is left-to-right reading direction
    if (component.getActualReadingDirection() == 1)
      return _MESSAGE_INSETS;
    // Any direction value other than 1 gets the mirrored insets.
    return _R2L_MESSAGE_INSETS;
  }

  public int getMessageIconDelta(
    LWComponent component)
  {
    return 34;
  }

  public LWComponent createButtonContainer(
    BaseAlertPane pane)
  {
    LWComponent c = new LWComponent();
    BorderLayout layout = new BorderLayout();
    c.setLayout(layout);

    // The main bar fills the center of the BorderLayout; the side bars take only their preferred
    // widths.
    _mainButtonPane = new ButtonBar();
    _mainButtonPane.setLayout(_createRowLayout());
    c.add(BorderLayout.CENTER, _mainButtonPane);

    _helpButtonPane = new ButtonBar();
    _helpButtonPane.setLayout(_createRowLayout());

    _cancelButtonPane = new ButtonBar();
    _cancelButtonPane.setLayout(_createRowLayout());

    // The pane listens to all three bars, so it is told about every add and remove, including when
    // Cancel moves between bars.
    _mainButtonPane.addContainerListener(pane);
    _helpButtonPane.addContainerListener(pane);
    _cancelButtonPane.addContainerListener(pane);


    // Left-to-right puts Cancel at the east edge and Help at the west; any other direction mirrors
    // this.
    if(pane.getActualReadingDirection() == 1)
    {
      c.add(BorderLayout.EAST, _cancelButtonPane);
      c.add(BorderLayout.WEST, _helpButtonPane);
    }
    else
    {
      c.add(BorderLayout.WEST, _cancelButtonPane);
      c.add(BorderLayout.EAST, _helpButtonPane);
    }

    return c;
  }

  public void addUserButton(
    LWComponent component,
    String      text,
    Component       button)
  {
    if ("Cancel".equals(text))
    {
        _cancel = button;
    }
    else
    if ("Yes".equals(text))
    {
        _yes = button;
    }
    else
    if ("No".equals(text))
    {
        _no = button;
    }
    else
    if ("Help".equals(text))
    {
        _help = button;
    }
    else
    {
        _userButtons++;
    }

    // Help goes straight into its bar. Cancel is placed by _updateCancelButton. For any other
    // button, _updateCancelButton runs first because the counters above may have just changed:
    // with Cancel alone in the main row, adding "OK" raises _userButtons to 1 and moves Cancel
    // into its own bar.
    if ("Help".equals(text))
      _helpButtonPane.add(text, button);
    else
    if ("Cancel".equals(text))
    {
        _updateCancelButton();
    }
    else
    {
        _updateCancelButton();
        _mainButtonPane.add(text, button);
    }
  }

  public void removeUserButton(
    LWComponent component,
    Component       button)
  {
    BaseAlertPane alert = (BaseAlertPane) component;

    // Buttons are matched by identity; a button that matches none of the four fields lowers the
    // count of other buttons.
    if (_cancel == button)
    {
        _cancel = null;
    }
    else
    if (_yes == button)
    {
        _yes = null;
    }
    else
    if (_no == button)
    {
        _no = null;
    }
    else
    if (_help == button)
    {
        _help = null;
    }
    else
    {
        _userButtons--;
    }

    // The button is removed from all three bars, so the caller does not need to know which bar
    // holds it.
    _helpButtonPane.remove(button);
    _mainButtonPane.remove(button);
    _cancelButtonPane.remove(button);
    // Placement is checked again: with Yes, No and Cancel shown, removing No moves Cancel back
    // into the main row.
    _updateCancelButton();
  }

  public void removeAllButtons(
    LWComponent component)
  {
    _mainButtonPane.removeAll();
    _helpButtonPane.removeAll();
    _cancelButtonPane.removeAll();
    _yes = null;
    _no = null;
    _cancel = null;
    _help = null;
    _userButtons = 0;
  }

  public Dimension getButtonCellSize(
    boolean includeInsets)
  {
    // The main bar's layout measures all three bars, and the result keeps the largest width and
    // the largest height found.
    AlertRowLayout mainLayout = (AlertRowLayout) _mainButtonPane.getLayout();

    Dimension mainCellSize = mainLayout.getNaturalCellSize(
      _mainButtonPane, includeInsets);

    Dimension helpCellSize = mainLayout.getNaturalCellSize(
      _helpButtonPane, includeInsets);

    if (helpCellSize.height > mainCellSize.height)
      mainCellSize.height = helpCellSize.height;

    if (helpCellSize.width > mainCellSize.width)
      mainCellSize.width = helpCellSize.width;

    Dimension cancelCellSize = mainLayout.getNaturalCellSize(
      _cancelButtonPane, includeInsets);

    if (cancelCellSize.height > mainCellSize.height)
      mainCellSize.height = cancelCellSize.height;

    if (cancelCellSize.width > mainCellSize.width)
      mainCellSize.width = cancelCellSize.width;

    // The cell is widened by half and truncated, e.g. 81 becomes 121.
    mainCellSize.width = (int) (mainCellSize.width * 1.5);

    return mainCellSize;
  }

  //
  // Private Methods
  //

  // create AlertRowLayout
  private LayoutManager _createRowLayout()
  {
    // Each bar gets its own layout instance, with no gap between buttons.
    AlertRowLayout layout = new AlertRowLayout();
    layout.setLayoutAlignment(2);
    layout.setInteriorGap(0);
    return layout;
  }

  @SuppressWarnings("deprecation")
  private void _updateCancelButton()
  {
    if (_cancel == null)
    {
        return;
    }

    // Cancel is taken out of both bars before being added again, so it never sits in two bars at
    // once.
    _cancelButtonPane.remove(_cancel);
    _mainButtonPane.remove(_cancel);

    // put the cancel button in its own container only if Yes and No
    // buttons are displayed or if a button other than Yes, No, Cancel,
    // or Help are displayed
    if (_yes != null && _no != null || _userButtons > 0)
    {
        _cancelButtonPane.add("Cancel", _cancel);
    }
    else
    {
        _mainButtonPane.add("Cancel", _cancel);
    }
  }
}
