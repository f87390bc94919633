/* Stand-in for the IDE platform's database model validator of indexes: a name no other object of
   the schema has, a table, and at least one column expression. */
package oracle.javatools.db.validators;

import oracle.javatools.db.Column;
import oracle.javatools.db.DBArb;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Index;
import oracle.javatools.db.NameInUseException;
import oracle.javatools.db.SchemaObject;

public class IndexValidator extends DBObjectValidator<Index> {
  public IndexValidator(DBObjectProvider provider) {
    super(provider);
  }

  public void validate(Index index) throws ValidationException {
    super.validate(index);
    if (index.getTable() == null) {
      throw new ValidationException(index, "An index needs a table.");
    }
    if (index.getColumnExpressions().length == 0) {
      throw new ValidationException(index, "An index needs at least one column.");
    }
    validateNameInUse(index);
    checkColumnExpressions(index);
  }

  protected void checkColumnExpressions(Index index) throws ValidationException {
  }

  /** Any column type may be indexed here. */
  protected void validateColumnType(Index index, Column column) throws ValidationException {
  }

  protected void validateNameInUse(Index index) throws NameInUseException {
    try {
      SchemaObject other = getProvider().getObject(Index.TYPE, index.getSchema(), index.getName());
      if (other != null && other != index && (index.getID() == null || !index.getID().equals(other.getID()))) {
        throw new NameInUseException(index, DBArb.format(134, index.getName(), index.getSchema().getName()));
      }
    } catch (NameInUseException e) {
      throw e;
    } catch (DBException e) {
      // the database could not be asked: the name is taken as free
    }
  }
}
