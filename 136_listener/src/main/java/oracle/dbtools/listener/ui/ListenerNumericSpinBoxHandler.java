package oracle.dbtools.listener.ui;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.spinBox.NumericSpinBox;

/*
 * Highlights the spin box while its value matches the global setting, as ListenerTextHandler
 * does for text fields.
 */
public class ListenerNumericSpinBoxHandler implements ChangeListener {
  private NumericSpinBox _spinBox;
  private JComponent _field; // the spin box's text field: the spinner's own background does not show
  private Color _origBGColor;
  private int _globalValue;

  public ListenerNumericSpinBoxHandler(NumericSpinBox spinBox, int globalValue) {
    _spinBox = spinBox;
    _field = ((JSpinner.DefaultEditor) spinBox.getEditor()).getTextField();
    _origBGColor = new Color(_field.getBackground().getRGB());
    _globalValue = globalValue;
    update();
  }

  public void stateChanged(ChangeEvent e) {
    update();
  }

  public void updateGlobalValue(int newGlobalValue) {
    _globalValue = newGlobalValue;
    update();
  }

  private void update() {
    _field.setBackground(_spinBox.getIntValue() == _globalValue ? ListenerUIUtils.getHighlightBackgroundColor() : _origBGColor);
    _field.repaint();
  }
}
