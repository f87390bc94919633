package oracle.dbtools.apex;

/**
 * A response header of the PL/SQL gateway: a name (matched ignoring case) and its value.
 */
public class Header {
  private final String name;
  private final String value;

  public Header(final String name, final String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * @return whether this header has the name, ignoring case
   */
  public boolean matches(final String headerName) {
    return name != null && name.equalsIgnoreCase(headerName);
  }

  @Override
  public String toString() {
    return name + ": " + value;
  }
}
