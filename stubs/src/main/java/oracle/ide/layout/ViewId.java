/* Stand-in for the IDE platform's ViewId: "TYPE.NAME" naming one view. */
package oracle.ide.layout;

public class ViewId {
  private final String id;

  public ViewId(String id) {
    this.id = id;
  }

  public ViewId(ViewId other) {
    this(other.getId());
  }

  public ViewId(String type, String name) {
    this(type + "." + name);
  }

  public String getId() { return id; }

  public String getType() {
    int i = id.indexOf('.');
    return i < 0 ? id : id.substring(0, i);
  }

  public String getName() {
    int i = id.indexOf('.');
    return i < 0 ? id : id.substring(i + 1);
  }

  public boolean equals(Object o) {
    return o instanceof ViewId && ((ViewId) o).id.equals(id);
  }

  public int hashCode() { return id.hashCode(); }

  public String toString() { return id; }
}
