/* Stand-in for the IDE platform's OverviewStatus: the state an editor's overview strip shows at its
   top, as a color (no problems, warnings, errors). */
package oracle.javatools.ui.overview;

import java.awt.Color;

public class OverviewStatus {
  public static final Color OK = new Color(0x40, 0xa0, 0x40);
  public static final Color WARNING = Color.ORANGE;
  public static final Color ERROR = Color.RED;
  private Color color = OK;

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }
}
