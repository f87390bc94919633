/* Stand-in for the IDE platform's Reorderable: a list whose selected items can be moved up or
   down, or to the top or bottom. */
package oracle.javatools.ui;

import javax.swing.event.ListSelectionListener;

public interface Reorderable {
  boolean isSelectionTopMobile();

  boolean isSelectionBottomMobile();

  void moveSelectionTop();

  void moveSelectionBottom();

  boolean isSelectionUpwardlyMobile();

  boolean isSelectionDownwardlyMobile();

  void moveSelectionUp();

  void moveSelectionDown();

  void addSelectionListener(ListSelectionListener listener);

  void removeSelectionListener(ListSelectionListener listener);
}
