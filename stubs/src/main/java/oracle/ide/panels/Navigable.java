/* Stand-in for the IDE platform's Navigable: a page in a settings dialog. */
package oracle.ide.panels;

public class Navigable {
  private final String label;
  private final Class<?> pageClass;

  public Navigable(String label, Class<?> pageClass) {
    this.label = label;
    this.pageClass = pageClass;
  }

  public String getLabel() { return label; }
  public Class<?> getPageClass() { return pageClass; }
}
