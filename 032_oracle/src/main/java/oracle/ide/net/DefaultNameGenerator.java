package oracle.ide.net;

/**
 * Names made from a prototype, a number and an extension: "Untitled1.sql", "Untitled2.sql", ...
 * A start below 1 begins with the prototype alone ("Untitled.sql").
 */
public class DefaultNameGenerator implements NameGenerator {
  private final String prototype;
  private final String extension;
  private int next;

  public DefaultNameGenerator(String prototype, String extension, int start) {
    this.prototype = prototype;
    this.extension = extension == null ? "" : extension;
    this.next = start;
  }

  public String nextName() {
    String name = next < 1 ? prototype + extension : prototype + next + extension;
    next = next < 1 ? 1 : next + 1;
    return name;
  }
}
