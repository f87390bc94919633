/* Stand-in for the IDE platform's MenuFilter: decides which items a context menu keeps. */
package oracle.ide.controller;

import java.awt.Component;

public interface MenuFilter {
  boolean accept(Component menuItem);
}
