/* Stand-in for the IDE platform's database model validator of schema objects of one provider. */
package oracle.javatools.db.validators;

import oracle.javatools.db.DBObjectProvider;

public class SchemaObjectValidator<T> extends DBObjectValidator {
  public SchemaObjectValidator(DBObjectProvider provider) {
    super(provider);
  }
}
