/* Stand-in for the IDE platform's PanelLibrary: the pages (title, page class, help topic, the
   properties it edits) of the editor of one object type, the new object a create editor starts
   from, the main panel that shows the pages, and the commit of the edited object. */
package oracle.ide.db.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.db.DBTypeDisplayRegistry;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.panels.Navigable;
import oracle.ide.panels.Traversable;
import oracle.javatools.db.AbstractSchemaObject;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Database;
import oracle.javatools.db.Index;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.db.Sequence;
import oracle.javatools.db.Table;
import oracle.javatools.db.extension.DBObjectRegistry;

public abstract class PanelLibrary<T extends DBObject> {
  private final String type;
  private final Map<String, Navigable> panels = new LinkedHashMap<>();

  protected PanelLibrary(String type) {
    this(type, null);
  }

  protected PanelLibrary(String type, Map<String, String> context) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  /** A page of the editor; properties: those of the object it edits. */
  protected void addPanel(String title, Class<?> panelClass, String helpID, String... properties) {
    panels.put(title, new Navigable(title, panelClass));
  }

  /** The titles of the pages shown for the object (edit: an existing one); null: the default pages. */
  protected List<String> getTitles(T object, DBObjectProvider provider, boolean edit) {
    return new ArrayList<>(panels.keySet());
  }

  public Navigable[] getDefaultPanels(boolean create) {
    return panels.values().toArray(new Navigable[0]);
  }

  /** The model's classes of the platform's own types. */
  private static final Map<String, Class<?>> CLASSES = Map.of(Table.TYPE, Table.class, Index.TYPE, Index.class,
      Sequence.TYPE, Sequence.class);

  /** A new object of the type in the schema: of the class registered for the type, or the model's. */
  @SuppressWarnings("unchecked")
  protected T newDBObject(DBObjectProvider provider, Schema schema, DBObject selected) {
    Class<?> c = DBObjectRegistry.getInstance().getObjectClass(type);
    try {
      T object = (T) (c != null ? c : CLASSES.get(type)).getDeclaredConstructor().newInstance();
      if (object instanceof AbstractSchemaObject) {
        ((AbstractSchemaObject) object).setSchema(schema);
      }
      return object;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The config of an editor that creates an object of the type (selected: what it was started on). */
  public DBEditorConfig newEditorConfig(DBObjectProvider provider, Schema schema, DBObject selected) {
    return new DBEditorConfig(provider, schema, type, null, newDBObject(provider, schema, selected));
  }

  public boolean canEditObject(T object, DBObjectProvider provider) {
    return true;
  }

  public boolean checkPrivilege(T object, DBObjectProvider provider, boolean creating) {
    return true;
  }

  public void prepareObjectForEditor(DBEditorConfig config, List<Navigable> panels) throws DBException {
  }

  public Dimension getSize(boolean creating) {
    return null;
  }

  public String getCreateTitle() {
    return DBTypeDisplayRegistry.getDialogTitle(type, false, false);
  }

  public String getEditTitle() {
    return DBTypeDisplayRegistry.getDialogTitle(type, true, false);
  }

  /** The pages of the editor of the config's object, or null when it has none. */
  @SuppressWarnings("unchecked")
  public List<Navigable> getNavigables(DBEditorConfig config) {
    List<String> titles = getTitles((T) config.getUpdatedObject(), config.getProvider(), config.getOriginalObject() != null);
    if (titles == null) {
      Navigable[] defaults = getDefaultPanels(config.getOriginalObject() == null);
      return defaults == null ? null : new ArrayList<>(List.of(defaults));
    }
    List<Navigable> out = new ArrayList<>();
    for (String t : titles) {
      if (panels.containsKey(t)) {
        out.add(panels.get(t));
      }
    }
    return out;
  }

  /** The panel that shows the pages, in tabs. */
  public Traversable getMainDialogPanel(DBEditorConfig config, Navigable[] navigables) {
    return new TabbedEditorPanel(config, navigables);
  }

  public Component getInitialFocus(Traversable mainPanel) {
    return null;
  }

  /** Creates the edited object in its database, or replaces the original there. */
  public void commitToProvider(DBEditorConfig config) {
    try {
      if (config.getProvider() instanceof Database && config.getUpdatedObject() instanceof SchemaObject) {
        ((Database) config.getProvider()).createObject((SchemaObject) config.getUpdatedObject(), config.getOriginalObject() != null);
      }
      config.setResult(DBEditorConfig.Result.SUCCESS);
    } catch (DBException e) {
      config.setException(e);
      config.setResult(DBEditorConfig.Result.ERROR);
    }
  }
}
