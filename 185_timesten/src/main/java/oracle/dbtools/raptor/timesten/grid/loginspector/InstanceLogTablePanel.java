/*
 * Shows one instance's log entries in a read-only table whose visible columns are picked from
 * TABLE_COLUMN, and shows the selected entry in a separate viewer. The table model reads straight
 * from the log wrapper's message list, so any load that appends entries must be followed by
 * fireTableDataChanged before the table sees them. When scrolling brings the last row into view,
 * older messages are read on another thread and the table is then refreshed. Text search runs in a
 * SwingWorker and pulls in further older messages in batches until it finds a match or nothing
 * more can be read. Every Swing update is sent to the event dispatch thread when the caller is on
 * another thread.
 */
package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;

public class InstanceLogTablePanel extends JPanel implements ChangeListener {

    private JTable msgsTable;
    private final static Logger logger =
        Logger.getLogger(InstanceLogTablePanel.class.getName());
    private InstanceDiagTableModel model;
    private InstanceLogWrapper instanceLogObject;
    private InstanceObject instanceObj;
    public static final long MAX_INITIAL_LINES_TO_SHOW =
        Long.getLong("oracle.dbtools.raptor.timesten.grid.loginspector.logInitialLinesToShow",
                     500);
    /**
     * Long.getLong reads the system property and falls back to 500 when the property is unset or
     * not a valid number.
     */
    public static final long MAX_LINES_NEXT_LOAD =
        Long.getLong("oracle.dbtools.raptor.timesten.grid.loginspector.logNextLinesToLoad",
                     500);

    private JViewport viewport;
    /**
     * This shares the list held by the log wrapper, so entries the wrapper appends show up here
     * after fireTableDataChanged. setInstance refreshes this reference.
     */
    private List<TTLogEntry> messagesList;
    private JScrollBar verticalBar;
    /**
     * Index of the most recent search match, written from the SwingWorker thread.
     */
    private int nextMatchIdx;
    private TTLogEntryViewer entryViewer;
    private JScrollPane scrollPane2;

    /**
     * Column widths in pixels; each is applied as width, maximum and preferred width, so these
     * columns cannot be widened by dragging.
     */
    private static final int DATE_COL_WIDTH = 150;
    private static final int SEVERITY_COL_WIDTH = 50;
    private static final int PROGNAME_COL_WIDTH = 80;
    private static final int PID_COL_WIDTH = 50;

    private JLabel instanceLabel;
    private JLabel searchLabel;

    /**
     * Visible columns in display order; table model column i is columnsToShow.get(i).
     */
    private List<TABLE_COLUMN> columnsToShow;

    /**
     * The log wrapper and its message list are taken from the instance object before init builds
     * the table that reads them.
     */
    public InstanceLogTablePanel(InstanceObject instanceObj,
                                 Set<TABLE_COLUMN> columnSet) {
        this.instanceObj = instanceObj;
        this.instanceLogObject = instanceObj.getLog();
        this.messagesList = instanceObj.getLog().getLogMessages();
        init(columnSet);
    }

    /**
     * Safe to call from any thread; the viewer is cleared because the entry it shows may no longer
     * sit at the selected row after a reload.
     */
    public void fireTableDataChanged() {
        if (messagesList == null) {
            messagesList = instanceLogObject.getLogMessages();
        }
        if (SwingUtilities.isEventDispatchThread()) {
            model.fireTableDataChanged();
            entryViewer.clearEntry();
        } else {
            SwingUtilities.invokeLater(() -> {
                model.fireTableDataChanged();
                entryViewer.clearEntry();
            });
        }
    }

    /**
     * Columns always appear in the fixed order DATE, SEVERITY, PROGRAM, PID, MESSAGE, whatever the
     * set's iteration order, with consecutive indexes; for example {MESSAGE, PID, DATE} gives DATE
     * 0, PID 1, MESSAGE 2, so pidIdx is 1 and the other indexes stay -1.
     */
    public void setColumnsToShow(Set<TABLE_COLUMN> columnSet) {

        int index = 0;
        int severityIdx = -1;
        int programIdx = -1;
        int pidIdx = -1;

        TABLE_COLUMN column = TABLE_COLUMN.MESSAGE;

        // Cleared first so each call rebuilds the column list from scratch.
        columnsToShow.clear();

        if (columnSet.contains(TABLE_COLUMN.DATE)) {
            column = TABLE_COLUMN.DATE;
            column.setColumnIdx(index++);
            columnsToShow.add(column);
        }

        if (columnSet.contains(TABLE_COLUMN.SEVERITY)) {
            column = TABLE_COLUMN.SEVERITY;
            severityIdx = index;
            column.setColumnIdx(index++);
            columnsToShow.add(column);
        }

        if (columnSet.contains(TABLE_COLUMN.PROGRAM)) {
            column = TABLE_COLUMN.PROGRAM;
            programIdx = index;
            column.setColumnIdx(index++);
            columnsToShow.add(column);
        }

        if (columnSet.contains(TABLE_COLUMN.PID)) {
            column = TABLE_COLUMN.PID;
            pidIdx = index;
            column.setColumnIdx(index++);
            columnsToShow.add(column);
        }

        if (columnSet.contains(TABLE_COLUMN.MESSAGE)) {
            column = TABLE_COLUMN.MESSAGE;
            column.setColumnIdx(index++);
            columnsToShow.add(column);
        }

        // This makes the JTable rebuild its column model from the table model, so the widths below
        // are set only afterwards; widths set earlier would be replaced.
        model.fireTableStructureChanged();

        // The first visible column always gets the date width.
        msgsTable.getColumnModel().getColumn(0).setWidth(DATE_COL_WIDTH);
        msgsTable.getColumnModel().getColumn(0).setMaxWidth(DATE_COL_WIDTH);
        msgsTable.getColumnModel().getColumn(0).setPreferredWidth(DATE_COL_WIDTH);

        // An index of -1 means the column is hidden; index 0 has already been sized by the lines
        // above.
        if (severityIdx > 0) {
            msgsTable.getColumnModel().getColumn(severityIdx).setWidth(SEVERITY_COL_WIDTH);
            msgsTable.getColumnModel().getColumn(severityIdx).setMaxWidth(SEVERITY_COL_WIDTH);
            msgsTable.getColumnModel().getColumn(severityIdx).setPreferredWidth(SEVERITY_COL_WIDTH);
        }

        if (programIdx > 0) {
            msgsTable.getColumnModel().getColumn(programIdx).setWidth(PROGNAME_COL_WIDTH);
            msgsTable.getColumnModel().getColumn(programIdx).setMaxWidth(PROGNAME_COL_WIDTH);
            msgsTable.getColumnModel().getColumn(programIdx).setPreferredWidth(PROGNAME_COL_WIDTH);
        }

        if (pidIdx > 0) {
            msgsTable.getColumnModel().getColumn(pidIdx).setWidth(PID_COL_WIDTH);
            msgsTable.getColumnModel().getColumn(pidIdx).setMaxWidth(PID_COL_WIDTH);
            msgsTable.getColumnModel().getColumn(pidIdx).setPreferredWidth(PID_COL_WIDTH);
        }
    }

    /**
     * Label updates go through the event dispatch thread, so this can be called from the search
     * worker.
     */
    public void setResultsLabelMsg(String text) {
        Runnable runnable = () -> searchLabel.setText(text);
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Searches forward from the current selection; with no match, loads older messages in batches
     * of 5 × MAX_LINES_NEXT_LOAD (2500 by default) and searches only the new ones, then wraps
     * around to the entries before the selection. The label reads "searching" while it works and
     * is cleared when a row is selected.
     */
    public void findTextSelectNext(String text) {
        new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                setResultsLabelMsg(Messages.getString("TimesTenGrid.searching"));
                int curSelected = msgsTable.getSelectedRow();

                nextMatchIdx =
                        instanceLogObject.getNextEntryIndexContaining(text, curSelected);
                if (nextMatchIdx >= 0) {
                    selectTableRow(nextMatchIdx);
                } else {
                    // lastSize is the count before each load, so the next search starts at the
                    // first appended entry; with 500 entries and a batch of 2500, the search
                    // starts at index 500.
                    int lastSize =
                        instanceLogObject.getLogMessages().size();
                    // Keep loading older messages and search only the newly loaded ones
                    while (instanceLogObject.readPreviousMessages(5L *
                                                                  MAX_LINES_NEXT_LOAD)) {

                        nextMatchIdx = instanceLogObject.getNextEntryIndexContaining(text, lastSize);
                        if (nextMatchIdx >= 0) {
                            // The table is refreshed before the row is selected, because the match
                            // may lie past the row count the table last saw.
                            fireTableDataChanged();
                            selectTableRow(nextMatchIdx);
                            return null;
                        }
                        lastSize = instanceLogObject.getLogMessages().size();
                    }
                    // Wrap-around search over the range from 0 to the selection; with no selection
                    // this step is skipped and nextMatchIdx keeps the last negative result.
                    if (curSelected != -1) {
                        nextMatchIdx = instanceLogObject.getNextEntryIndexContaining(text,
                                                                                     0,
                                                                                     curSelected);
                    }

                    if (nextMatchIdx >= 0) {
                        selectTableRow(nextMatchIdx);
                    } else {
                        setResultsLabelMsg(Messages.getString("TimesTenGrid.NoMatches"));
                    }
                }
                return null;
            }


            // Selects only the given row, scrolls it into view and clears the status label, always
            // on the event dispatch thread.
            private void selectTableRow(int i) {
                if (SwingUtilities.isEventDispatchThread()) {
                    msgsTable.clearSelection();
                    msgsTable.addRowSelectionInterval(i, i);
                    msgsTable.scrollRectToVisible(new Rectangle(msgsTable.getCellRect(i, 0,
                                                                                      true)));
                    setResultsLabelMsg("");
                } else {
                    SwingUtilities.invokeLater(() -> {
                        msgsTable.clearSelection();
                        msgsTable.addRowSelectionInterval(i, i);
                        msgsTable.scrollRectToVisible(new Rectangle(msgsTable.getCellRect(i,
                                                                                          0,
                                                                                          true)));
                        setResultsLabelMsg("");
                    });
                }
            }
        }.execute();
    }

    private void init(Set<TABLE_COLUMN> columnSet) {
        setLayout(new GridBagLayout());
        columnsToShow = new ArrayList<>();
        model = new InstanceDiagTableModel();
        entryViewer = new TTLogEntryViewer(null);
        instanceLabel = new JLabel();
        searchLabel = new JLabel("");
        // The tooltip is the full text of the cell under the mouse; outside any cell rowAtPoint or
        // columnAtPoint gives -1, getValueAt throws, the error is logged and the tooltip stays
        // empty.
        msgsTable = new JTable(model) {
            private static final long serialVersionUID = 1L;

            // Implementing this getToolTipText() method in order to show tooltips --
            // the full messages in the message column, as tooltip.
            public String getToolTipText(MouseEvent e) {
                String tip = "";
                java.awt.Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);

                try {
                    tip = msgsTable.getValueAt(rowIndex, colIndex).toString();
                } catch (RuntimeException e1) {
                    // the mouse may be outside of any cell
                    logger.severe(e1.getMessage());
                }

                return tip;
            }
        };

        // Show the selected entry in the entry viewer.
        msgsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                // Table rows map one to one onto messagesList indexes, since no row sorter is
                // installed; with several rows selected, getSelectedRow gives the first.
                public void valueChanged(ListSelectionEvent event) {
                    if (msgsTable.getSelectedRow() < 0) {
                        return;
                    }

                    entryViewer.setEntry(messagesList.get(msgsTable.getSelectedRow()));
                }
            });


        msgsTable.setCellSelectionEnabled(false);
        msgsTable.setRowSelectionAllowed(true);
        msgsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Must run after the model and msgsTable exist, since it fires on the model and sizes the
        // table's columns.
        setColumnsToShow(columnSet);
        JScrollPane scrollPane = new JScrollPane(msgsTable);
        viewport = scrollPane.getViewport();
        // Every scroll or resize of the table's viewport calls stateChanged, which drives loading
        // of older messages.
        viewport.addChangeListener(this);
        verticalBar = scrollPane.getVerticalScrollBar();

        // The entry viewer is wrapped but not added to this panel; getEntryViewer hands it to the
        // caller to place.
        scrollPane2 = new JScrollPane(entryViewer);

        instanceLabel.setText(instanceObj.getFullName());
        instanceLabel.setForeground(new Color(0, 0, 185));
        searchLabel.setForeground(new Color(0, 0, 185));
        add(instanceLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
                                                  GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                                                  0, 0));
        add(searchLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_END,
                                                GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
                                                0, 0));

        // The table spans both label columns and takes all remaining space in both directions.
        add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
                                               GridBagConstraints.BOTH, new Insets(10, 10, 10, 0),
                                               0,
                                               0));

    }

    public JScrollPane getEntryViewer() {
        return scrollPane2;
    }

    /**
     * Holds no data of its own: rows come from messagesList and columns from columnsToShow, so
     * both must be set before the table first asks for data.
     */
    private final class InstanceDiagTableModel extends AbstractTableModel {
        public int getRowCount() {
            return messagesList.size();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public int getColumnCount() {
            return columnsToShow.size();
        }

        public String getColumnName(int column) {
            return columnsToShow.get(column).getHeaderTitle();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return columnsToShow.get(columnIndex).getLogEntryValue((messagesList.get(rowIndex)));
        }

    }

    public JScrollBar getVerticalScroll() {
        return verticalBar;
    }

    /**
     * Switches to another log wrapper and its list; instanceObj and the instance label are left as
     * they were.
     */
    public void setInstance(InstanceLogWrapper instance) {
        instanceLogObject = instance;
        messagesList = instance.getLogMessages();
        fireTableDataChanged();
    }

    public InstanceLogWrapper getInstanceLog() {
        return instanceLogObject;
    }

    public InstanceObject getInstance() {
        return instanceObj;
    }

    /**
     * columnIdx is stored on the enum constants themselves, so it is shared by every panel and
     * holds whatever the latest setColumnsToShow call assigned.
     */
    public enum TABLE_COLUMN {
        /**
         * Header titles are resolved once, when the enum is first loaded.
         */
        DATE(Messages.getString("TimesTenGrid.LogDate")),
        SEVERITY(Messages.getString("TimesTenGrid.LogSeverity")),
        PROGRAM(Messages.getString("TimesTenGrid.LogProg")),
        PID(Messages.getString("TimesTenGrid.LogPID")),
        MESSAGE(Messages.getString("TimesTenGrid.LogMsg"));

        private String headerTile;

        private int columnIdx;

        TABLE_COLUMN(String title) {
            headerTile = title;
        }

        public String getHeaderTitle() {
            return headerTile;
        }

        public void setColumnIdx(int columnIdx) {
            this.columnIdx = columnIdx;
        }

        public int getColumnIdx() {
            return columnIdx;
        }

        /**
         * Gives the display text of this column for one entry; the PID is turned into text with
         * String.valueOf.
         */
        public String getLogEntryValue(TTLogEntry entry) {
            String result = null;
            switch (this) {
            case DATE:
                result = entry.getStringTimeStamp();
                break;
            case SEVERITY:
                result = entry.getLevel().toString();
                break;
            case PROGRAM:
                result = entry.getShortProgramName();
                break;
            case PID:
                result = String.valueOf(entry.getPID());
                break;
            case MESSAGE:
                result = entry.getMessage();
                break;
            }
            return result;
        }
    }

    /**
     * Finds the row under the last pixel line of the visible area, for example y 1399 for a view
     * starting at y 1000 with height 400; -1 means that point is below the last row, and nothing
     * is loaded. When the last row is visible, older messages are read on another thread, then the
     * table is refreshed and that same row index is reselected.
     */
    @Override
    public void stateChanged(ChangeEvent e) {

        Rectangle viewRect = viewport.getViewRect();
        Point pt = new Point(0, viewRect.y + viewRect.height - 1);
        int row = msgsTable.rowAtPoint(pt);
        if (row == -1) {
            return;
        }
        if (row == model.getRowCount() - 1) {
            instanceLogObject.readPreviousMessagesOnNewThread(MAX_LINES_NEXT_LOAD, () -> {
                if (SwingUtilities.isEventDispatchThread()) {
                    model.fireTableDataChanged();
                    msgsTable.setRowSelectionInterval(row, row);
                } else {
                    SwingUtilities.invokeLater(() -> {
                        model.fireTableDataChanged();
                        msgsTable.setRowSelectionInterval(row, row);
                    });
                }
            });
        }
    }

}
