/* Stand-in for the IDE platform's DDL token context: the object a template is written for, and
   the text written so far. */
package oracle.javatools.db.ddl;

import oracle.javatools.db.DBObject;

public class TokenContext {
  private final BundleDDLGenerator<?> generator;
  private final DBObject object;
  private final StringBuilder text = new StringBuilder();

  public TokenContext(BundleDDLGenerator<?> generator, DBObject object) {
    this.generator = generator;
    this.object = object;
  }

  public DBObject getObject() {
    return object;
  }

  public void append(String s) {
    if (s != null) {
      text.append(s);
    }
  }

  /** The value of a property path of the object (e.g. primaryKey.columns). */
  public Object getPropertyValue(String path) {
    return generator.getValue(object, path);
  }

  String getText() {
    return text.toString();
  }
}
