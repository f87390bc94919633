/* Stand-in for the IDE platform's database model descriptor: what one kind of database offers
   (its DDL generator, the validators of its object types, its preferred data types). */
package oracle.javatools.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.javatools.db.ddl.DDLGenerator;
import oracle.javatools.db.plsql.DefaultSourceOptions;
import oracle.javatools.db.validators.DBObjectValidator;
import oracle.javatools.db.validators.IndexValidator;

public class DatabaseDescriptor {
  private final Class<?> databaseClass;

  public DatabaseDescriptor(Class<?> databaseClass) {
    this.databaseClass = databaseClass;
  }

  /** The DDL generator of this kind of database; the plain model has none. */
  public DDLGenerator getDDLGenerator(DBObjectProvider provider) {
    return null;
  }

  /** The validator of each object type, in a map the caller may change. */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Map getValidators(DBObjectProvider provider) {
    Map validators = new HashMap();
    for (String type : new String[] { Table.TYPE, Sequence.TYPE, "PACKAGE", "PACKAGE BODY", "PROCEDURE", "FUNCTION" }) {
      validators.put(type, new DBObjectValidator(provider));
    }
    validators.put(Index.TYPE, new IndexValidator(provider));
    return validators;
  }

  protected void initialiseDefaultSourceOptions(DefaultSourceOptions options) {
  }

  /** The data types a new column is offered first. */
  public Collection<String> listPreferredDataTypeNames() {
    return new ArrayList<>();
  }
}
