/*
 * Shows the objects of an extract list model in a two-column table, one row per object, and lets
 * the user edit each object's where clause in place. setDataObjects copies the model's filtered
 * list into _objects, which the anonymous table model reads on every call. An edit is written
 * straight to the ExtractObject through setWhere, so there is no separate save step.
 */
package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;

/**
 * The data options of an export's objects: one row per object whose data is extracted, with the
 * where clause its rows are read with (edited in place).
 */
public class MultiDataPanel {
    private final List<ExtractObject> _objects = new ArrayList<ExtractObject>();
    /**
     * The model holds no rows of its own; each row and value is read from _objects at the time of
     * the call.
     */
    private final AbstractTableModel _model = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return _objects.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return ExportWizArb.getString(column == 0 ? "DATA_OBJECT" : "DATA_WHERE");
        }

        public Object getValueAt(int row, int column) {
            ExtractObject eo = _objects.get(row);
            // Column 0 shows the object as SCHEMA.NAME, for example "HR.EMPLOYEES"; column 1 shows
            // the object's where clause.
            return column == 0 ? eo.getDBObject().getSchemaName() + "." + eo.getDBObject().getObjectName() : eo.getWhere();
        }

        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }

        public void setValueAt(Object value, int row, int column) {
            // Only column 1 is editable. No column class is declared, so the table's default text
            // editor hands back a String here.
            _objects.get(row).setWhere((String) value);
        }
    };
    private final JTable _table = new JTable(_model);
    private final JPanel _panel = new JPanel(new BorderLayout());

    public MultiDataPanel() {
        _panel.add(new JScrollPane(_table), BorderLayout.CENTER);
    }

    public JPanel getPanel() {
        return _panel;
    }

    /** Shows the model's chosen objects whose data is extracted. */
    public void setDataObjects(ExtractListModel model) {
        // The list is refilled in place because the table model reads this same list.
        _objects.clear();
        _objects.addAll(model.getList(0, new int[] { ExtractListModel.FILTER_INCLUDED, ExtractListModel.FILTER_DATA, ExtractListModel.FILTER_DBO }));
        // Without this event the table would keep its old row count and could ask for rows that
        // are no longer there.
        _model.fireTableDataChanged();
    }

    public Component getInitialFocus() {
        return _table;
    }
}
