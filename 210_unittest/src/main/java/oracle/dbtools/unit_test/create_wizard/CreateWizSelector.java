/*
 * Lists the functions and procedures, standalone or in packages, owned by the user of the chosen
 * connection, and builds the wizard's test from the one picked. Choosing a connection refills the
 * list. Selecting a row enables Next. Leaving the step with a row other than the last one chosen
 * replaces the context's test, so later steps are told through CreateWizPanel's check that the
 * test changed.
 */
package oracle.dbtools.unit_test.create_wizard;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Step: the operation to test, a function or procedure (standalone or of a package) of the user of
 * a connection. Leaving the step with another operation makes a new test of it.
 */
public class CreateWizSelector extends CreateWizPanel {
    private static final long serialVersionUID = 1L;

    /** The key of the connection to preselect in the traversable context (or null). */
    static final String CONNECTION = "UT_CREATE_WIZ_CONNECTION"; //$NON-NLS-1$

    /** An operation: owner, object, procedure of a package (or null), type, overload. */
    private static final class Operation {
        /**
         * call is null for standalone operations, whose procedure_name is null in the dictionary;
         * overload is null wherever the row has none.
         */
        final String owner, object, call, type, overload;

        Operation(String owner, String object, String call, String type, String overload) {
            this.owner = owner;
            this.object = object;
            this.call = call;
            this.type = type;
            this.overload = overload;
        }

        @Override
        public String toString() {
            // Shown, for example, as PKG.GET_RATE (2) for the second overload of a package member,
            // or as GET_RATE for a standalone one.
            return object + (call != null ? "." + call : "") + (overload != null ? " (" + overload + ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }

    private final JComboBox<String> _connections = new JComboBox<String>(Connections.getInstance().getConnNames());
    private final DefaultListModel<Operation> _operations = new DefaultListModel<Operation>();
    private final JList<Operation> _list = new JList<Operation>(_operations);
    private Operation _chosen;

    public CreateWizSelector() {
        setLayout(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        top.add(new JLabel(CreateWizArb.getString(CreateWizArb.OPERATION_LABEL)), BorderLayout.NORTH);
        top.add(_connections, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(_list), BorderLayout.CENTER);
        _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _connections.addActionListener(e -> listOperations());
        // Back stays off on this first step, and Next and Finish follow the selection.
        _list.addListSelectionListener(e -> enableButtons(false, _list.getSelectedValue() != null));
    }

    @Override
    public void onEntry(TraversableContext tc) {
        super.onEntry(tc);
        // Preselects the connection only until an operation has been chosen, so coming back to the
        // step keeps the user's connection.
        if (_chosen == null && tc.get(CONNECTION) != null) {
            _connections.setSelectedItem(tc.get(CONNECTION));
        }
        // Fills the list on the first entry; later entries keep the rows and their selection.
        if (_operations.isEmpty()) {
            listOperations();
        }
        enableButtons(false, _list.getSelectedValue() != null);
    }

    private void listOperations() {
        // Cleared first, so a connection that fails or is not locked leaves an empty list and no
        // selection.
        _operations.clear();
        String name = (String) _connections.getSelectedItem();
        if (name == null) {
            return;
        }
        try {
            Connection conn = Connections.getInstance().getConnection(name);
            if (Connections.getInstance().lock(conn)) {
                // Rows of a package with a null procedure_name are the package itself and are left
                // out; rows sort by object, then member, then overload as a number, so 10 follows
                // 9.
                try (PreparedStatement ps = conn.prepareStatement(
                        "select owner, object_name, procedure_name, object_type, overload from all_procedures" //$NON-NLS-1$
                        + " where owner = user and object_type in ('FUNCTION', 'PROCEDURE', 'PACKAGE')" //$NON-NLS-1$
                        + " and (object_type <> 'PACKAGE' or procedure_name is not null) order by 2, 3, cast(overload as integer)"); //$NON-NLS-1$
                     ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        _operations.addElement(new Operation(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));
                    }
                } finally {
                    // Unlocks in finally even when the query fails.
                    Connections.getInstance().unlock(conn);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(CreateWizSelector.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
    }

    @Override
    public void onExit(TraversableContext tc) throws TraversalException {
        super.onExit(tc);
        Operation op = _list.getSelectedValue();
        // Compared by identity: the same row keeps the test and what later steps added to it,
        // while any other row, even an equal one listed again after a connection change, makes a
        // new test.
        if (op != null && op != _chosen) {
            _chosen = op;
            // setTest also makes the test's first implementation, which the later steps edit.
            getCreateWizContext().setTest(new UtTest(null, op.object, op.call, op.type, op.owner, op.overload,
                                                     (String) _connections.getSelectedItem()));
        }
    }

    @Override
    public Object getExitTransition() {
        return "OPTIONS_TRANS"; //$NON-NLS-1$
    }
}
