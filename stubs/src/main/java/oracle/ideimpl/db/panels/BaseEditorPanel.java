/* Stand-in for the IDE platform's BaseEditorPanel: a page of a database object's editor. It is
   given the editor's config, lays out its components once, brings itself up to date on each
   entry and checks the object on exit; its property components are made by property name. */
package oracle.ideimpl.db.panels;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.db.components.ComponentWrapper;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ideimpl.db.DBUILayoutHelper;
import oracle.javatools.db.AbstractDBObject;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;

public abstract class BaseEditorPanel<T extends DBObject> extends DefaultTraversablePanel {
  private DBEditorConfig config;
  private DBUILayoutHelper helper;
  private final Map<String, ComponentWrapper> wrappers = new HashMap<>();

  protected BaseEditorPanel() {
  }

  protected BaseEditorPanel(String name) {
    setName(name);
  }

  /** Called by the editor's main panel before the page is shown. */
  public void init(DBEditorConfig config) {
    this.config = config;
    initialiseComponents();
  }

  protected void initialiseComponents() {
  }

  protected void initialisePanel() {
  }

  protected void validateObject() throws TraversalException {
  }

  public void onEntry(TraversableContext context) {
    initialisePanel();
  }

  public void onExit(TraversableContext context) throws TraversalException {
    validateObject();
  }

  @SuppressWarnings("unchecked")
  protected T getUpdatedObject() {
    return (T) config.getUpdatedObject();
  }

  @SuppressWarnings("unchecked")
  protected T getOriginalObject() {
    return (T) config.getOriginalObject();
  }

  protected Object getComponentFactoryUpdatedObject() {
    return getUpdatedObject();
  }

  protected boolean isEditing() {
    return config.getOriginalObject() != null;
  }

  protected boolean isEditable() {
    return config.isEditable();
  }

  protected boolean isInFlatEditor() {
    return false;
  }

  protected DBObjectProvider getProvider() {
    return config.getProvider();
  }

  protected DBUILayoutHelper getDBUILayoutHelper() {
    if (helper == null) {
      helper = new DBUILayoutHelper(this);
    }
    return helper;
  }

  /** The component that edits the property of the edited object. */
  protected ComponentWrapper getOrCreateWrapper(String property) {
    return wrappers.computeIfAbsent(property, p -> new ComponentWrapper((AbstractDBObject) getUpdatedObject(), p));
  }
}
