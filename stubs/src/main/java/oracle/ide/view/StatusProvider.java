/* Stand-in for the IDE platform's StatusProvider: a view that puts cells of its own on the status
   bar while it is active. */
package oracle.ide.view;

import javax.swing.JComponent;

public interface StatusProvider {
  JComponent[] getCustomCells();

  boolean isExpandable(JComponent cell);
}
