/* Stand-in for the IDE platform's database object renderer: the tool tip of a button of its
   editors. */
package oracle.ide.db.util;

import javax.swing.JComponent;

public final class DBObjectRenderer {
  private DBObjectRenderer() {
  }

  public static void setToolTipText(JComponent component, String text) {
    component.setToolTipText(text);
  }
}
