/*
 * One class serves both the Allowed Procedures and the Blocked Procedures security pages. The type
 * string decides the description and which security list is edited. assignSettings fills the text
 * area from the model and highlights it against the parent's list when there is a parent.
 * getSettings stores the lines in the same model's security settings and returns that model.
 */
package oracle.dbtools.listener.ui;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerSecuritySettings;

/**
 * The Allowed Procedures and Blocked Procedures pages of the security settings.
 */
public class ListenerSecurityProceduresPanel extends ListenerProcedureListPanel {
  private final boolean _allowed;

  public ListenerSecurityProceduresPanel(String type) {
    super(type, "AllowedProcedures".equals(type) ? ListenerArb.ALLOWED_PROCEDURE_DESCRIP : ListenerArb.BLOCKED_PROCEDURE_DESCRIP);
    // Every type except "AllowedProcedures" edits the blocked list.
    _allowed = "AllowedProcedures".equals(type);
  }

  @Override
  public void assignSettings(ListenerModel model, ListenerModel parentModel) {
    // initSettings comes first because the one-argument assignSettings reads the _model field.
    initSettings(model, parentModel, getType());
    assignSettings(_model);
  }

  @Override
  public void assignSettings(ListenerModel model) {
    // A null model, or one without security settings, changes nothing on the page.
    if (model != null && model.getSecuritySettings() != null) {
      ListenerSecuritySettings ss = model.getSecuritySettings();
      setProcedures(_allowed ? ss.getAllowedProcedures() : ss.getBlockedProcedures());
      if (_parentModel != null) {
        highlightGlobalValues(_parentModel);
      }
    }
  }

  @Override
  public ListenerModel getSettings() {
    // Where there are no security settings, the text typed into the area is dropped and the model
    // comes back as it was.
    if (_model != null && _model.getSecuritySettings() != null) {
      if (_allowed) {
        _model.getSecuritySettings().setAllowedProcedures(getProcedures());
      } else {
        _model.getSecuritySettings().setBlockedProcedures(getProcedures());
      }
    }
    return _model;
  }

  @Override
  public void highlightGlobalValues(ListenerModel parentModel) {
    // The parent's security settings must not be null, or a NullPointerException is thrown.
    ListenerSecuritySettings ss = parentModel.getSecuritySettings();
    highlight(_allowed ? ss.getAllowedProcedures() : ss.getBlockedProcedures());
  }
}
