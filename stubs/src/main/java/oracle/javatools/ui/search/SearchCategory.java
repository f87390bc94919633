/* Stand-in for the IDE platform's search category: what a search field searches in (shown by its
   name). */
package oracle.javatools.ui.search;

public class SearchCategory {
  private final String name;

  public SearchCategory() {
    this(null);
  }

  public SearchCategory(String name) {
    this.name = name;
  }

  public String getName() { return name; }

  public String toString() { return name; }
}
