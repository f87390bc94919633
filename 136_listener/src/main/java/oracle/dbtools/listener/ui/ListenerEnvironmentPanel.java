/*
 * Shows one model's environment settings in three text fields and a check box, and writes the
 * edits back. assignSettings with a parent model first calls initSettings, then fills the fields
 * from _model. getSettings copies the fields back into the same settings object and returns
 * _model. highlightGlobalValues passes each parent value to the base class's handler updates.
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
import oracle.dbtools.listener.model.ListenerEnvironmentSettings;
import oracle.dbtools.listener.model.ListenerModel;

/**
 * The Environment page: the default web page, the document table, the extension classes and
 * whether procedures are recorded.
 */
public class ListenerEnvironmentPanel extends ListenerSettings {
  private final JTextField _defaultWebPage = new JTextField(20);
  private final JTextField _docTable = new JTextField(20);
  private final JTextField _extensionClasses = new JTextField(20);
  private final JCheckBox _recordProcedure = new JCheckBox(ListenerArb.getString(ListenerArb.RECORDER_PROCEDURE));

  public ListenerEnvironmentPanel() {
    setLayout(new GridBagLayout());
    JPanel panel = new JPanel(new GridBagLayout());
    // labels and fields are paired by index, one grid row each.
    String[] labels = { ListenerArb.DEFAULT_WEB_PAGE, ListenerArb.DOC_TABLE, ListenerArb.EXTENSION_CLASSES };
    JTextField[] fields = { _defaultWebPage, _docTable, _extensionClasses };
    int row = 0;
    // row is declared outside the loop, so it is 3 afterwards, the row for the check box.
    for (; row < fields.length; row++) {
      panel.add(new JLabel(ListenerArb.getString(labels[row])), new GridBagConstraints(0, row, 1, 1, 0, 0,
          GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 0, 4, 8), 0, 0));
      // Only the field column has weightx, so it takes the extra width.
      panel.add(fields[row], new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.LINE_START,
          GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 0), 0, 0));
    }
    // The check box spans both columns; the glue below takes all spare height and width, keeping
    // the rows at the top.
    panel.add(_recordProcedure, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
    panel.add(Box.createGlue(), new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    addSettingsPanel(panel);
  }

  @Override
  public void assignSettings(ListenerModel model, ListenerModel parentModel) {
    initSettings(model, parentModel, "Environment");
    // Fills from _model rather than the argument, so the panel shows _model as initSettings leaves
    // it.
    assignSettings(_model);
  }

  @Override
  public void assignSettings(ListenerModel model) {
    // Nothing changes when the model or its environment settings are missing.
    if (model != null && model.getEnvironmentSettings() != null) {
      ListenerEnvironmentSettings es = model.getEnvironmentSettings();
      _defaultWebPage.setText(es.getDefaultWebPage());
      _docTable.setText(es.getDocTable());
      _extensionClasses.setText(es.getExtensionClasses());
      _recordProcedure.setSelected(es.isRecordProcedure());
      // Highlighting runs only when a parent model is held.
      if (_parentModel != null) {
        highlightGlobalValues(_parentModel);
      }
    }
  }

  @Override
  public ListenerModel getSettings() {
    // Edits the settings object in place; with no model or settings, _model is returned untouched,
    // possibly null.
    if (_model != null && _model.getEnvironmentSettings() != null) {
      ListenerEnvironmentSettings es = _model.getEnvironmentSettings();
      es.setDefaultWebPage(_defaultWebPage.getText());
      es.setDocTable(_docTable.getText());
      es.setExtensionClasses(_extensionClasses.getText());
      es.setRecordProcedure(_recordProcedure.isSelected());
    }
    return _model;
  }

  @Override
  public void highlightGlobalValues(ListenerModel parentModel) {
    // The parent must have environment settings; a null here throws a NullPointerException.
    ListenerEnvironmentSettings es = parentModel.getEnvironmentSettings();
    updateTextHandler(_defaultWebPage, es.getDefaultWebPage());
    updateTextHandler(_docTable, es.getDocTable());
    updateTextHandler(_extensionClasses, es.getExtensionClasses());
    updateCheckBoxHandler(_recordProcedure, es.isRecordProcedure());
  }
}
