/*
 * Shows one model's connection pool numbers in six spin boxes and writes them back. assignSettings
 * with a parent model calls initSettings, then loads the boxes from _model and highlights them
 * against the parent when one is held. getSettings copies each box's int into the same connection
 * settings object and returns _model. highlightGlobalValues hands every parent value to the base
 * class's spin box handler.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerConnectionSettings;
import oracle.dbtools.listener.model.ListenerModel;

/**
 * The JDBC page: the sizes and timeouts of the connection pool.
 */
public class ListenerJDBCPanel extends ListenerSettings {
  /**
   * Ranges: pool sizes and connection counts 0 to 10000, statements 0 to 100000, the two timeouts
   * 0 to Integer.MAX_VALUE.
   */
  private final NumericSpinBox _initialPoolSize = new NumericSpinBox(0, 10000);
  private final NumericSpinBox _minConnections = new NumericSpinBox(0, 10000);
  private final NumericSpinBox _maxConnections = new NumericSpinBox(0, 10000);
  private final NumericSpinBox _maxStatements = new NumericSpinBox(0, 100000);
  private final NumericSpinBox _inactivityTimeout = new NumericSpinBox(0, Integer.MAX_VALUE);
  private final NumericSpinBox _abandonedTimeout = new NumericSpinBox(0, Integer.MAX_VALUE);

  public ListenerJDBCPanel() {
    setLayout(new GridBagLayout());
    JPanel panel = new JPanel(new GridBagLayout());
    // labels[i] names boxes[i], so both arrays must keep the same order and length.
    String[] labels = { ListenerArb.JDBC_INIT_POOL_SIZE, ListenerArb.JDBC_MIN_CONN, ListenerArb.JDBC_MAX_CONN,
        ListenerArb.JDBC_MAX_STATEMENTS, ListenerArb.JDBC_INACTIVITY_TIMEOUT, ListenerArb.JDBC_ABANDONED_CONN_TIMEOUT };
    NumericSpinBox[] boxes = { _initialPoolSize, _minConnections, _maxConnections, _maxStatements, _inactivityTimeout,
        _abandonedTimeout };
    for (int row = 0; row < boxes.length; row++) {
      panel.add(new JLabel(ListenerArb.getString(labels[row])), new GridBagConstraints(0, row, 1, 1, 0, 0,
          GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 0, 4, 8), 0, 0));
      // ipadx 40 widens each box by 40 pixels past its preferred width; horizontal fill stretches
      // it to the column width.
      panel.add(boxes[row], new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.LINE_START,
          GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 0), 40, 0));
    }
    // The glue sits in row 6, just under the last box, and takes the spare space so the rows stay
    // at the top.
    panel.add(Box.createGlue(), new GridBagConstraints(0, boxes.length, 2, 1, 1, 1, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    addSettingsPanel(panel);
  }

  @Override
  public void assignSettings(ListenerModel model, ListenerModel parentModel) {
    initSettings(model, parentModel, "JDBC");
    // Reads _model rather than the argument, showing _model as initSettings leaves it.
    assignSettings(_model);
  }

  @Override
  public void assignSettings(ListenerModel model) {
    // Without a model or connection settings the boxes keep their values.
    if (model != null && model.getConnectionSettings() != null) {
      ListenerConnectionSettings cs = model.getConnectionSettings();
      _initialPoolSize.setIntValue(cs.getInitialPoolSize());
      _minConnections.setIntValue(cs.getMinimumConnections());
      _maxConnections.setIntValue(cs.getMaximumConnections());
      _maxStatements.setIntValue(cs.getMaximumStatements());
      _inactivityTimeout.setIntValue(cs.getInactivityTimeout());
      _abandonedTimeout.setIntValue(cs.getAbandonedConnectionTimeout());
      if (_parentModel != null) {
        highlightGlobalValues(_parentModel);
      }
    }
  }

  @Override
  public ListenerModel getSettings() {
    if (_model != null && _model.getConnectionSettings() != null) {
      ListenerConnectionSettings cs = _model.getConnectionSettings();
      // Each box's getIntValue is stored in turn; with no model or settings, _model is returned
      // untouched, possibly null.
      cs.setInitialPoolSize(_initialPoolSize.getIntValue());
      cs.setMinimumConnections(_minConnections.getIntValue());
      cs.setMaximumConnections(_maxConnections.getIntValue());
      cs.setMaximumStatements(_maxStatements.getIntValue());
      cs.setInactivityTimeout(_inactivityTimeout.getIntValue());
      cs.setAbandonedConnectionTimeout(_abandonedTimeout.getIntValue());
    }
    return _model;
  }

  @Override
  public void highlightGlobalValues(ListenerModel parentModel) {
    // The parent must have connection settings, or this throws a NullPointerException.
    ListenerConnectionSettings cs = parentModel.getConnectionSettings();
    updateNumericSpinBoxHandler(_initialPoolSize, cs.getInitialPoolSize());
    updateNumericSpinBoxHandler(_minConnections, cs.getMinimumConnections());
    updateNumericSpinBoxHandler(_maxConnections, cs.getMaximumConnections());
    updateNumericSpinBoxHandler(_maxStatements, cs.getMaximumStatements());
    updateNumericSpinBoxHandler(_inactivityTimeout, cs.getInactivityTimeout());
    updateNumericSpinBoxHandler(_abandonedTimeout, cs.getAbandonedConnectionTimeout());
  }
}
