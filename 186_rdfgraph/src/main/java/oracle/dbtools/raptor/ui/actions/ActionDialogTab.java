package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.util.List;

import javax.swing.JComponent;

import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;

/**
 * One tab of an action dialog: the controls its subclass creates, laid out in one property panel,
 * and read back by name through getLookup.
 */
public abstract class ActionDialogTab {
  private PropertyPanelActionControl _control;
  private final String _name;
  private final String _title;

  protected ActionDialogTab(String name, String title) {
    _name = name;
    _title = title;
  }

  public String getName() {
    return _name;
  }

  public String getTitle() {
    return _title;
  }

  protected abstract List<ActionControl> createControls(Connection conn);

  /** The SQL of the query named key from the query file of the tab's package. */
  protected String getQuery(Connection conn, String key) {
    return Utils.getQuery(getClass(), conn, key);
  }

  protected void initialize(Connection conn) {
    List<ActionControl> controls = createControls(conn);
    if (controls != null) {
      _control = new PropertyPanelActionControl(controls);
    }
  }

  public JComponent getComponent() {
    return _control != null ? (JComponent) _control.getUI() : null;
  }

  public List<ActionControl> getControls() {
    return _control != null ? _control.getChildControls() : null;
  }

  public ActionControl getControl() {
    return _control;
  }

  public boolean isUIEnabled() {
    return _control != null && _control.isUIEnabled();
  }

  public void enableUI(boolean enabled) {
    if (_control != null) {
      _control.enableUI(enabled);
    }
  }

  public void setEditable(boolean editable) {
    if (_control != null) {
      _control.setEditable(editable);
    }
  }

  public void reset() {
    if (_control != null) {
      _control.reset();
    }
  }

  public ActionDialog.Lookup getLookup() {
    return new ActionDialog.LookupImpl(getControls());
  }
}
