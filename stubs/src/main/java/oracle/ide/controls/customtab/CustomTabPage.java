/* Stand-in for the IDE platform's CustomTabPage: a tab of a CustomTab strip. */
package oracle.ide.controls.customtab;

import javax.swing.Icon;

public interface CustomTabPage {
  String getLabel();

  Icon getIcon();

  String getTooltip();

  boolean isCloseable();

  boolean isEnabled();

  Object getUserObject();
}
