/*
 * Deletes stored run results from the repository: those of one test, of one suite, or all of them.
 * Each public entry point passes a title, an optional id and its delete statements to purge.
 * Nothing happens unless the user confirms and the connection's lock is obtained.
 */
package oracle.dbtools.unit_test.manage_objects;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Purges stored run results from the repository, after the user confirms: those of a test, of a
 * suite, or all of them.
 */
public final class PurgeResultsDialog {
    private PurgeResultsDialog() {
    }

    public static void purgeTest(String testId) {
        purge(UtAddinArb.getString("PURGE_TEST_RESULTS"), testId, "delete from UT_TEST_RESULTS where UT_ID = ?"); //$NON-NLS-1$
    }

    public static void purgeSuite(String suiteId) {
        purge(UtAddinArb.getString("PURGE_SUITE_RESULTS"), suiteId, "delete from UT_SUITE_RESULTS where UT_SID = ?"); //$NON-NLS-1$
    }

    public static void purgeAll() {
        purge(UtAddinArb.getString("PURGE_RESULTS"), null, "delete from UT_SUITE_RESULTS", "delete from UT_TEST_RESULTS"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static void purge(String title, String id, String... statements) {
        // The title followed by "?" is the question shown; on cancel, nothing is deleted.
        if (!MessageDialog.confirm(Ide.getMainWindow(), title + "?", title, null)) { //$NON-NLS-1$
            return;
        }
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        // When the lock is not granted, the purge is skipped without a message.
        if (Connections.getInstance().lock(conn)) {
            try {
                for (String sql : statements) {
                    try (PreparedStatement ps = conn.prepareStatement(sql)) {
                        // The id is bound only for the test and suite statements; purgeAll passes
                        // null, and its statements have no parameter.
                        if (id != null) {
                            ps.setString(1, id);
                        }
                        ps.executeUpdate();
                    }
                }
                // One commit after every statement has run, so that purgeAll clears suite and test
                // results together. A SQLException is logged and shown to the user instead.
                conn.commit();
            } catch (SQLException e) {
                Logger.getLogger(PurgeResultsDialog.class.getName()).log(Level.WARNING, e.getMessage(), e);
                MessageDialog.error(Ide.getMainWindow(), e.getLocalizedMessage(), title, null);
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
    }
}
