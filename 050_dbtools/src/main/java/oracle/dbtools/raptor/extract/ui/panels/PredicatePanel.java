package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * The where clause an export reads an object's rows with: the object's columns (a double click
 * puts a column's name into the clause) beside the clause, and a count of the rows it selects,
 * run as a background task the panel listens to.
 */
public class PredicatePanel extends JPanel implements IRaptorTaskListener {
    private static final long serialVersionUID = 1L;
    private final ExtractObject _eo;
    private final JTextArea _where = new JTextArea(5, 40);
    private final DefaultListModel<String> _columns = new DefaultListModel<String>();
    private final JSplitPane _split = new JSplitPane();
    private final JLabel _count = new JLabel();
    private final JLabel _sql = new JLabel();
    private DatabaseQueryTask<Integer> _countTask;
    private ArrayList<String> _partitions;
    /** The rows the clause selected when last counted; -1 before a count. */
    private int _rowCount = -1;
    /** Whether the clause or the partitions changed since the last count. */
    private boolean _dirty;

    public PredicatePanel(ExtractObject eo, String where, boolean verticalDisplay) {
        super(new BorderLayout());
        _eo = eo;
        _where.setText(where != null && !where.isEmpty() || eo == null ? where : eo.getWhere());
        _where.setToolTipText(getObjectWhereToolTip());
        _where.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                _dirty = true;
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                _dirty = true;
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
        if (eo != null) {
            eo.isDataPrepared(false);
        }
        final JList<String> columns = new JList<String>(_columns);
        columns.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && columns.getSelectedValue() != null) {
                    _where.replaceSelection(columns.getSelectedValue());
                }
            }
        });
        _split.setLeftComponent(new JScrollPane(columns));
        _split.setRightComponent(new JScrollPane(_where));
        add(_split, BorderLayout.CENTER);
        _sql.setVisible(false);
        add(_sql, BorderLayout.NORTH);
        JButton count = new JButton(ExportWizArb.getString("WHERE_COUNT"));
        count.addActionListener(e -> countRows());
        JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
        south.add(count);
        south.add(_count);
        add(south, BorderLayout.SOUTH);
        listColumns();
        setVerticalDisplay(verticalDisplay);
    }

    /** The tool tip of the clause. */
    protected String getObjectWhereToolTip() {
        return ExportWizArb.getString("WHERE_TOOLTIP");
    }

    /** The columns above the clause, or beside it. */
    public void setVerticalDisplay(boolean vertical) {
        _split.setOrientation(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    }

    /** The clause as written (without WHERE). */
    public String getWhere() {
        return _where.getText().trim();
    }

    /** The predicate the rows are read with: the clause. */
    public String getPredicate() {
        return getWhere();
    }

    /** The predicate, with its WHERE keyword when asked (none when the clause is empty). */
    public String getPredicate(boolean withWhere) {
        String where = getWhere();
        return withWhere && !where.isEmpty() ? "WHERE " + where : where;
    }

    /** The query the object's rows are read with, shown above the clause. */
    public void setSQL(String sql) {
        _sql.setText(sql);
        _sql.setVisible(sql != null);
    }

    /** The partitions the rows are read from (none or "*": the whole table). */
    public void setPartitions(ArrayList<String> partitions) {
        _partitions = partitions;
        _dirty = true;
    }

    /** Whether the clause or partitions changed since the rows were last counted. */
    public boolean isDirty() {
        return _dirty;
    }

    /** The rows counted last; -1 before a count. */
    public int getRowCount() {
        return _rowCount;
    }

    private String getTable() {
        BasicDBObject dbo = _eo.getDBObject();
        return "\"" + dbo.getSchemaName().replace("\"", "\"\"") + "\".\"" + dbo.getObjectName().replace("\"", "\"\"") + "\"";
    }

    private void listColumns() {
        if (_eo == null || _eo.getDBObject() == null) {
            return;
        }
        BasicDBObject dbo = _eo.getDBObject();
        try {
            Connection conn = Connections.getInstance().getConnection(dbo.getConnectionName());
            try (ResultSet rs = conn.getMetaData().getColumns(null, dbo.getSchemaName(), dbo.getObjectName(), "%")) {
                while (rs.next()) {
                    if (!dbo.getObjectName().equals(rs.getString("TABLE_NAME")) || (dbo.getSchemaName() != null && !dbo.getSchemaName().equals(rs.getString("TABLE_SCHEM")))) { // the names are patterns: A_B's finds AXB's
                        continue;
                    }
                    _columns.addElement(rs.getString("COLUMN_NAME"));
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /** Counts the rows the clause selects, in the background; the count shows when the task is done. */
    private void countRows() {
        if (_eo == null || _eo.getDBObject() == null) {
            return;
        }
        final String where = getWhere();
        final String clause = where.isEmpty() ? "" : " where " + where;
        String from = getTable() + clause;
        if (_partitions != null && !_partitions.isEmpty() && !(_partitions.size() == 1 && _partitions.get(0).equals("*"))) {
            StringBuilder union = new StringBuilder();
            for (String p : _partitions) {
                union.append(union.length() == 0 ? "" : " union all ").append("select 1 from ").append(getTable())
                        .append(" partition (").append(p).append(")").append(clause);
            }
            from = "(" + union + ")";
        }
        final String sql = "select count(*) from " + from;
        _count.setText("");
        _countTask = new DatabaseQueryTask<Integer>(ExportWizArb.getString("WHERE_COUNT"), IRaptorTaskRunMode.MODAL, false, true) {
            public String getConnectionName() {
                return _eo.getDBObject().getConnectionName();
            }

            public String getQuery() {
                return sql;
            }

            protected Integer doWork() throws oracle.dbtools.raptor.backgroundTask.TaskException {
                try (java.sql.Statement s = Connections.getInstance().getConnection(getConnectionName()).createStatement();
                        ResultSet rs = s.executeQuery(sql)) {
                    rs.next();
                    return rs.getInt(1);
                } catch (Exception e) {
                    throw new oracle.dbtools.raptor.backgroundTask.TaskException(e);
                }
            }
        };
        _countTask.getDescriptor().addListener(this);
        RaptorTaskManager.getInstance().addTask(_countTask);
    }

    /** Shows the count when the counting task is done, or why it failed. */
    public void stateChanged(final RaptorTaskEvent event) {
        final IRaptorTaskStatus status = event.getTaskDescriptor().getStatus();
        if (status != IRaptorTaskStatus.FINISHED && status != IRaptorTaskStatus.FAILED) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            try {
                if (status == IRaptorTaskStatus.FINISHED) {
                    _rowCount = _countTask.getResult();
                    _dirty = false;
                    _eo.isDataPrepared(true);
                }
                _count.setText(status == IRaptorTaskStatus.FINISHED ? ExportWizArb.getString("WHERE_ROWS") + " " + _rowCount
                        : String.valueOf(event.getThrowable().getMessage()));
            } catch (Exception e) {
                _count.setText(e.getMessage());
            }
        });
    }

    public void messageChanged(RaptorTaskEvent event) {
    }

    public void progressChanged(RaptorTaskEvent event) {
    }
}
