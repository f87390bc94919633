package oracle.dbtools.raptor.newscriptrunner.util.transformer.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * What the database transformers share: a name as the database stores it, and the check that the
 * dictionary of the context's connection holds it.
 */
final class DbLookup {
    private DbLookup() {
    }

    /** A name as the dictionary holds it: a quoted name as written, another in upper case. */
    static String canonical(String name) {
        String n = name.trim();
        if (n.length() > 1 && n.startsWith("\"") && n.endsWith("\"")) {
            return n.substring(1, n.length() - 1);
        }
        return n.toUpperCase(Locale.ROOT);
    }

    /** True when the simple name is well formed: a quoted name, or a letter then letters, digits, _ $ #. */
    static boolean isSimpleName(String name) {
        String n = name.trim();
        return n.length() > 1 && n.startsWith("\"") && n.endsWith("\"") ? n.indexOf('"', 1) == n.length() - 1
                : n.matches("\\p{L}[\\p{L}\\p{N}_$#]*");
    }

    /**
     * True when the query (one bind: the canonical name) finds a row on the context's connection;
     * false with the reason in the context otherwise.
     */
    static boolean exists(String sql, String name, TransformContext context, Environment environment) {
        Locale locale = environment.getLocale();
        ScriptRunnerContext ctx = environment.getCtx();
        Connection conn = ctx == null ? null : ctx.getCurrentConnection();
        try {
            if (conn == null) {
                context.addError(Messages.getString(Messages.Key.CONN_REQ, locale));
                return false;
            }
            if (conn.isClosed()) {
                context.addError(Messages.getString(Messages.Key.CONN_CLOSED, locale));
                return false;
            }
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, canonical(name));
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return true;
                    }
                }
            }
            context.addError(MessageFormat.format(Messages.getString(Messages.Key.BAD_PARM_VALUE, locale), name));
        } catch (SQLException e) {
            context.addError(MessageFormat.format(Messages.getString(Messages.Key.SQL_ERR_MESSAGE, locale), name, e.getMessage()));
        }
        return false;
    }
}
