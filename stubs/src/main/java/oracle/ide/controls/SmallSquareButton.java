/* Stand-in for the IDE platform's small square icon button. */
package oracle.ide.controls;

import javax.swing.Icon;
import javax.swing.JButton;

import oracle.javatools.ui.border.SmallSquareButtonBorder;

public class SmallSquareButton extends JButton {
  public SmallSquareButton() {
    this(null, null);
  }

  public SmallSquareButton(Icon icon, String tooltip) {
    super(icon);
    setToolTipText(tooltip);
    setBorder(new SmallSquareButtonBorder());
    setContentAreaFilled(false);
  }
}
