/* Stand-in for the IDE platform's Dockable: something the dock station can place in the main
   window. */
package oracle.ide.docking;

import java.awt.Component;

import javax.swing.Icon;

import oracle.ide.layout.ViewId;

public interface Dockable {
  Component getGUI();

  ViewId getId();

  String getTabName();

  Icon getTabIcon();

  default String getTitleName() {
    return getTabName();
  }

  default String getMenuTitle() {
    return getTabName();
  }

  /** The component the dockable shows (its GUI). */
  default Component getHostedComponent() {
    return getGUI();
  }
}
