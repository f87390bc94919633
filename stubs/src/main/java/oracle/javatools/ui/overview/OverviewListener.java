/* Stand-in for the IDE platform's OverviewListener: hears the marks of an overview strip. */
package oracle.javatools.ui.overview;

public interface OverviewListener<M> {
  void markAdded(M mark);

  void markRemoved(M mark);

  void markClicked(M mark);
}
