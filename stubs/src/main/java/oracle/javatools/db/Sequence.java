/* Stand-in for the IDE platform's database model sequence. */
package oracle.javatools.db;

public class Sequence extends AbstractIncrementer {
  public static final String TYPE = "SEQUENCE";

  public Sequence() {
  }

  public Sequence(String name, Schema schema) {
    super(name, schema);
  }

  public String getType() { return TYPE; }
}
