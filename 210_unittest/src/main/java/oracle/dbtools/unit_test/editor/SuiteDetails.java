/*
 * Shows and edits a suite's startup hooks, its tests and nested suites, and its teardown hooks, in
 * three titled tables. updateUI loads the suite's lists into the models under a loading flag.
 * After that, any table change marks the owning editor dirty and refreshes its tool bar actions.
 * The models hold copies of the lists, so added or removed rows reach the suite only on commit.
 * Commit stops cell editing, copies each model's rows into the suite and saves it. The item
 * objects themselves are shared, so a check-box edit changes the suite's item at once. rollback
 * builds the suite anew from its id and shows that.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.codehook.CodeHookLookup;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.startup.StartupRegistry;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.teardown.TearDownRegistry;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

/**
 * The Details tab of the suite editor: the suite's startups, its tests and nested suites (whether
 * each runs its startups and teardowns) and its teardowns, kept in the suite until committed.
 */
public class SuiteDetails extends JPanel implements CodeHookLookup {
    private static final long serialVersionUID = 1L;

    /**
     * updateUI sets this field. Both commit and rollback use it, so updateUI must run before
     * either of them.
     */
    private UtSuite _suite;
    private final JLabel _name = new JLabel();
    private final StartupListTableModel _startups = new StartupListTableModel(this);
    private final TestDetails.TeardownListModel _teardowns = new TestDetails.TeardownListModel(this);
    private final ItemsModel _items = new ItemsModel();
    /**
     * These tables are kept so that stopEditing can end any cell edit in all three.
     */
    private final List<JTable> _tables = new ArrayList<JTable>();
    /**
     * These are the add and remove buttons that setEditable enables or disables as a group.
     */
    private final List<JButton> _buttons = new ArrayList<JButton>();
    /**
     * While this is true, model events raised by loading or by setEditable do not mark the editor
     * dirty.
     */
    private boolean _loading;

    public SuiteDetails(UtSuiteEditor editor) {
        super(new BorderLayout());
        JPanel body = new JPanel(new GridLayout(0, 1));
        body.add(panel(UtAddinArb.getString("STARTUP_PROCESS"), _startups, new AbstractAction("+") {
            public void actionPerformed(ActionEvent e) {
                // The new startup is of the first kind in the registry's list of values.
                _startups.addRow(StartupRegistry.getInstanceFor(StartupRegistry.getLovValues().get(0)));
            }
        }));
        // The items table gets no add button here, only the remove button built in panel.
        body.add(panel(UtAddinArb.getString("MAIN_TEST"), _items, null));
        body.add(panel(UtAddinArb.getString("TEARDOWN_PROCESS"), _teardowns, new AbstractAction("+") {
            public void actionPerformed(ActionEvent e) {
                _teardowns.addRow(TearDownRegistry.getInstanceFor(TearDownRegistry.getLovValues().get(0)));
            }
        }));
        JPanel content = new JPanel(new BorderLayout());
        content.add(_name, BorderLayout.NORTH);
        content.add(body, BorderLayout.CENTER);
        add(new JScrollPane(content), BorderLayout.CENTER);
        // an edit of the hooks or the items marks the editor changed: Commit Changes offers it
        javax.swing.event.TableModelListener edited = e -> {
            // With no editor, edits are kept but nothing is marked.
            if (!_loading && editor != null) {
                editor.markDirty(true);
                View.updateToolbarActions(getToolbar());
            }
        };
        _startups.addTableModelListener(edited);
        _items.addTableModelListener(edited);
        _teardowns.addTableModelListener(edited);
    }

    /**
     * Builds the titled table for one model and registers it for stopEditing. The buttons are
     * registered for setEditable. add may be null, in which case only the remove button appears.
     */
    private JPanel panel(String title, ListTableModel<?> model, AbstractAction add) {
        JTable table = new JTable();
        model.setTable(table);
        table.setPreferredScrollableViewportSize(new Dimension(400, 60));
        _tables.add(table);
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        if (add != null) {
            JButton b = new JButton(add);
            _buttons.add(b);
            buttons.add(b);
        }
        // The remove action is enabled only while the model is editable and rows are selected.
        JButton remove = new JButton(model.getRemoveSelectedAction());
        _buttons.add(remove);
        buttons.add(remove);
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(title));
        p.add(new JScrollPane(table), BorderLayout.CENTER);
        p.add(buttons, BorderLayout.EAST);
        return p;
    }

    /** The tool bar of the tab (the editor gives one); shown above the details. */
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        Toolbar bar = getToolbar();
        if (bar != null && bar.getParent() != this) {
            add(bar, BorderLayout.NORTH);
        }
    }

    public void updateUI(UtSuite suite) {
        _loading = true;
        try {
            _suite = suite;
            _name.setText(suite.getSuiteName());
            // setRowList copies each list, so the suite's own lists are not changed before commit.
            _startups.setRowList(suite.getStartupCodeHooks());
            _items.setRowList(suite.getItems());
            _teardowns.setRowList(suite.getTeardownCodeHooks());
        } finally {
            _loading = false;
        }
    }

    public void commit() throws ObjectUpdateException {
        // Editing is stopped first, so a value still open in a cell editor reaches the model
        // before the rows are copied.
        stopEditing();
        _suite.setStartupCodeHooks(new ArrayList<IStartup>(_startups.getRowList()));
        _suite.setTeardownCodeHooks(new ArrayList<ITeardown>(_teardowns.getRowList()));
        _suite.setItems(new ArrayList<UtSuite.SuiteItem>(_items.getRowList()));
        _suite.save(true);
    }

    public void rollback() {
        // Only the id is kept from the suite shown. Uncommitted rows in the models are replaced.
        updateUI(new UtSuite(_suite.getSid()));
    }

    public void setEditable(boolean editable) {
        // setEditable on a model fires a data-changed event. The flag keeps that event from
        // marking the editor dirty.
        _loading = true; // no edit
        try {
            _startups.setEditable(editable);
            _items.setEditable(editable);
            _teardowns.setEditable(editable);
        } finally {
            _loading = false;
        }
        // The buttons follow the editable state, whatever the current selection.
        for (JButton b : _buttons) {
            b.setEnabled(editable);
        }
    }

    public void stopEditing() {
        for (JTable t : _tables) {
            if (t.isEditing()) {
                t.getCellEditor().stopCellEditing();
            }
        }
    }

    /** The suite's tests and nested suites: name, run startups, run teardowns. */
    private static class ItemsModel extends ListTableModel<UtSuite.SuiteItem> {
        private static final long serialVersionUID = 1L;

        ItemsModel() {
            super(new String[] { UiArb.get("PARAMETER_NAME"), UtAddinArb.getString("STARTUP_PROCESS"),
                                 UtAddinArb.getString("TEARDOWN_PROCESS") }, null);
        }

        @Override
        protected Object getValueAt(UtSuite.SuiteItem row, int column) {
            // Column 0 shows the name, 1 the run-startups flag and 2 the run-teardowns flag. Any
            // other index reads like column 2.
            return column == 0 ? row.getName() : column == 1 ? row.runStartup() : row.runTeardown();
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // The Boolean class makes both flag columns draw and edit as check boxes.
            return column == 0 ? String.class : Boolean.class;
        }

        @Override
        protected boolean isCellEditable(UtSuite.SuiteItem row, int column) {
            // The name column is read-only, and both flag columns are editable.
            return column > 0;
        }

        @Override
        protected void setValueAt(Object value, UtSuite.SuiteItem row, int column) {
            // The base class fires the row update after this call, which marks the editor dirty.
            if (column == 1) {
                row.setRunStartup(Boolean.TRUE.equals(value));
            } else if (column == 2) {
                row.setRunTeardown(Boolean.TRUE.equals(value));
            }
        }
    }
}
