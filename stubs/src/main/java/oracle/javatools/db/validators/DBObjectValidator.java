/* Stand-in for the IDE platform's database model validator of the objects of one type: an object
   is valid when it has a name; subclasses check more. */
package oracle.javatools.db.validators;

import java.util.ArrayList;
import java.util.Collection;

import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;

public class DBObjectValidator<T extends DBObject> {
  private final DBObjectProvider provider;

  public DBObjectValidator(DBObjectProvider provider) {
    this.provider = provider;
  }

  public DBObjectProvider getProvider() {
    return provider;
  }

  public void validate(T object) throws ValidationException {
    if (object.getName() == null || object.getName().trim().isEmpty()) {
      throw new ValidationException(object, "A name is required.");
    }
  }

  /** The properties an edit never makes invalid, in a collection the caller may add to. */
  protected Collection<String> listAlwaysValidProperties() {
    Collection<String> props = new ArrayList<>();
    props.add("comment");
    return props;
  }
}
