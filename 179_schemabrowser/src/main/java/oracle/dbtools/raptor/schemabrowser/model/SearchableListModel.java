/*
 * Keeps every item it is given in its own list and passes to the base list model only those that
 * match the current search. A search event stores the category and text, then rebuilds the shown
 * list from the full list. Until the first search no category is set, so every item added is
 * shown.
 */
package oracle.dbtools.raptor.schemabrowser.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.ide.model.Displayable;
import oracle.javatools.ui.search.SearchCategory;
import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchListener;

/**
 * A Schema Browser list that shows the items matching its search field's text in the field's
 * category (all items while the text is empty).
 */
public class SearchableListModel<T extends Displayable> extends SBListModel<T> implements SearchListener {
  private final List<T> m_all = new ArrayList<T>();
  private SBSearchCategory m_category;
  private String m_text;

  @Override
  public void clear() {
    m_all.clear();
    super.clear();
  }

  @Override
  public void addElements(Collection<? extends T> items) {
    if (items != null) {
      m_all.addAll(items);
      super.addElements(matching(items));
    }
  }

  @Override
  public void searchPerformed(SearchEvent event) {
    SearchCategory c = event.getSearchCategory();
    // A category that is not an SBSearchCategory falls back to the first of getCategories, the
    // contains match.
    m_category = c instanceof SBSearchCategory ? (SBSearchCategory) c : SBSearchCategory.getCategories().get(0);
    m_text = event.getSearchText();
    // This calls super.clear rather than clear, because clear would also empty m_all, which is the
    // source for refiltering.
    super.clear();
    super.addElements(matching(m_all));
  }

  @Override
  public void searchCategoryChanged(SearchEvent event) {
    searchPerformed(event);
  }

  private List<T> matching(Collection<? extends T> items) {
    List<T> l = new ArrayList<T>();
    for (T item : items) {
      // With no category yet, every item passes; an empty or null text also matches every item in
      // SBSearchCategory.match.
      if (m_category == null || m_category.match(m_text, item)) {
        l.add(item);
      }
    }
    return l;
  }
}
