/*
 * Shows the Excel import options from one model's report settings, in three check boxes and a
 * collection name field, and writes the edits back. assignSettings with a parent model calls
 * initSettings, then fills the controls from _model. getSettings copies them into the same report
 * settings object and returns _model. highlightGlobalValues compares each control with the
 * parent's value through the base class.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerReportSettings;

/**
 * The Excel page: whether an uploaded workbook becomes collections, and how they are named.
 */
public class ListenerExcelPanel extends ListenerSettings {
  private final JCheckBox _createCollection = new JCheckBox(ListenerArb.getString(ListenerArb.EXCEL_COLLECTION));
  private final JCheckBox _oneCollection = new JCheckBox(ListenerArb.getString(ListenerArb.EXCEL_1_COLLECTION));
  private final JCheckBox _useSheetName = new JCheckBox(ListenerArb.getString(ListenerArb.EXCEL_USE_SHEET_NAME));
  private final JTextField _collectionName = new JTextField(20);

  public ListenerExcelPanel() {
    setLayout(new GridBagLayout());
    JPanel panel = new JPanel(new GridBagLayout());
    int row = 0;
    // The check boxes take rows 0 to 2, each across both columns, leaving row at 3 for the name
    // label and field.
    for (JCheckBox box : new JCheckBox[] { _createCollection, _oneCollection, _useSheetName }) {
      panel.add(box, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.LINE_START,
          GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
    }
    panel.add(new JLabel(ListenerArb.getString(ListenerArb.EXCEL_COLLECTION_NAME)), new GridBagConstraints(0, row, 1, 1,
        0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 0, 4, 8), 0, 0));
    // row++ moves to 4 for the glue, which takes the spare space so the controls stay at the top.
    panel.add(_collectionName, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 0), 0, 0));
    panel.add(Box.createGlue(), new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    addSettingsPanel(panel);
  }

  @Override
  public void assignSettings(ListenerModel model, ListenerModel parentModel) {
    initSettings(model, parentModel, "Excel");
    // Reads _model rather than the argument, showing _model as initSettings leaves it.
    assignSettings(_model);
  }

  @Override
  public void assignSettings(ListenerModel model) {
    // Without a model or report settings the controls are left unchanged.
    if (model != null && model.getReportSettings() != null) {
      ListenerReportSettings rs = model.getReportSettings();
      _createCollection.setSelected(rs.isCreateCollectionFromExcelFile());
      _oneCollection.setSelected(rs.isPutWorkSheetsInOneCollection());
      _useSheetName.setSelected(rs.isUseWorkSheetNameAsCollectionName());
      _collectionName.setText(rs.getCollectionName());
      // Highlighting runs only when a parent model is held.
      if (_parentModel != null) {
        highlightGlobalValues(_parentModel);
      }
    }
  }

  @Override
  public ListenerModel getSettings() {
    // Writes into the existing settings object; with none, _model is returned as it is, possibly
    // null.
    if (_model != null && _model.getReportSettings() != null) {
      ListenerReportSettings rs = _model.getReportSettings();
      rs.setCreateCollectionFromExcelFile(_createCollection.isSelected());
      rs.setPutWorkSheetsInOneCollection(_oneCollection.isSelected());
      rs.setUseWorkSheetNameAsCollectionName(_useSheetName.isSelected());
      rs.setCollectionName(_collectionName.getText());
    }
    return _model;
  }

  @Override
  public void highlightGlobalValues(ListenerModel parentModel) {
    // The parent must have report settings, or this throws a NullPointerException.
    ListenerReportSettings rs = parentModel.getReportSettings();
    updateCheckBoxHandler(_createCollection, rs.isCreateCollectionFromExcelFile());
    updateCheckBoxHandler(_oneCollection, rs.isPutWorkSheetsInOneCollection());
    updateCheckBoxHandler(_useSheetName, rs.isUseWorkSheetNameAsCollectionName());
    updateTextHandler(_collectionName, rs.getCollectionName());
  }
}
