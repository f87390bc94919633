/*
 * Edits a test implementation's arguments in a table, with the expected outcome of the call below
 * it. updateUI loads the rows and the outcome widgets under a loading flag, so these programmatic
 * changes send no notice. After loading, each edit of a cell, the status combo or the error code
 * fires the PARAMS property change, carrying the row list. Cell edits go straight into the
 * argument objects through ArgsModel. The expected status and error code stay in the widgets until
 * the owner reads them with the getters. The input and result cells use an editable combo that is
 * filled, for each row, with that argument's choices.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.testObjects.UtArguments;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;
import oracle.dbtools.unit_test.testObjects.UtTestImplArgs;

/**
 * The arguments of a test implementation, one a row in the order of the call: name, direction,
 * data type, the input, the expected result and whether it is tested; below them the expected
 * outcome of the call (success or an exception, with its error code). An edit is told as the
 * "PARAMS" property.
 */
public class ParamPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * These column indexes follow the order of the names given to ArgsModel. The switches in
     * getValueAt, isCellEditable and setValueAt depend on that order.
     */
    static final int NAME = 0, MODE = 1, TYPE = 2, INPUT = 3, RESULT = 4, TEST = 5;

    private final ArgsModel _model = new ArgsModel();
    private final JTable _table = new JTable();
    private final JComboBox<String> _status = new JComboBox<String>(new String[] { UiArb.get("SUCCESS"), UiArb.get("EXCEPTION") });
    private final JTextField _errorCode = new JTextField(8);
    /**
     * This flag is true while updateUI sets the widgets, so the listeners' calls to changed() fire
     * nothing.
     */
    private boolean _loading;

    /** @param wizard whether it is a step of the create wizard (else the editor's) */
    public ParamPanel(boolean wizard) {
        super(new BorderLayout());
        _model.setTable(_table);
        _table.setPreferredScrollableViewportSize(new java.awt.Dimension(400, 80)); // a row of the editor's Details as high as the hooks' (not 400)
        add(new JScrollPane(_table), BorderLayout.CENTER);
        // The column model exists only after setTable has given the table its model, so these
        // editors must be set after that call.
        _table.getColumnModel().getColumn(INPUT).setCellEditor(new ChoicesEditor());
        _table.getColumnModel().getColumn(RESULT).setCellEditor(new ChoicesEditor());
        JPanel outcome = new JPanel(new FlowLayout(FlowLayout.LEFT));
        outcome.add(new JLabel(UtAddinArb.getString("EXPECTED_RESULT")));
        outcome.add(_status);
        outcome.add(new JLabel(UtAddinArb.getString("ERROR_CODE")));
        outcome.add(_errorCode);
        add(outcome, BorderLayout.SOUTH);
        // Both the combo listener and the document listener go through changed(). Setting these
        // widgets in updateUI is therefore silent.
        _status.addActionListener(e -> changed());
        _errorCode.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });
    }

    private void changed() {
        if (!_loading) {
            // With a null old value the event always fires, even when the row list is the same
            // object as before.
            firePropertyChange("PARAMS", null, _model.getRowList());
        }
    }

    /** Shows the arguments of the implementation (its test's callable arguments). */
    public void updateUI(UtTestImpl impl) {
        _loading = true;
        try {
            List<UtTestImplArgs> rows = new ArrayList<UtTestImplArgs>();
            // Rows follow the test's sorted callable arguments. An argument the implementation
            // holds no parameter for is left out of the table.
            for (UtArguments arg : impl.getTest().getCallableArgumentsSorted()) {
                UtTestImplArgs p = impl.getParameters().get(arg.getArgId());
                if (p != null) {
                    rows.add(p);
                }
            }
            _model.setRowList(rows);
            // An implementation with no stored status shows Success.
            _status.setSelectedItem(impl.getExpectedStatus() == null ? UiArb.get("SUCCESS") : impl.getExpectedStatus());
            _errorCode.setText(impl.getExpectedErrorCode() == null ? "" : impl.getExpectedErrorCode());
        } finally {
            // The flag is reset in finally, so later edits still notify even if loading threw.
            _loading = false;
        }
    }

    public String getExpectedStatus() {
        return (String) _status.getSelectedItem();
    }

    public String getExpectedErrorCode() {
        // Blank or whitespace-only text gives null. For example, "  " gives null, while " 100 "
        // gives "100".
        String code = _errorCode.getText().trim();
        return code.isEmpty() ? null : code;
    }

    public void setEditable(boolean editable) {
        _model.setEditable(editable);
        _status.setEnabled(editable);
        _errorCode.setEditable(editable);
    }

    /** Ends the edit of a cell, keeping its value. */
    public void stopEditing() {
        if (_table.isEditing()) {
            _table.getCellEditor().stopCellEditing();
        }
    }

    private static String text(DataValue v) {
        return v == null || v.isNull() ? "" : String.valueOf(v.getStringValue());
    }

    /** A value typed, or chosen from the argument's choices: the values it had, those of its type in the lookup category of inputs (Preferences). */
    private class ChoicesEditor extends javax.swing.DefaultCellEditor {
        private static final long serialVersionUID = 1L;

        ChoicesEditor() {
            super(new JComboBox<String>());
            ((JComboBox<?>) getComponent()).setEditable(true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
            JComboBox<String> choices = (JComboBox<String>) getComponent();
            // One editor serves every row of its column, and each row has its own choices, so the
            // combo is refilled every time editing starts.
            choices.removeAllItems();
            // The view row is converted to a model row before the list is indexed, so a sorted or
            // filtered view still reads the right argument's choices. Choices whose text is empty
            // are skipped.
            for (DataValue choice : _model.getRowList().get(table.convertRowIndexToModel(row)).getChoices(null)) {
                if (!text(choice).isEmpty()) {
                    choices.addItem(text(choice));
                }
            }
            // The superclass call puts the cell's current text into the combo.
            return super.getTableCellEditorComponent(table, value, selected, row, column);
        }
    }

    private class ArgsModel extends ListTableModel<UtTestImplArgs> {
        private static final long serialVersionUID = 1L;

        ArgsModel() {
            super(new String[] { UiArb.get("PARAMETER_NAME"), UiArb.get("PARAMETER_MODE"), UiArb.get("PARAMETER_TYPE"),
                                 UiArb.get("PARAMETER_INPUT"), UiArb.get("PARAMETER_RESULT"), UiArb.get("PARAMETER_TEST") }, null);
        }

        @Override
        protected Object getValueAt(UtTestImplArgs row, int column) {
            switch (column) {
                // A row without a name is shown with the return-value label.
                case NAME: return row.getName() == null ? UtAddinArb.getString("RETURNS_ARG_NAME") : row.getName();
                case MODE: return String.valueOf(row.getMode());
                case TYPE: return row.getDataType() == null ? "" : row.getDataType().getDataTypeString();
                case INPUT: return text(row.getInputDataValue());
                case RESULT: return text(row.getResultDataValue());
                case TEST: return row.getTestOutVal();
                default: return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // The class is fixed for each column rather than taken from the first row, so the TEST
            // column draws as a check box even when the table is empty.
            return column == TEST ? Boolean.class : String.class;
        }

        @Override
        protected boolean isCellEditable(UtTestImplArgs row, int column) {
            // The mode is compared as text. IN allows only the input. OUT and RETURN allow only
            // the result and the test flag. Any other mode text allows all three.
            String mode = String.valueOf(row.getMode());
            switch (column) {
                case INPUT: return !"OUT".equals(mode) && !"RETURN".equals(mode);
                case RESULT:
                case TEST: return !"IN".equals(mode);
                default: return false;
            }
        }

        @Override
        protected void setValueAt(Object value, UtTestImplArgs row, int column) {
            // The value is compared with the cell's shown text. For example, typing "5" into a
            // cell that shows "5" returns here without setting anything or sending a notice. The
            // TEST column always passes on, since a click on it toggles the value.
            if (column != TEST && String.valueOf(value == null ? "" : value).equals(getValueAt(row, column))) {
                return; // a cell left as it was (clicked into, then left) is no edit
            }
            switch (column) {
                case INPUT: row.setInput(value); break;
                case RESULT: row.setResult(value); break;
                case TEST: row.setTestOutVal(Boolean.TRUE.equals(value)); break;
                default: return;
            }
            // This is reached only after a real change. The base class also fires the row-updated
            // event.
            changed();
        }
    }
}
