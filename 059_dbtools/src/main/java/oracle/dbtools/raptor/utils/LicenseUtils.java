package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Whether the user may use a feature of a separately licensed management pack on a connection:
 * only where the database enables the pack (its parameter {@code control_management_pack_access}
 * names it). Elsewhere the user is told why the feature does not open, and the answer is no.
 */
public final class LicenseUtils {
    private LicenseUtils() {
    }

    /** Whether the connection's database enables the tuning pack (SQL monitoring, tuning advice). */
    public static boolean requiresTuning(String connName) {
        return requires(connName, "TUNING"); //$NON-NLS-1$
    }

    /** Whether the connection's database enables the diagnostics pack (ASH, AWR, sessions). */
    public static boolean requiresDiag(String connName) {
        return requires(connName, "DIAGNOSTIC"); //$NON-NLS-1$
    }

    /** Whether the connection's database enables the change management pack. */
    public static boolean requiresChangeManagement(String connName) {
        return requires(connName, "CHANGE"); //$NON-NLS-1$
    }

    /** Whether the connection's database enables advanced compression. */
    public static boolean requiresCompression(String connName) {
        return requires(connName, "COMPRESSION"); //$NON-NLS-1$
    }

    private static boolean requires(String connName, String pack) {
        String enabled = null;
        try {
            Connection conn = Connections.getInstance().getConnection(connName);
            try (PreparedStatement ps = conn.prepareStatement("select value from v$parameter where name = ?")) { //$NON-NLS-1$
                ps.setString(1, "control_management_pack_access"); //$NON-NLS-1$
                try (ResultSet rs = ps.executeQuery()) {
                    enabled = rs.next() ? rs.getString(1) : null;
                }
            }
        } catch (DBException e) { // the connection could not be had: that is what the user is told
            MessageDialog.error(Ide.getMainWindow(),
                MessageFormat.format(ConnectionMessages.getString("CONNECTION_FAILED"), connName, e.getMessage()), //$NON-NLS-1$
                ConnectionMessages.getString("CONNECTION_FAILED_TITLE"), null); //$NON-NLS-1$
            return false;
        } catch (SQLException | RuntimeException e) {
            Logger.getLogger(LicenseUtils.class.getName()).log(Level.FINE, e.getMessage(), e);
        }
        if (enabled != null && enabled.toUpperCase().contains(pack)) {
            return true;
        }
        MessageDialog.information(Ide.getMainWindow(),
            MessageFormat.format(ConnectionMessages.getString("PACK_NOT_ENABLED"), pack, connName), //$NON-NLS-1$
            ConnectionMessages.getString("PACK_NOT_ENABLED_TITLE"), null); //$NON-NLS-1$
        return false;
    }
}
