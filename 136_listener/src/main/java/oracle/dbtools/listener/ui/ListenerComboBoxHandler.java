/*
 * Keeps a combo box's background in step with a global index. After construction, each item event
 * and each updateGlobalValue call, update highlights the box when getSelectedIndex equals
 * _globalIndex, and otherwise restores the colour captured at construction.
 */
package oracle.dbtools.listener.ui;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/*
 * Highlights the combo box while its selected index matches the global setting, as
 * ListenerTextHandler does for text fields.
 */
public class ListenerComboBoxHandler implements ItemListener {
  private JComboBox _comboBox;
  private Color _origBGColor;
  private int _globalIndex;

  public ListenerComboBoxHandler(JComboBox comboBox, int globalIndex) {
    _comboBox = comboBox;
    _origBGColor = new Color(comboBox.getBackground().getRGB());
    _globalIndex = globalIndex;
    update();
  }

  public void itemStateChanged(ItemEvent e) {
    update();
  }

  public void updateGlobalValue(int newGlobalIndex) {
    _globalIndex = newGlobalIndex;
    update();
  }

  private void update() {
    // With nothing selected getSelectedIndex is -1, so a global index of -1 also highlights.
    _comboBox.setBackground(_comboBox.getSelectedIndex() == _globalIndex ? ListenerUIUtils.getHighlightBackgroundColor() : _origBGColor);
    _comboBox.repaint();
  }
}
