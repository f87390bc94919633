package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.comboBox.ComboBox;
import oracle.ewt.lwAWT.LWChoice;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.LWDataSourceList;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.NullPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.ComboBoxUI;
import oracle.ewt.popup.PopupUtils;
import oracle.ewt.util.ImmInsets;

/**
 * An Oracle look and feel UI delegate for a ComboBox.
 */

public class OracleComboBoxUI extends OracleChoiceUI
                              implements ComboBoxUI
{

  /**
   * Constructs an OracleComboBoxUI for the specified ComboBox.
   * @param component the ComboBox that needs a UI delegate
   */

  public OracleComboBoxUI(LWComponent component)
  {
    super(component);
  }

  /**
   * Gets the BorderPainter to use when drawing the field's border
   * @param component The component to paint
   * @return The BorderPainter
   */
  public BorderPainter getFieldBorderPainter(LWComponent component)
  {
    // The field border painter is built lazily and shared by every combo box, since it holds no
    // per-component state.
    if (_sFieldPainter == null)
      _sFieldPainter = new FixedBorderPainter(null, 1, 2, 1, 1, true);
    
    return _sFieldPainter;
  }
  
  /**
   * Gets the Painter to use when drawing the component's contents.
   * @param component The component to paint
   * @return The Painter
   */
  public Painter getPainter(LWComponent component)
  {
    // Editable combos paint their own text field, so the choice contents painter is replaced by
    // one that draws nothing.
    if (_isEditable(component))
      return NullPainter.getPainter();
    
    return super.getPainter(component);
  }
  
  /**
   * Gets the Painter to use when drawing default component border.
   * @param component The component to paint
   * @return The Painter
   */
  public BorderPainter getDefaultBorderPainter(LWComponent component)
  {
    // Editable and non-editable combos look different: the editable form gets the combo border,
    // the other keeps the choice border.
    if (_isEditable(component))
      return _COMBO_BORDER;
    
    return super.getDefaultBorderPainter(component);    
  }

  public BorderPainter getButtonBorderPainter(LWComponent component)
  {
    // Only the editable form uses the separate combo button border; the other falls back to the
    // choice button border.
    if (_isEditable(component))
      return _BUTTON_BORDER;

    return super.getButtonBorderPainter(component);
  }

  public ImmInsets getButtonInsets(LWComponent component)
  {
    // Negative insets of one pixel on every side let the button overlap the surrounding border;
    // non-editable combos use no insets.
    if (_isEditable(component))
      return _BUTTON_INSETS;

    return ImmInsets.getEmptyInsets();
  }
  
  public Color getDefaultBackground(LWComponent component)
  {
    UIDefaults defaults = ((OracleLookAndFeel)component.getLookAndFeel()).
                                          __getLightDefaults(component);

    // An editable combo takes the text background since it shows an entry field; otherwise it uses
    // the control color.
    if (_isEditable(component))
      return defaults.getColor(LookAndFeel.TEXT);

    return defaults.getColor(LookAndFeel.CONTROL);
  }

  protected BorderPainter getListBorderPainter(LWComponent component)
  {
    if (_isEditable(component))
      return OraclePopupMenuBorder.getRaisedBorderPainter();

    return super.getListBorderPainter(component);
  }

  //This routine places the popup above or below the combo
  //(Push popup down if not enough room above)
  protected boolean tryAlternateStrategy(LWChoice     choice,
                                         LWDataSourceList list,
                                         Rectangle    relativeTo,
                                         Dimension    preSize,
                                         Dimension    overrideSize,
                                         int          anchor,
                                         int          fitHint)
  {
    // Only fit hint 1 gets the alternate placement; for any other hint this returns false and lets
    // the caller fall back.
    if (fitHint == 1)
    {
      final int popup = 17;

      // First attempt: offset the anchor rectangle two pixels upward and ask for placement with
      // flag set 17.
      relativeTo.setLocation(anchor, -2);
      Rectangle rect = PopupUtils.displayPopupRelativeTo(
                              choice, list, relativeTo,
                              preSize, overrideSize, popup);
      // A non-null rectangle means the popup was shown, so the second attempt must not run.
      if (rect != null)
        return true;

      final int pop2  = 16;

      // Second attempt: offset two pixels downward with flag set 16, pushing the popup below when
      // it did not fit above.
      relativeTo.setLocation(anchor, 2);
      rect = PopupUtils.displayPopupRelativeTo(
                              choice, list, relativeTo,
                              preSize, overrideSize, pop2);
      if (rect != null)
        return true;
    }
    
    return false;
  }

  private boolean _isEditable(LWComponent component)
  {
    // Assumes the component is always a ComboBox; any other type throws ClassCastException here.
    return ((ComboBox)component).isEditable();
  }
  
  private static final BorderPainter _COMBO_BORDER = 
                       new ComboBoxBorderPainter();

  private static final BorderPainter  _BUTTON_BORDER =
                       new ComboBoxButtonBorder();

  private static final ImmInsets _BUTTON_INSETS = new ImmInsets(-1, -1, -1, -1);

  private static FixedBorderPainter _sFieldPainter;
  private static Painter _sComboButtonPainter;


}
