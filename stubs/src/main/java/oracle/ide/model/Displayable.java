/* Stand-in for the IDE platform's Displayable: something shown with an icon, a label and a tool tip. */
package oracle.ide.model;

import javax.swing.Icon;

public interface Displayable {
  Icon getIcon();

  String getShortLabel();

  String getToolTipText();
}
