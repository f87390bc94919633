/* Stand-in for the IDE platform's database model error of a name another object already has. */
package oracle.javatools.db;

import oracle.javatools.db.validators.ValidationException;

public class NameInUseException extends ValidationException {
  public NameInUseException(DBObject object, String message) {
    super(object, message);
  }
}
