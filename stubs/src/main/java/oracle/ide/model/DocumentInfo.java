/* Stand-in for the IDE platform's DocumentInfo: what a kind of document is called. */
package oracle.ide.model;

public class DocumentInfo {
  private final String name;

  public DocumentInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
