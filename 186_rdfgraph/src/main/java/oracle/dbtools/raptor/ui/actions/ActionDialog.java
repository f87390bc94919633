package oracle.dbtools.raptor.ui.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.javatools.db.DBException;

/**
 * An action on a database object: a dialog of named controls (a properties tab and any further
 * tabs) whose entries the subclass turns into a script, which is shown to the user and run on the
 * object's connection when the user confirms.
 */
public abstract class ActionDialog extends oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction {

  /** Reads the entries of a tab by control name. */
  public interface Lookup extends ActionValuesLookup {
  }

  static class LookupImpl extends ActionValuesLookupImpl implements Lookup {
    LookupImpl(List<ActionControl> controls) {
      super(controls);
    }
  }

  /** The entries of the dialog: the properties tab by get, each further tab by getTabLookup. */
  public class Values extends ActionValues<Lookup> implements Lookup {
    public Values(List<ActionControl> controls) {
      _lookup = new LookupImpl(controls);
    }

    Values() {
      _lookup = _propertiesTab.getLookup();
      if (_additionalTabs != null) {
        for (ActionDialogTab tab : _additionalTabs) {
          _tabLookupMap.put(tab.getName(), tab.getLookup());
        }
      }
    }
  }

  private class PropertiesTab extends ActionDialogTab {
    PropertiesTab() {
      super(null, defaultEditPaneTabTitle());
    }

    @Override
    protected List<ActionControl> createControls(Connection conn) {
      return ActionDialog.this.createControls(conn);
    }
  }

  private DBObject _dbObject;
  private ScriptProcessor _scriptProcessor;
  private String _args;
  private boolean _scriptEditingEnabled = true;
  private ActionDialogTab _propertiesTab;
  private List<ActionDialogTab> _additionalTabs;
  private final Map<String, ActionDialogTab> _additionalTabMap = new HashMap<String, ActionDialogTab>();

  protected abstract List<ActionControl> createControls(Connection conn);

  protected abstract String getScript(Values values);

  protected abstract String getTitle();

  /** The title of the properties tab. */
  protected String defaultEditPaneTabTitle() {
    return UiResources.getString("PROPERTIES_TAB");
  }

  /** The title the properties tab is shown under: its own; a dialog may name it otherwise. */
  protected String getEditPaneTitle() {
    return _propertiesTab.getTitle();
  }

  /** The connection of the object, by its name in the IDE's connections; a dialog on another store gives its own. */
  protected Connection getConnection(String connectionName) throws DBException {
    return Connections.getInstance().getConnection(connectionName);
  }

  /** The processor of the dialog's script: its editor tab's name and its messages. */
  protected ScriptProcessor getScriptProcessor() {
    if (_scriptProcessor == null) {
      _scriptProcessor = new SQLScriptProcessor();
    }
    return _scriptProcessor;
  }

  /** The help topic of the dialog; null where it has none. */
  protected String getHelpId() {
    return null;
  }

  /** Whether the dialog stays closed when its script fails; by default it opens again. */
  protected boolean isCloseOnError() {
    return false;
  }

  /** Further tabs beside the properties tab; null for a single pane dialog. */
  protected List<ActionDialogTab> createAdditionalTabs() {
    return null;
  }

  public void setDBObject(DBObject dbObject) {
    _dbObject = dbObject;
  }

  public DBObject getDBObject() {
    return _dbObject;
  }

  public void setArgs(String args) {
    _args = args;
  }

  public String getArgs() {
    return _args;
  }

  public void setScriptEditingEnabled(boolean enabled) {
    _scriptEditingEnabled = enabled;
  }

  public boolean isScriptEditingEnabled() {
    return _scriptEditingEnabled;
  }

  public String getDBObjectSchemaName() {
    return DBURLFormatHelper.getSchema(getDBObject().getURL());
  }

  public String getDBObjectName() {
    return DBURLFormatHelper.getName(getDBObject().getURL());
  }

  /** The name of the object the action was invoked on. */
  protected String getObjectName() {
    return getDBObjectName();
  }

  /** The SQL of the query named key from the query file of the dialog's package. */
  protected String getQuery(Connection conn, String key) {
    return Utils.getQuery(getClass(), conn, key);
  }

  public ActionDialogTab getPropertiesTab() {
    return _propertiesTab;
  }

  public ActionDialogTab getAdditionalTab(String tabName) {
    return _additionalTabMap.get(tabName);
  }

  /** The first tab, whose controls are the dialog's own; a dialog may give its own tab. */
  protected ActionDialogTab createEditPaneTab() {
    return new PropertiesTab();
  }

  /** Creates the controls of every tab on the given connection and lays them out. */
  public JComponent createPanel(Connection conn) {
    _propertiesTab = createEditPaneTab();
    _propertiesTab.initialize(conn);
    _additionalTabs = createAdditionalTabs();
    _additionalTabMap.clear();
    if (_additionalTabs == null || _additionalTabs.isEmpty()) {
      return _propertiesTab.getComponent();
    }
    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(getEditPaneTitle(), _propertiesTab.getComponent());
    for (ActionDialogTab tab : _additionalTabs) {
      tab.initialize(conn);
      _additionalTabMap.put(tab.getName(), tab);
      tabs.addTab(tab.getTitle(), tab.getComponent());
    }
    return tabs;
  }

  protected Values getValues() {
    return new Values();
  }

  /** The script for the current entries of the controls; createPanel must have run. */
  public String getScript() {
    return getScript(getValues());
  }

  /** Opens the dialog on the object and runs its script when the user confirms. */
  public void invoke(DBObject dbObject) {
    setDBObject(dbObject);
    launch();
  }

  /** Refuses the entries before their script is made (its message told, the dialog shown again); nothing by default. */
  protected void checkAllowApplyScript() throws IllegalStateException {
  }

  /** Sets the dialog up before it shows (its buttons, its help topic); nothing by default. */
  protected void initializeValues(oracle.bali.ewt.dialog.JEWTDialog dialog) {
  }

  public void launch() {
    Connection conn;
    JPanel content = new JPanel(new BorderLayout());
    try {
      conn = getConnection(getDBObject().getConnectionName());
      content.add(createPanel(conn), BorderLayout.CENTER);
      // a dialog of text fields alone (a rule's antecedents, an index code) packs them to a few letters' width
      content.setPreferredSize(new Dimension(Math.max(content.getPreferredSize().width, 450), content.getPreferredSize().height));
    } catch (Exception e) {
      JOptionPane.showMessageDialog(null, e.getMessage(), UiResources.getString("ERROR_TITLE"),
            JOptionPane.ERROR_MESSAGE);
      return;
    }
    oracle.bali.ewt.dialog.JEWTDialog dialog = oracle.bali.ewt.dialog.JEWTDialog.createDialog(
        oracle.ide.Ide.getMainWindow(), getTitle(), oracle.bali.ewt.dialog.JEWTDialog.BUTTON_OK
        | oracle.bali.ewt.dialog.JEWTDialog.BUTTON_CANCEL);
    dialog.setContent(content);
    initializeValues(dialog);
    while (dialog.runDialog()) {
      try { // a script that can't be made of the entries (a list left empty) is reported as a failed run
        checkAllowApplyScript();
        JTextArea text = new JTextArea(getScript());
        text.setEditable(_scriptEditingEnabled);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(500, 250));
        if (JOptionPane.showConfirmDialog(null, scroll, getTitle(), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
          return;
        }
        runScript(conn, text.getText());
        // the views read the object's folder again, as after a long action dialog's task
        oracle.dbtools.raptor.controls.sqldialog.ObjectAction action = getObjectAction();
        if (action == null) {
          action = new oracle.dbtools.raptor.controls.sqldialog.ObjectAction();
          action.setReloadParent(true);
        }
        oracle.dbtools.raptor.controls.sqldialog.ObjectActionController.getPostProcessCallback(action, getDBObject()).run();
        return;
      } catch (Exception e) {
        JOptionPane.showMessageDialog(null, e.getMessage(), UiResources.getString("ERROR_TITLE"),
            JOptionPane.ERROR_MESSAGE);
        if (isCloseOnError()) {
          return;
        }
      }
    }
  }

  /** Runs the script on the connection through the dialog's script processor. */
  protected void runScript(Connection conn, String script) throws Exception {
    getScriptProcessor().processScript(new ScriptProcessorContext() {
      public java.awt.Component getParent() { return null; }
      public Connection getConnection() { return conn; }
      public String getConnectionName() { return getDBObject().getConnectionName(); }
      public java.util.Properties getConnectionProperties() { return null; }
      public String getActionTitle() { return getTitle(); }
      public String getScript() { return script; }
      public String getParameter(String param) { return null; }
    });
  }
}
