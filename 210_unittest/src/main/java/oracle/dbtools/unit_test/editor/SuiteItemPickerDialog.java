/*
 * Offers the repository's tests, or its suites other than the given one, in a list inside a
 * one-page dialog. It turns the rows picked into suite items. runDialog reads the choices under
 * the connection lock and shows them. On OK with a selection, it rebuilds the item list that
 * getSuiteItems returns. Each item carries the picked id as either a test id or a suite id, with
 * both run flags set to true.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.controls.celleditor.PairElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.ide.dialogs.OnePageWizardDialogFactory;

/**
 * Picks tests or suites of the repository to add to a suite (not the suite itself); each picked
 * one becomes an item that runs its startups and teardowns.
 */
public class SuiteItemPickerDialog {
    /** What can be picked. */
    public enum Tabs {
        /**
         * TESTS_ONLY lists tests, and any other value lists suites.
         */
        TESTS_ONLY, SUITES_ONLY
    }

    private final List<UtSuite.SuiteItem> _items = new ArrayList<UtSuite.SuiteItem>();

    /** Shows the choices; true when the user picked and pressed OK. */
    public boolean runDialog(String suiteId, Tabs tabs) {
        boolean tests = tabs == Tabs.TESTS_ONLY;
        DefaultListModel<PairElement> choices = new DefaultListModel<PairElement>();
        String sql = tests ? "select ut_id, name from ut_test order by name" //$NON-NLS-1$
                           : "select ut_sid, name from ut_suite where ut_sid <> ? order by name"; //$NON-NLS-1$
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        // If the lock is refused, the dialog still opens, with an empty list.
        if (Connections.getInstance().lock(conn)) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                if (!tests) {
                    ps.setString(1, suiteId);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        choices.addElement(new PairElement(rs.getString(1), rs.getString(2)));
                    }
                }
            } catch (SQLException e) {
                Logger.getLogger(SuiteItemPickerDialog.class.getName()).log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(null, e.getMessage(),
                        UtAddinArb.getString(tests ? "ADD_TEST" : "ADD_SUITE"), JOptionPane.ERROR_MESSAGE);
                // After the error message, the list is not shown. The finally block still unlocks
                // the connection.
                return false;
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
        JList<PairElement> list = new JList<PairElement>(choices);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        String title = UtAddinArb.getString(tests ? "ADD_TEST" : "ADD_SUITE");
        // Cancel, or OK with nothing selected, returns false and leaves the items from an earlier
        // pick unchanged.
        if (!OnePageWizardDialogFactory.runDialog(panel, list, title) || list.isSelectionEmpty()) {
            return false;
        }
        UtSuite suite = new UtSuite(suiteId);
        // The list is cleared only after a successful pick.
        _items.clear();
        for (PairElement picked : list.getSelectedValuesList()) {
            // A picked test gives (id, null, true, true), and a picked suite gives (null, id,
            // true, true).
            _items.add(suite.new SuiteItem(tests ? picked.getID() : null, tests ? null : picked.getID(), true, true));
        }
        return true;
    }

    public List<UtSuite.SuiteItem> getSuiteItems() {
        // This returns the dialog's own list, which the next successful runDialog clears and
        // refills.
        return _items;
    }
}
