/* Stand-in for the IDE platform's database model object that its provider's builder fills in
   lazily: listed as a shell, its details are read from the database when first asked for. */
package oracle.javatools.db;

import oracle.javatools.db.event.DBObjectListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBuildableObject extends AbstractDBObject implements SystemObject {
  private AbstractDBObjectBuilder<?> builder;
  private boolean built = true;
  private final List<DBObjectListener> listeners = new ArrayList<>();

  protected AbstractBuildableObject() {
  }

  protected AbstractBuildableObject(String name) {
    super(name);
  }

  /** Marks the object as a shell the builder fills in when its details are first read. */
  public void setBuilder(AbstractDBObjectBuilder<?> builder) {
    this.builder = builder;
    this.built = builder == null;
  }

  public AbstractDBObjectBuilder<?> getBuilder() {
    return builder;
  }

  /** Fills in the object's details once, through its builder. */
  public void ensureBuilt() {
    if (!built) {
      built = true;
      builder.build(this);
    }
  }

  /** Builds the property through the builder's property builder, when it has not been read. */
  public void ensurePropertyBuilt(String name) {
    ensureBuilt();
    if (builder != null && !hasProperty(name)) {
      builder.buildProperty(this, name);
    }
  }

  public Object getProperty(String name) {
    ensurePropertyBuilt(name);
    return super.getProperty(name);
  }

  public void addObjectListener(DBObjectListener listener) {
    listeners.add(listener);
  }

  public void removeObjectListener(DBObjectListener listener) {
    listeners.remove(listener);
  }

  public List<DBObjectListener> getObjectListeners() {
    return listeners;
  }
}
