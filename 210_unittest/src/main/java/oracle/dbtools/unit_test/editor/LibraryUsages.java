/*
 * Lists the names of the tests and suites that use one library entry, read from the repository on
 * each updateUI call. The entry's kind picks one query. Startups and teardowns are looked up for
 * both tests and suites. Validations and any other kind are looked up only for tests, through
 * their implementations. The entry's library id is bound to every placeholder of the chosen query,
 * and each row's name is added to the list model that the scrolled list shows.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.testObjects.UtLibraryItem;

/**
 * The Usages tab of the library editor: the tests and suites whose startups, teardowns,
 * validations or dynamic value queries subscribe to the entry.
 */
public class LibraryUsages extends JPanel {
    private static final long serialVersionUID = 1L;

    private final DefaultListModel<String> _names = new DefaultListModel<String>();

    public LibraryUsages(UtLibraryEditor editor) {
        super(new BorderLayout());
        add(new JScrollPane(new JList<String>(_names)), BorderLayout.CENTER);
    }

    public void updateUI(UtLibraryItem item) {
        // The list is cleared first. If the lock is refused or the query fails, the previous
        // entry's usages are not left on view.
        _names.clear();
        String sql;
        switch (item.getKind()) {
            case STARTUP:
                // The union drops duplicate names, so a test and a suite with the same name are
                // listed once.
                sql = "select t.name from ut_test t, ut_startups s where s.ut_id = t.ut_id and s.lib_startup_id = ?" //$NON-NLS-1$
                    + " union select u.name from ut_suite u, ut_startups s where s.ut_sid = u.ut_sid and s.lib_startup_id = ?"; //$NON-NLS-1$
                break;
            case TEARDOWN:
                sql = "select t.name from ut_test t, ut_teardowns s where s.ut_id = t.ut_id and s.lib_teardown_id = ?" //$NON-NLS-1$
                    + " union select u.name from ut_suite u, ut_teardowns s where s.ut_sid = u.ut_sid and s.lib_teardown_id = ?"; //$NON-NLS-1$
                break;
            case VALIDATION:
                // The distinct keyword lists a test once, even when several of its implementations
                // or validations use the entry.
                sql = "select distinct t.name from ut_test t, ut_test_impl i, ut_validations v where i.ut_id = t.ut_id and v.uti_id = i.uti_id" //$NON-NLS-1$
                    + " and v.lib_validation_id = ?"; //$NON-NLS-1$
                break;
            default:
                sql = "select distinct t.name from ut_test t, ut_test_impl i where i.ut_id = t.ut_id and i.lib_dyn_query_id = ?"; //$NON-NLS-1$
        }
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        // Nothing is queried when the lock is refused, and the list stays empty. The finally
        // unlock runs only after a granted lock.
        if (Connections.getInstance().lock(conn)) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                // The bound is the number of '?' characters in the text. Both startup and teardown
                // queries hold 2 and get the same library id twice; the other queries hold 1.
                for (int i = 1; i <= sql.length() - sql.replace("?", "").length(); i++) {
                    ps.setString(i, item.getRef().getLibId());
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        _names.addElement(rs.getString(1));
                    }
                }
            } catch (SQLException e) {
                // A failure is only logged. Names read before it stay in the list.
                Logger.getLogger(LibraryUsages.class.getName()).log(Level.WARNING, e.getMessage(), e);
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
    }
}
