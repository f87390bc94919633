/* Stand-in for the IDE platform's database model error of an object that is not valid. */
package oracle.javatools.db.validators;

import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;

public class ValidationException extends DBException {
  public ValidationException(DBObject object, String message) {
    super(object, message);
  }
}
