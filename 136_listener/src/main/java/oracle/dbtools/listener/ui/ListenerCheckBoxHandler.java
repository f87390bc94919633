/*
 * Keeps a check box's background in step with a global value. After construction, each item event
 * and each updateGlobalValue call, update highlights the box when isSelected equals _globalValue,
 * and otherwise restores the colour captured at construction.
 */
package oracle.dbtools.listener.ui;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/*
 * Highlights the check box while its state matches the global setting, as ListenerTextHandler
 * does for text fields.
 */
public class ListenerCheckBoxHandler implements ItemListener {
  private JCheckBox _checkBox;
  private Color _origBGColor;
  private boolean _globalValue;

  public ListenerCheckBoxHandler(JCheckBox checkBox, boolean value) {
    _checkBox = checkBox;
    // Copied once, before any highlight, so it is the colour to restore.
    _origBGColor = new Color(checkBox.getBackground().getRGB());
    _globalValue = value;
    update();
  }

  public void itemStateChanged(ItemEvent e) {
    update();
  }

  public void updateGlobalValue(boolean newGlobalValue) {
    _globalValue = newGlobalValue;
    update();
  }

  private void update() {
    _checkBox.setBackground(_checkBox.isSelected() == _globalValue ? ListenerUIUtils.getHighlightBackgroundColor() : _origBGColor);
    _checkBox.repaint();
  }
}
