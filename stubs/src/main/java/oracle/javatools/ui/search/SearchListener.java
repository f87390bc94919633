/* Stand-in for the IDE platform's SearchListener: hears the searches of a search field. */
package oracle.javatools.ui.search;

import java.util.EventListener;

public interface SearchListener extends EventListener {
  void searchPerformed(SearchEvent event);

  void searchCategoryChanged(SearchEvent event);
}
