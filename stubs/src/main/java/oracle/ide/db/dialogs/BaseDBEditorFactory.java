/* Stand-in for the IDE platform's BaseDBEditorFactory: the panel library of each object type, and
   the editor that creates an object of a type: the library prepares it, the factory runs it. */
package oracle.ide.db.dialogs;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.db.panels.PanelLibrary;
import oracle.ide.util.Namespace;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;

public abstract class BaseDBEditorFactory implements DBEditorFactory {
  private final Map<String, Class<?>> libraries = new HashMap<>();

  public void registerLibrary(String objectType, Class libraryClass) {
    libraries.put(objectType, libraryClass);
  }

  protected void initializeLibrary(PanelLibrary library) {
  }

  /** A new library of the type, initialized; null when no library is registered for it. */
  protected PanelLibrary getLibrary(String objectType) {
    Class<?> c = libraries.get(objectType);
    if (c == null) {
      return null;
    }
    try {
      PanelLibrary library = (PanelLibrary) c.getDeclaredConstructor().newInstance();
      initializeLibrary(library);
      return library;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public boolean canCreateDBObject(Schema schema, DBObjectProvider provider, String objectType) {
    return libraries.containsKey(objectType);
  }

  protected DBEditorFactory.EditorType determineEditorType(DBEditorConfig config) {
    return DBEditorFactory.EditorType.DIALOG;
  }

  /** The names the editor's pages find: the config under its class name. */
  protected Namespace createNamespace(DBEditorConfig config) {
    Namespace namespace = new Namespace();
    namespace.put(DBEditorConfig.class.getName(), config);
    return namespace;
  }

  protected Component getDialogHeader(DBEditorConfig config) {
    return null;
  }

  protected abstract Runnable prepareEditor(DBEditorConfig config, PanelLibrary library, boolean edit) throws DBException;

  /**
   * Opens the editor that creates an object of the type in the schema (selected: the object the
   * command was given, e.g. the table of a new index), and returns its config with the result.
   */
  public DBEditorConfig createDBObject(DBObjectProvider provider, Schema schema, String objectType, DBObject selected)
      throws DBException {
    PanelLibrary library = getLibrary(objectType);
    if (library == null) {
      throw new DBException("No editor for " + objectType);
    }
    DBEditorConfig config = library.newEditorConfig(provider, schema, selected);
    prepareEditor(config, library, false).run();
    return config;
  }
}
