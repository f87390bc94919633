/* Stand-in for the IDE platform's Element: an item shown in trees and lists. */
package oracle.ide.model;

import java.util.Iterator;

import javax.swing.Icon;

public interface Element extends Displayable {
  String getShortLabel();

  String getLongLabel();

  String getToolTipText();

  Icon getIcon();

  Object getData();

  Attributes getAttributes();

  boolean mayHaveChildren();

  Iterator getChildren();
}
