/* Stand-in for the IDE platform's database model descriptor of an in-memory database. */
package oracle.javatools.db.timesten;

import oracle.javatools.db.DatabaseDescriptor;

public class TimesTenDatabaseDescriptor extends DatabaseDescriptor {
  public TimesTenDatabaseDescriptor(Class<?> databaseClass) {
    super(databaseClass);
  }
}
