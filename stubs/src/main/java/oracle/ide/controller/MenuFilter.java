/* Stand-in for the IDE platform's MenuFilter: decides which items of a context menu are shown. */
package oracle.ide.controller;

import java.awt.Component;

public interface MenuFilter {
  boolean accept(Component component);
}
