/* Stand-in for the IDE platform's Layout: a named window arrangement (the host keeps one). */
package oracle.ide.layout;

public class Layout {
  private final String name;

  public Layout(String name) {
    this.name = name;
  }

  public String getName() { return name; }
}
