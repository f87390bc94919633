/*
 * One class serves both the pre-processing and the post-processing page. The type given at
 * construction picks the description and which of the model's two procedure lists is read and
 * written. assignSettings loads that list and highlights it against the parent model's list.
 * getSettings writes the edited lines back into the same model object and returns it.
 */
package oracle.dbtools.listener.ui;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerProcedureSettings;

/**
 * The Pre-Processing and Post-Processing pages: the procedures run before and after a request.
 */
public class ListenerProcedureProcessingPanel extends ListenerProcedureListPanel {
  private final boolean _pre;

  public ListenerProcedureProcessingPanel(String type) {
    super(type, "PreProcessing".equals(type) ? ListenerArb.PREPROCESS_PROC : ListenerArb.POSTPROCESS_PROC);
    // Any type other than "PreProcessing" is treated as post-processing.
    _pre = "PreProcessing".equals(type);
  }

  @Override
  public void assignSettings(ListenerModel model, ListenerModel parentModel) {
    // assignSettings(_model) reads _model, so initSettings has to run first.
    initSettings(model, parentModel, getType());
    assignSettings(_model);
  }

  @Override
  public void assignSettings(ListenerModel model) {
    // A model with no procedure settings leaves the text area as it was, and nothing is
    // highlighted.
    if (model != null && model.getProcedureSettings() != null) {
      ListenerProcedureSettings ps = model.getProcedureSettings();
      setProcedures(_pre ? ps.getPreProcessProcedures() : ps.getPostProcessProcedures());
      if (_parentModel != null) {
        highlightGlobalValues(_parentModel);
      }
    }
  }

  @Override
  public ListenerModel getSettings() {
    // Without procedure settings the model is returned unchanged and the edits are not stored.
    if (_model != null && _model.getProcedureSettings() != null) {
      if (_pre) {
        _model.getProcedureSettings().setPreProcessProcedures(getProcedures());
      } else {
        _model.getProcedureSettings().setPostProcessProcedures(getProcedures());
      }
    }
    return _model;
  }

  @Override
  public void highlightGlobalValues(ListenerModel parentModel) {
    // The parent model must have procedure settings, or this call throws a NullPointerException.
    ListenerProcedureSettings ps = parentModel.getProcedureSettings();
    highlight(_pre ? ps.getPreProcessProcedures() : ps.getPostProcessProcedures());
  }
}
