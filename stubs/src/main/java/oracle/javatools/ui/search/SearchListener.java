/* Stand-in for the IDE platform's search field listener: told when a search is asked for, and when
   the field's category changes. */
package oracle.javatools.ui.search;

import java.util.EventListener;

public interface SearchListener extends EventListener {
  void searchPerformed(SearchEvent event);

  default void searchCategoryChanged(SearchEvent event) {
  }
}
