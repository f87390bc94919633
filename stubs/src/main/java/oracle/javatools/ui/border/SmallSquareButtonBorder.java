/* Stand-in for the IDE platform's border of small square tool buttons. */
package oracle.javatools.ui.border;

import javax.swing.border.EmptyBorder;

public class SmallSquareButtonBorder extends EmptyBorder {
  public SmallSquareButtonBorder() {
    super(2, 2, 2, 2);
  }
}
