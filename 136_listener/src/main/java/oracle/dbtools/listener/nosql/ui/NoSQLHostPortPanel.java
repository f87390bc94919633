/*
 * Lets the user edit a list of host and port pairs in a two-column table, with toolbar buttons
 * that append and remove rows. Callers fill the table with addHostPorts or addHostPort, which
 * split "host:port" strings, and read it back with getHostColonPortList, which joins each row the
 * same way. validateInfo ends any open cell edit, checks each row, and refills the message buffer
 * that getErrorMessages returns. Port cells are read back as Integer by both readers, and the port
 * column's editor and addRow supply values of that kind.
 */
package oracle.dbtools.listener.nosql.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.listener.ListenerArb;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.WholeNumberField;
import oracle.javatools.icons.OracleIcons;

public class NoSQLHostPortPanel extends JPanel {
    private static final int HOST_COL = 0;
    private static final int PORT_COL = 1;
    private static final String COLON = ":";

    private JTable                        _table;
    private DefaultTableModel             _tableModel;
    /**
     * Cleared and rebuilt by each validateInfo call; it holds one line per problem found in the
     * last run.
     */
    private StringBuilder                 errMsgs = new StringBuilder();

    public NoSQLHostPortPanel() {
        super();
        init();
    }

    private void init() {
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(150, 125));
        /**
         * Add table.
         */
        _tableModel = new DefaultTableModel();
        _tableModel.addColumn(ListenerArb.getString("NOSQL_HOST"));
        _tableModel.addColumn(ListenerArb.getString("NOSQL_PORT"));
        // Every cell in both columns gets a new CustomCellRenderer on each call, so selection
        // colours come from that renderer rather than from the table's defaults.
        _table = new JTable(_tableModel) {
        	@Override
        	public TableCellRenderer getCellRenderer(int row, int column) {
        		return new CustomCellRenderer();
        	}
        };
        _table.getColumnModel().getColumn(HOST_COL).setCellEditor(new DefaultCellEditor(new JTextField()));
        // validateInfo and getHostColonPortList cast port cells to Integer, so whatever this
        // editor hands back becomes the stored port value.
        _table.getColumnModel().getColumn(PORT_COL).setCellEditor(new WholeNumberEditor());
        // Asks JTable to end an edit when focus moves outside the table; the focus listener below
        // also stops the edit when the table itself loses focus.
        _table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        JScrollPane pane = new JScrollPane(_table);
        JButton addButton = new JButton();
        addButton.setIcon(OracleIcons.getIcon("add.png"));
        JButton deleteButton = new JButton();
        deleteButton.setIcon(OracleIcons.getIcon("delete.png"));

        Toolbar toolbar = new Toolbar();
        toolbar.setFloatable(false);

        toolbar.add(addButton);
        toolbar.add(deleteButton);
        // Need to do this so the toolbar is left justified. Default is centered.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEtchedBorder());
        int gridX = 0;
        int gridY = 0;
        panel.add(toolbar, new GridBagConstraints(gridX, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The glue gets weight 1.0 in column 1 and absorbs the spare width, so column 0 keeps only
        // the toolbar's natural size.
        panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, gridY, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        gridY = 0;
        // gridY is reset and pre-incremented, so the toolbar strip lands in row 1, the scroll pane
        // starts at row 2 with a height of two rows, and the glue sits at row 3.
        add(panel, new GridBagConstraints(0, ++gridY, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 8), 0, 0));

        add(pane, new GridBagConstraints(0, ++gridY, 1, 2, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 8), 0, 0));
        Component glue = Box.createHorizontalGlue();

        add(glue, new GridBagConstraints(0, ++gridY, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
                new Insets(0, 0, 0, 0), 0, 0));

        _table.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Both indices are -1 when no cell is being edited, and then there is no editor to
                // stop.
                if ((_table.getEditingColumn() > -1) && (_table.getEditingRow() > -1)) {
                    _table.getCellEditor(_table.getEditingRow(), _table.getEditingColumn()).stopCellEditing();
                }
            }

        });

        addButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // New rows start with a null host and port 5000, and the user fills in the host
                // afterwards.
                addRow(null, 5000);
            }

        });

        deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each removal shifts later rows up and updates the selection, so the loop keeps
                // taking the lowest selected row until none remain; selecting rows 1 and 3 removes
                // row 1, then the former row 3, now at index 2.
                while (_table.getSelectedRowCount() > 0) {
                    _tableModel.removeRow(_table.getSelectedRow());
                }
            }

        });

    }

    /**
     * The int is autoboxed to Integer, the type the port readers cast to.
     */
    public void addRow(String host, int port) {
        _tableModel.addRow(new Object[] {host, port});
    }

    /**
     * Returns the text left by the last validateInfo call, which is empty before any call and
     * after a run that passes.
     */
    public String getErrorMessages() {
        if (errMsgs != null) {
            return errMsgs.toString();
        }
        return "";
    }

    /**
     * A null list adds nothing; otherwise each entry goes through addHostPort in list order, after
     * any rows already present.
     */
    public void addHostPorts(List<String> hostPortsList) {
        if (hostPortsList != null) {
            for (String host : hostPortsList) {
                addHostPort(host);
            }
        }
    }
    /**
     * Splits on ':' and uses only the first two pieces, so "db1:5000" becomes host "db1" and port
     * 5000; an entry with no colon throws ArrayIndexOutOfBoundsException, and a non-numeric port
     * throws NumberFormatException.
     */
    public void addHostPort(String host) {
        if (host != null) {
            String hostPort[] = host.split(COLON);
            addRow(hostPort[0] , Integer.parseInt(hostPort[1]));
        }
    }
    /**
     * Returns one "host:port" string per row in table order, in the same format addHostPort reads.
     */
    public List<String> getHostColonPortList() {
        List<String> list = new ArrayList<>();
        // Make sure the cell editor stops editing otherwise the last value isn't added.
        if ((_table != null) && (_table.getCellEditor() != null)) {
            if (_table.isEditing()) {
                _table.getCellEditor().stopCellEditing();
            }
        }
        for (int i = 0; i < _table.getRowCount(); ++i) {
            // Reads the model through the fixed indices 0 and 1, which equal HOST_COL and
            // PORT_COL, so column order in the view does not matter.
            String host = (String)_table.getModel().getValueAt(i, 0);
            Integer port = (Integer)_table.getModel().getValueAt(i, 1);
            // Rows with neither host nor port are skipped, as in validateInfo. Otherwise a null host
            // becomes "null" and a null port throws NullPointerException, so call validateInfo first.
            if (((host == null) || (host.trim().length() == 0)) && (port == null)) {
                continue;
            }
            // A row with host "db1" and port 5000 yields "db1:5000".
            list.add(host + COLON + port.toString());
        }
        return list;
    }


    /**
    * @return true if values are ok.
    */
    public boolean validateInfo() {
        // Make sure the cell editor stops editing otherwise the last value isn't added.
        if ((_table != null) && (_table.getCellEditor() != null)) {
            if (_table.isEditing()) {
                _table.getCellEditor().stopCellEditing();
            }
        }
        // Drops messages from an earlier run, so each call reports only the current rows.
        if (errMsgs.length() > 0) {
            errMsgs.delete(0, errMsgs.length());
        }
        // count tracks complete rows only; rows that are fully blank are neither errors nor
        // counted.
        int count = 0;
        for (int i = 0; i < _table.getRowCount(); ++i) {
            String host = (String)_table.getModel().getValueAt(i, 0);
            Integer port = (Integer)_table.getModel().getValueAt(i, 1);
            // With the host missing, a row that also has no port is skipped as blank, and one that
            // has a port gets a missing-host line prefixed with its zero-based row index.
            if ((host == null) || (host.trim().length() == 0)) {
                if (port == null) {
                    continue;
                }
                errMsgs.append(ListenerArb.format("ROW", String.valueOf(i))).append(" ").
                    append(ListenerArb.format("NOSQL_ERR_MISSING", ListenerArb.getString("NOSQL_HOST"), ListenerArb.getString("NOSQL_HOST"))).append("\n");
                continue;
            }
            // With the host present but the port empty, the row gets a missing-port line instead.
            if ((host != null) && (host.trim().length() > 0) && (port == null)) {
            	errMsgs.append(ListenerArb.format("ROW", String.valueOf(i))).append(" ").
                append(ListenerArb.format("NOSQL_ERR_MISSING", ListenerArb.getString("NOSQL_PORT"), ListenerArb.getString("NOSQL_PORT"))).append("\n");                    
                continue;
            }
            ++count;
        }
        // Row errors fail the check before the empty test, so the "required" lines appear only
        // when the table is empty or every row is blank.
        if (errMsgs.length() > 0) {
            return false;
        }
        // With no complete row, both host and port are reported as required and validation fails.
        if (count == 0) {
            errMsgs.append(ListenerArb.format("NOSQL_ERR_REQUIRED", ListenerArb.getString("NOSQL_HOST"), ListenerArb.getString("NOSQL_HOST"))).append("\n");
            errMsgs.append(ListenerArb.format("NOSQL_ERR_REQUIRED", ListenerArb.getString("NOSQL_PORT"), ListenerArb.getString("NOSQL_PORT"))).append("\n");
            return false;
        }
        return true;
    }
    /**
     * Edits ports in a WholeNumberField and returns that field's value as the cell value; one
     * field instance serves every cell this editor opens.
     */
    class WholeNumberEditor extends AbstractCellEditor implements TableCellEditor {
        WholeNumberField numField;
        public WholeNumberEditor() {
            numField = new WholeNumberField(5);
        }
        public Object getCellEditorValue() {
            return numField.getValue();
        }
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The cast means a port cell must hold an Integer or null when editing starts, and
            // addRow's autoboxing provides that.
            numField.setValue((Integer)value);
            return numField;
        }
    }
    /**
     * Sets fixed colours by state, blue with white text when selected and white with black
     * otherwise, replacing those the default renderer has just applied.
     */
    class CustomCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Component cell = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			if (isSelected) {
				cell.setBackground(Color.BLUE);
				cell.setForeground(Color.WHITE);
			} else {
				cell.setBackground(Color.WHITE);
				cell.setForeground(Color.BLACK);
			}
			return cell;
		}
	}
}
