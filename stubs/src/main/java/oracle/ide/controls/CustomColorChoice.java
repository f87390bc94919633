/* Stand-in for the IDE platform's CustomColorChoice: a button showing a color, which opens a color
   chooser and fires a "selectedColor" property change when the color changes. */
package oracle.ide.controls;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;

public class CustomColorChoice extends JButton {
  private Color selectedColor;

  public CustomColorChoice() {
    super(" ");
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(CustomColorChoice.this, getToolTipText(), selectedColor);
        if (c != null) {
          setSelectedColor(c);
        }
      }
    });
  }

  public Color getSelectedColor() {
    return selectedColor;
  }

  public void setSelectedColor(Color color) {
    Color old = selectedColor;
    selectedColor = color;
    setBackground(color);
    firePropertyChange("selectedColor", old, color);
  }
}
