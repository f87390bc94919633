/* Stand-in for the IDE extension API's Extension: one loaded extension, by id. */
package javax.ide.extension;

public class Extension {
  private final String id;

  public Extension(String id) {
    this.id = id;
  }

  public String getID() {
    return id;
  }
}
