/*
 * Shows and edits one test: its call, its startups and its teardowns. For the implementation
 * chosen in the combo, it also edits that implementation's arguments, dynamic value query and
 * validations. updateUI fills every part under a loading flag. After that, edits in the hook
 * tables, the argument panel or the query editor mark the owning editor dirty and refresh its tool
 * bar. Table rows are copies that keepEdits hands back to the test and the implementation.
 * keepEdits runs when another implementation is chosen and again on commit, which then saves the
 * test. rollback builds the test anew from its id and shows the same implementation by name.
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.codehook.CodeHookLookup;
import oracle.dbtools.unit_test.process_validation.IValidation;
import oracle.dbtools.unit_test.process_validation.ValidationRegistry;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.startup.StartupRegistry;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.teardown.TearDownRegistry;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

/**
 * The Details tab of the test editor: the test's call, its startups and teardowns, and of the
 * implementation chosen its arguments (with the expected result), dynamic value query and validations. Changes are kept
 * in the test until they are committed.
 */
public class TestDetails extends JPanel implements CodeHookLookup {
    private static final long serialVersionUID = 1L;

    /**
     * updateUI sets this field. keepEdits, commit and rollback all need it to be set.
     */
    private UtTest _test;
    /**
     * The implementation shown, or null when the test has none.
     */
    private UtTestImpl _impl;
    private final JLabel _call = new JLabel();
    private final JComboBox<String> _impls = new JComboBox<String>();
    private final StartupListTableModel _startups = new StartupListTableModel(this);
    private final ValidationListTableModel _validations = new ValidationListTableModel(this);
    private final TeardownListModel _teardowns = new TeardownListModel(this);
    private final ParamPanel _params = new ParamPanel(false);
    private final JLabel _query = new JLabel();
    /**
     * Replaced on each showImpl call, this holds the query as the hook editor changes it.
     */
    private DynamicValueQuery _dvq = new DynamicValueQuery();
    private final List<JTable> _tables = new ArrayList<JTable>();
    /**
     * These buttons, including the remove buttons and the query button, follow setEditable.
     */
    private final List<JButton> _addButtons = new ArrayList<JButton>();
    /**
     * While this is true, events from filling the widgets neither mark the editor dirty nor switch
     * the implementation.
     */
    private boolean _loading;

    public TestDetails(UtTestEditor editor) {
        super(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout(6, 0));
        top.add(_call, BorderLayout.CENTER);
        top.add(_impls, BorderLayout.EAST);
        JPanel body = new JPanel(new GridLayout(0, 1));
        body.add(hookPanel(UtAddinArb.getString("STARTUP_PROCESS"), _startups, new AbstractAction("+") {
            public void actionPerformed(ActionEvent e) {
                _startups.addRow(StartupRegistry.getInstanceFor(StartupRegistry.getLovValues().get(0)));
            }
        }));
        _params.setBorder(BorderFactory.createTitledBorder(UtAddinArb.getString("PARAMETERS")));
        // the implementation's dynamic value query (its rows are the runs), edited in the hook editor
        JButton editQuery = new JButton("...");
        editQuery.addActionListener(e -> {
            // The hook editor works on _dvq. The implementation is changed only when that dialog
            // returns true.
            if (_impl != null && new CodeHookEditor(_dvq, this).runDialog()) {
                // A query that is blank after trimming is stored as null; any other query is
                // stored as its XML. The library reference is stored either way.
                _impl.setDynamicQuery(_dvq.getQuery().trim().isEmpty() ? null : _dvq.getXml());
                _impl.setDynamicQueryLibRef(_dvq.getLibraryRef());
                showQuery();
                // The editor is marked directly, because the query is not part of any table or of
                // the PARAMS events.
                edited(editor);
            }
        });
        _addButtons.add(editQuery);
        JPanel query = new JPanel(new BorderLayout(6, 0));
        query.add(new JLabel(UtAddinArb.getString(UtAddinArb.DVQ_LABEL)), BorderLayout.WEST);
        query.add(_query, BorderLayout.CENTER);
        query.add(editQuery, BorderLayout.EAST);
        JPanel args = new JPanel(new BorderLayout());
        args.add(_params, BorderLayout.CENTER);
        args.add(query, BorderLayout.SOUTH);
        body.add(args);
        body.add(hookPanel(UtAddinArb.getString("VALIDATION_PROCESS"), _validations, new AbstractAction("+") {
            public void actionPerformed(ActionEvent e) {
                _validations.addRow(ValidationRegistry.getInstanceFor(ValidationRegistry.getLovValues().get(0)));
            }
        }));
        body.add(hookPanel(UtAddinArb.getString("TEARDOWN_PROCESS"), _teardowns, new AbstractAction("+") {
            public void actionPerformed(ActionEvent e) {
                _teardowns.addRow(TearDownRegistry.getInstanceFor(TearDownRegistry.getLovValues().get(0)));
            }
        }));
        JPanel content = new JPanel(new BorderLayout());
        content.add(top, BorderLayout.NORTH);
        content.add(body, BorderLayout.CENTER);
        add(new JScrollPane(content), BorderLayout.CENTER);
        // an edit of the hooks or the arguments marks the editor changed: Commit Changes offers it
        javax.swing.event.TableModelListener edited = e -> edited(editor);
        _startups.addTableModelListener(edited);
        _validations.addTableModelListener(edited);
        _teardowns.addTableModelListener(edited);
        // ParamPanel fires PARAMS for each argument, status or error-code edit.
        _params.addPropertyChangeListener("PARAMS", e -> edited(editor));
        _impls.addActionListener(e -> {
            // Ignored while loading, because refilling the combo and setSelectedItem in showImpl
            // also fire this listener. Before switching, open cell edits are stopped, and the
            // status and hooks are written into the implementation that is being left.
            if (!_loading && _test != null && _impls.getSelectedItem() != null) {
                stopEditing();
                keepEdits();
                showImpl(_test.getImpl((String) _impls.getSelectedItem()));
            }
        });
    }

    private JPanel hookPanel(String title, ListTableModel<?> model, AbstractAction add) {
        JTable table = new JTable();
        model.setTable(table);
        table.setPreferredScrollableViewportSize(new Dimension(400, 60));
        _tables.add(table);
        JButton addButton = new JButton(add);
        JButton remove = new JButton(model.getRemoveSelectedAction());
        _addButtons.add(addButton);
        _addButtons.add(remove);
        // The button takes its enabled state from the action. It is set again on each selection
        // change, so it follows isEnabled, which checks editability and the selection.
        table.getSelectionModel().addListSelectionListener(e -> remove.setEnabled(remove.getAction().isEnabled()));
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        buttons.add(addButton);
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

    /** Shows the test and its implementation of that name (the first when there is none). */
    public void updateUI(UtTest test, String implName) {
        _loading = true;
        try {
            _test = test;
            _call.setText(test.getTestName() + ": " + test.getTestCall());
            _impls.removeAllItems();
            for (UtTestImpl impl : test.getImpls()) {
                _impls.addItem(impl.getName());
            }
            // An implName that is null or not found falls back to the first implementation. With
            // no implementations, impl is null and showImpl sets only _impl.
            UtTestImpl impl = implName == null ? null : test.getImpl(implName);
            if (impl == null && !test.getImpls().isEmpty()) {
                impl = test.getImpls().get(0);
            }
            _startups.setRowList(test.getStartupCodeHooks());
            _teardowns.setRowList(test.getTeardownCodeHooks());
            showImpl(impl);
        } finally {
            _loading = false;
        }
    }

    private void showImpl(UtTestImpl impl) {
        // The caller's flag is saved and restored. Called from updateUI, it stays true until
        // updateUI ends; called from the combo listener, it returns to false.
        boolean loading = _loading;
        _loading = true;
        try {
            _impl = impl;
            if (impl != null) {
                // The combo listener that this call fires is ignored, because _loading is true
                // here.
                _impls.setSelectedItem(impl.getName());
                _params.updateUI(impl);
                _validations.setRowList(impl.getValidationCodeHooks());
                _dvq = new DynamicValueQuery();
                // A new query object is loaded from the implementation's stored XML, so edits made
                // to a previous implementation's query do not carry over.
                _dvq.loadFromXml(impl.getDynamicQuery());
                _dvq.setLibraryRef(impl.getDynamicQueryLibRef());
                showQuery();
            }
        } finally {
            _loading = loading;
        }
    }

    private void showQuery() {
        // With a library reference, its display name is shown; otherwise the query text is shown.
        _query.setText(_dvq.getLibraryRef() != null ? _dvq.getDisplayName() : _dvq.getQuery());
    }

    private void edited(UtTestEditor editor) {
        // With no editor, edits are kept but nothing is marked.
        if (!_loading && editor != null) {
            editor.markDirty(true);
            View.updateToolbarActions(getToolbar());
        }
    }

    public UtTestImpl getTestImpl() {
        return _impl;
    }

    /** Hands the edits of the tables to the test and the implementation shown. */
    private void keepEdits() {
        // The lists are copied, so later table edits do not reach the test until keepEdits runs
        // again.
        _test.setStartupCodeHooks(new ArrayList<IStartup>(_startups.getRowList()));
        _test.setTeardownCodeHooks(new ArrayList<ITeardown>(_teardowns.getRowList()));
        // With no implementation, only the test's hooks are handed back.
        if (_impl != null) {
            _impl.setValidationCodeHooks(new ArrayList<IValidation>(_validations.getRowList()));
            // Argument values already sit in the row objects. Only the status and the error code
            // are read from the widgets here.
            _impl.setExpectedStatus(_params.getExpectedStatus());
            _impl.setExpectedErrorCode(_params.getExpectedErrorCode());
        }
    }

    /** Saves the test with the edits shown. */
    public void commit() throws ObjectUpdateException {
        // The order matters. Open cell edits must reach the models before keepEdits copies them,
        // and the copies must be in place before the save.
        stopEditing();
        keepEdits();
        _test.save(true);
    }

    /** Shows the test as the repository has it again. */
    public void rollback() {
        // The implementation name is kept, so the same implementation shows if the reloaded test
        // still has it; otherwise the first one shows.
        updateUI(new UtTest(_test.getId()), _impl == null ? null : _impl.getName());
    }

    public void setEditable(boolean editable) {
        boolean loading = _loading;
        // setEditable on the models fires data-changed events. The flag keeps those events from
        // marking the editor dirty, and the previous flag is restored afterwards.
        _loading = true; // no edit
        try {
            _startups.setEditable(editable);
            _validations.setEditable(editable);
            _teardowns.setEditable(editable);
            _params.setEditable(editable);
        } finally {
            _loading = loading;
        }
        // This enables the remove buttons too, whatever the selection, until the next selection
        // change sets them from their actions again.
        for (JButton b : _addButtons) {
            b.setEnabled(editable);
        }
    }

    /** Ends the edit of a cell, keeping its value. */
    public void stopEditing() {
        for (JTable t : _tables) {
            if (t.isEditing()) {
                t.getCellEditor().stopCellEditing();
            }
        }
        // The argument table sits inside ParamPanel and is not in _tables, so it is stopped
        // separately.
        _params.stopEditing();
    }

    /** The teardowns of a test or suite: one hook a row. */
    static class TeardownListModel extends CodeHookListTableModel<ITeardown> {
        /**
         * Column 0 has an empty header and shows ""; column 1 holds the hook object itself.
         */
        TeardownListModel(CodeHookLookup lookup) {
            super(new String[] { "", UtAddinArb.getString("TEARDOWN_PROCESS") }, null);
            _lookup = lookup;
        }

        @Override
        protected Object getValueAt(ITeardown row, int column) {
            // Returning the hook itself lets the column's renderer and editor work on the object
            // rather than on its text.
            return column == 1 ? row : "";
        }

        @Override
        protected boolean isCellEditable(ITeardown row, int column) {
            return column == 1;
        }

        @Override
        protected void setValueAt(Object value, ITeardown row, int column) {
            // The comparison is by identity, so an editor that returns the same hook changes
            // nothing. A different object replaces the row in place, and the base class then fires
            // the row update.
            if (column == 1 && value != row) {
                getRowList().set(getRowList().indexOf(row), (ITeardown) value);
            }
        }
    }
}
