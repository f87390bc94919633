/* Stand-in for the IDE platform's Ellipses: where a label that does not fit puts its "...". This
   host keeps the place as a client property; Swing's label cuts at the end. */
package oracle.javatools.ui;

import javax.swing.JLabel;

public final class Ellipses {
  private Ellipses() {
  }

  public static void setEllipsesLocation(JLabel label, int location) {
    label.putClientProperty("ellipses.location", location);
  }
}
