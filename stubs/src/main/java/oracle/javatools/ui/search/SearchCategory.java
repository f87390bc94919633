/* Stand-in for the IDE platform's SearchCategory: what a search field searches in (its name shows
   in the field's category list). */
package oracle.javatools.ui.search;

public class SearchCategory {
  private final String name;

  public SearchCategory(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
