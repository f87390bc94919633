/*
 * Shows the report header row (bold title, an optional advanced-mode checkbox, a test button and a
 * connection chooser) above the panel of whichever report tree node is selected. Picking a
 * connection queues a modal background task that opens it: on success the name is kept in dbName;
 * on failure the combo is set back to the previous name. In both cases the test button is updated
 * and the outer listener gets a DB_NAME event. onSelectNode swaps the node panel in row 1 and
 * moves one shared context listener to the new node, so the title follows renames; cleanUp
 * disposes the connection combo.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.javatools.db.DBException;

/**
 * The panel for the options related to the report.
 */
public class ReportOptionsPanel extends JPanel {
    /**
     * The property id for the database name field.
     */
    public static final String DB_NAME = "DB_NAME";

    private JLabel _reportTitle;

    private JCheckBox _advanced;

    private JButton _testButton;

    private DBConnectionComboBox _dbConnectionCombo;

    private JPanel _reportPanel;

    /**
     * Name of the last connection that opened, written inside the task's doWork and read by the
     * listeners and dbName(); volatile makes each write visible to other threads.
     */
    private volatile String dbName;

    /**
     * One listener instance, reattached by onSelectNode to each newly selected node's context, so
     * at most one node's context updates the title at a time.
     */
    private PropertyChangeListener _contextListener;

    /**
     * Node whose context currently holds _contextListener; null until the first onSelectNode call.
     */
    private ReportTreeNode _selectedNode;

    /**
     * Construct the panel.
     *
     * @param context the report tree context
     * @param listener the property change listener
     */
    public ReportOptionsPanel(ReportTreeContext context, PropertyChangeListener listener) {
        init(context, listener);
    }

    private void init(final ReportTreeContext context, final PropertyChangeListener listener) {
        //
        // Create and configure the report title
        //
        _reportTitle = new JLabel();
        Font f = _reportTitle.getFont();
        // Keeps the font family and adds bold to the existing style, two points larger.
        _reportTitle.setFont(f.deriveFont(f.getStyle() | Font.BOLD, f.getSize() + 2));

        //
        // Create the advanced checkbox
        //
        EditMode mode = context.mode();
        // The checkbox exists only outside EDIT mode, and it starts checked when the mode is
        // NEW_ADVANCED.
        if (mode != EditMode.EDIT) {
            _advanced =
                    new JCheckBox(ReportArb.getString("ADVANCED"), mode == EditMode.NEW_ADVANCED);
            _advanced.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // Changing the context mode fires its MODE event, which ReportNamePanel uses
                    // to show its SQL editor only for NEW and its glue for every other mode.
                    context.setMode(_advanced.isSelected() ? EditMode.NEW_ADVANCED : EditMode.NEW);
                }
            });
            context.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("SQLVARIANTSENABLED")) {
                        // While SQL variants are enabled the checkbox is disabled, so the mode
                        // can't be toggled from here.
                        _advanced.setEnabled(!context.sqlVariantsEnabled());
                    }
                }
            });
        }
        //
        // Create the test report button
        //
        Icon icon = ReportArb.getIcon("TEST_REPORT_ICON");
        _testButton = new JButton(icon);
        _testButton.setToolTipText(ReportArb.getString("TEST_REPORT"));
        // Starts disabled; the connection task enables it once dbName holds a non-empty name.
        _testButton.setEnabled(false);

        //
        // Create the database connection combo box
        //
        _dbConnectionCombo = new DBConnectionComboBox();
        JComboBox dbConnectionBox = _dbConnectionCombo.getJComboBox();
        dbConnectionBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one; only the SELECTED event is handled.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    final String newDbName = _dbConnectionCombo.getCurrentConnectionName();
                    // Reselecting the current connection, or a null name, starts no task; e.g.
                    // picking A while dbName is A does nothing, which also stops the revert below
                    // from starting another task.
                    if (newDbName != null && !newDbName.equals(dbName)) {
                        RaptorTask<Void> task =
                                new RaptorTask<Void>(ReportArb.getString("OPENING_CONNECTION"), true,
                                                     IRaptorTaskRunMode.MODAL) {
                            @Override
                            protected Void doWork() throws TaskException {
                                Connection conn = null;
                                try {
                                    // A DBException leaves conn null and passes only its cause to
                                    // the handler, so the failure branch below runs.
                                    conn = Connections.getInstance().getConnection(newDbName);
                                } catch (DBException dbe) {
                                    ExceptionHandler.handleException(dbe.getCause());
                                }
                                if (conn != null) {
                                    dbName = newDbName;
                                } else {
                                    // Captures dbName now for the revert runnable; setting the
                                    // combo back to it fires SELECTED again, but that name then
                                    // equals dbName, so no new task starts.
                                    final String previousDbName = dbName;
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            _dbConnectionCombo.setCurrentConnection(previousDbName);
                                        }
                                    });
                                }
                                // Follows dbName, not the outcome of this attempt: a failed switch
                                // away from connection A keeps the button enabled for A.
                                final boolean testEnabled =
                                        dbName != null && !dbName.equals("");
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        _testButton.setEnabled(testEnabled);
                                    }
                                });
                                // Called directly in doWork rather than through invokeLater; the
                                // event source is the anonymous task, since this refers to it
                                // here, and the new value is the new name on success or the old
                                // one after a failure.
                                listener.propertyChange(new PropertyChangeEvent(this, DB_NAME,
                                                                                null, dbName));
                                return null;
                            }
                        };
                        // The manager runs doWork, so this item listener returns at once.
                        RaptorTaskManager.getInstance().addTask(task);
                    }
                }
            }
        });

        setLayout(new GridBagLayout());
        Insets inset = new Insets(6, 6, 10, 6);
        // Column counter for the header row: title, checkbox, test button and combo take columns 0
        // to 3, or 0 to 2 without the checkbox. Only the title has horizontal weight, so it takes
        // the extra width and pushes the rest to the right.
        int i = 0;
        add(_reportTitle, new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                 GridBagConstraints.HORIZONTAL, inset, 0, 0));
        if (_advanced != null) {
            add(_advanced, new GridBagConstraints(i++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                  GridBagConstraints.NONE, inset, 0, 0));
        }
        add(_testButton, new GridBagConstraints(i++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                GridBagConstraints.NONE, inset, 0, 0));
        add(dbConnectionBox,
                     new GridBagConstraints(i++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                            GridBagConstraints.NONE, inset, 0, 0));

        //
        // Create a listener to respond to changes in the report context
        //
        _contextListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only NAME changes matter, and the title is read again from the selected node
                // rather than from the event's value.
                if (_selectedNode != null && evt.getPropertyName().equals("NAME")) {
                    String title = _selectedNode.title();
                    setTitle(title);
                    revalidate();
                    repaint();
                }
            }
        };
    }

    /**
     * Set the name of the database connection
     *
     * @param connectionName the name
     */
    public void setConnectionName(String connectionName) {
        _dbConnectionCombo.setCurrentConnection(connectionName);
    }

    void cleanUp() {
        // Releases the combo; the node panel is only forgotten here and stays in this container.
        _dbConnectionCombo.dispose();
        _reportPanel = null;
    }

    /**
     * Get the button to test the report.
     *
     * @return the button
     */
    public JButton testButton() {
        return _testButton;
    }

    /**
     * Get the name of the database connection.
     *
     * @return the name
     */
    public String dbName() {
        return dbName;
    }

    /**
     * Respond to the selection of a report node.
     *
     * @param node tree node
     */
    public void onSelectNode(ReportTreeNode node) {
        //
        // Remove the context listener from the previous tree node
        //
        if (_selectedNode != null) {
            // Detaches from the old node first, so a rename there no longer overwrites the title.
            _selectedNode.context().removePropertyChangeListener(_contextListener);
        }

        // node must be non-null, since its title, panel and context are all read.
        setTitle(node.title());
        setPanel(node.panel());
        node.context().addPropertyChangeListener(_contextListener);

        _selectedNode = node;

        revalidate();
        repaint();
    }

    private void setTitle(String title) {
        _reportTitle.setText(title);
    }

    private void setPanel(JPanel reportPanel) {
        // The previous node panel is removed so row 1 holds at most one; a null reportPanel leaves
        // the row empty.
        if (_reportPanel != null) {
            remove(_reportPanel);
        }
        if (reportPanel != null) {
            Insets inset = new Insets(0, 6, 6, 6);
            // The node panel spans all columns of the top row, which may use 4 when the advanced
            // checkbox is present.
            add(reportPanel,
                         new GridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.BOTH, inset, 0, 0));
        }
        _reportPanel = reportPanel;
    }
}
