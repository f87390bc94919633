/* Stand-in for the IDE platform's DefaultDisplayable: a Displayable with no icon, shown by its
   string form. */
package oracle.ide.model;

import javax.swing.Icon;

public class DefaultDisplayable implements Displayable {
  public Icon getIcon() {
    return null;
  }

  public String getShortLabel() {
    return toString();
  }

  public String getToolTipText() {
    return getShortLabel();
  }
}
