/* Stand-in for the IDE platform's esax Key: names a value kept in a parse context. */
package oracle.javatools.xml.esax;

public final class Key {
  private final String name;

  public Key(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
