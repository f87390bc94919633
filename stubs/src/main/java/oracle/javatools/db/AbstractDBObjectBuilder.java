/* Stand-in for the IDE platform's database model builder: creates the objects of one type of a
   provider and fills in their details (fillInObject) and their extra properties (the methods
   marked @PropertyBuilder) from the database. */
package oracle.javatools.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.javatools.db.plsql.PlSqlSchemaObject;
import oracle.javatools.db.plsql.Procedure;

public abstract class AbstractDBObjectBuilder<T> {
  /** Marks a method that reads one property of an object (its one parameter) from the database. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  public @interface PropertyBuilder {
    String value();
  }

  private static final Logger LOGGER = Logger.getLogger(AbstractDBObjectBuilder.class.getName());
  private final DBObjectProvider provider;
  private final String type;

  protected AbstractDBObjectBuilder(DBObjectProvider provider, String type) {
    this.provider = provider;
    this.type = type;
  }

  public DBObjectProvider getProvider() {
    return provider;
  }

  public String getType() {
    return type;
  }

  /** Whether the builder builds the object's components too; the platform's default is no. */
  protected boolean canBuildComponents() {
    return false;
  }

  /** A new, empty object of the builder's type. */
  @SuppressWarnings("unchecked")
  public T createObject(String name, Schema schema, DBObjectID id) {
    AbstractSchemaObject o;
    if (Table.TYPE.equals(type)) {
      o = new Table(name, schema);
    } else if (Index.TYPE.equals(type)) {
      o = new Index(name, schema);
    } else if (Sequence.TYPE.equals(type)) {
      o = new Sequence(name, schema);
    } else if ("PROCEDURE".equals(type) || "FUNCTION".equals(type)) {
      o = new Procedure(name, schema, type);
    } else {
      o = new PlSqlSchemaObject(name, schema, type);
    }
    o.setID(id);
    return (T) o;
  }

  /** Reads the object's details from the database; the base reads none. */
  protected void fillInObject(T object) throws DBException {
  }

  /** Fills in a lazily listed object. */
  @SuppressWarnings("unchecked")
  void build(AbstractBuildableObject object) {
    try {
      fillInObject((T) object);
    } catch (DBException e) {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
  }

  /** Runs the property builder of the property, if the builder has one. */
  void buildProperty(AbstractBuildableObject object, String property) {
    for (Method m : getClass().getMethods()) {
      PropertyBuilder pb = m.getAnnotation(PropertyBuilder.class);
      if (pb != null && pb.value().equals(property) && m.getParameterCount() == 1
          && m.getParameterTypes()[0].isInstance(object)) {
        try {
          m.invoke(this, object);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
          LOGGER.log(Level.WARNING, String.valueOf(e.getCause()), e.getCause());
        }
        return;
      }
    }
  }
}
