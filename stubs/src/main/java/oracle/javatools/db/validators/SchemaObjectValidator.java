/* Stand-in for the IDE platform's database model validator of schema objects of one provider. */
package oracle.javatools.db.validators;

import oracle.javatools.db.DBObjectProvider;

public class SchemaObjectValidator<T> {
  private final DBObjectProvider provider;

  public SchemaObjectValidator(DBObjectProvider provider) {
    this.provider = provider;
  }

  public DBObjectProvider getProvider() {
    return provider;
  }
}
