package oracle.dbtools.raptor.plsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import oracle.dbtools.raptor.DBDevExtensionResource;
import oracle.dbtools.raptor.compiler.CompilerStatusDisplay;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.newscriptrunner.PLSQL;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;

/**
 * The commands of a PL/SQL unit: Compile sends the unit's text (as CREATE OR REPLACE) to its
 * connection and reports the database's errors, or its refusal, to the compile results' display
 * ({@link PLSQL#display}); Compile for Debug then compiles it with debug information. Run and Debug
 * stay disabled: the host has neither a PL/SQL runner nor a debugger.
 */
public class PLSQLController implements Controller {
    public static final int RUN_COMMAND = Ide.findOrCreateCmdID("PLSQL.Run"); //$NON-NLS-1$
    public static final int DEBUG_COMMAND = Ide.findOrCreateCmdID("PLSQL.Debug"); //$NON-NLS-1$
    public static final int COMPILE_COMMAND = Ide.findOrCreateCmdID("PLSQL.Compile"); //$NON-NLS-1$
    public static final int COMPILE_DEBUG_COMMAND = Ide.findOrCreateCmdID("PLSQL.CompileDebug"); //$NON-NLS-1$

    private static final PLSQLController INSTANCE = new PLSQLController();

    static {
        action(RUN_COMMAND, "RUN_LABEL"); //$NON-NLS-1$
        action(DEBUG_COMMAND, "DEBUG_LABEL"); //$NON-NLS-1$
        action(COMPILE_COMMAND, "COMPILE_LABEL"); //$NON-NLS-1$
        action(COMPILE_DEBUG_COMMAND, "COMPILE_DEBUG_LABEL"); //$NON-NLS-1$
    }

    private static void action(int id, String label) {
        IdeAction.get(id, DBDevExtensionResource.getString(label), (javax.swing.Icon) null).addController(INSTANCE);
    }

    private PLSQLController() {
    }

    public static PLSQLController getInstance() {
        return INSTANCE;
    }

    private static boolean isOwn(int id) {
        return id == RUN_COMMAND || id == DEBUG_COMMAND || id == COMPILE_COMMAND || id == COMPILE_DEBUG_COMMAND;
    }

    private static PlSqlNode unit(Context context) {
        if (context == null) {
            return null;
        }
        Element e = context.getNode() instanceof PlSqlNode ? context.getNode() : context.getElement();
        return e instanceof PlSqlNode ? (PlSqlNode) e : null;
    }

    public boolean update(IdeAction action, Context context) {
        if (!isOwn(action.getCommandId())) {
            return false;
        }
        updateAction(action, context);
        return true;
    }

    /** Enables the action for the context's unit (nothing is enabled for other nodes). */
    public void updateAction(IdeAction action, Context context) {
        PlSqlNode node = unit(context);
        if (node == null) {
            action.setEnabled(false);
        } else {
            updateAction(action, node);
        }
    }

    /** Compile is enabled for a unit of a connection, not for an anonymous block. */
    public static void updateAction(IdeAction action, PlSqlNode node) {
        int id = action.getCommandId();
        action.setEnabled((id == COMPILE_COMMAND || id == COMPILE_DEBUG_COMMAND) && node.getConnectionName() != null
            && !"BLOCK".equals(node.getObjectType())); //$NON-NLS-1$
    }

    public boolean handleEvent(IdeAction action, Context context) {
        int id = action.getCommandId();
        PlSqlNode node = unit(context);
        if ((id == COMPILE_COMMAND || id == COMPILE_DEBUG_COMMAND) && node != null) {
            compile(node, id == COMPILE_DEBUG_COMMAND);
            return true;
        }
        return false;
    }

    /**
     * Compiles the unit on its connection; true when the database took it without errors. The
     * database's errors (ALL_ERRORS), or the statement's refusal, go to the display.
     */
    public static boolean compile(PlSqlNode node, boolean debug) {
        CompilerStatusDisplay display = PLSQL.display;
        if (display != null) {
            display.registerAsynchronousLogPage(node);
        }
        String type = node.getObjectType();
        String name = node.getObjectName();
        boolean ok = false;
        try {
            if (display != null && ExternalUpdateTracker.isUpdatedExternally(node)) {
                display.warning(0, 0, 0, MessageFormat.format(DBDevExtensionResource.getString("CHANGED_EXTERNALLY"), type, name)); //$NON-NLS-1$
            }
            String text = node.getTextBuffer().getString().trim();
            String sql = text.regionMatches(true, 0, "CREATE", 0, 6) ? text : "CREATE OR REPLACE " + text; //$NON-NLS-1$ //$NON-NLS-2$
            Connection conn = Connections.getInstance().getConnection(node.getConnectionName());
            try (Statement st = conn.createStatement()) {
                st.execute(sql);
                if (debug) {
                    boolean body = type.endsWith(" BODY"); //$NON-NLS-1$
                    st.execute("ALTER " + (body ? type.substring(0, type.length() - 5) : type) + " \"" //$NON-NLS-1$ //$NON-NLS-2$
                        + name.replace("\"", "\"\"") + "\" COMPILE DEBUG" + (body ? " BODY" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                }
            }
            ok = reportErrors(conn, node, display);
            node.markDirty(false);
            if (ok && display != null) {
                display.outputLog(MessageFormat.format(DBDevExtensionResource.getString("COMPILED"), type, name) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (SQLException | DBException e) {
            if (display != null) {
                display.error(0, 0, 0, e.getMessage());
            }
        } finally {
            if (display != null) {
                display.unRegisterAsynchronousLogPage();
            }
        }
        return ok;
    }

    /** Hands the unit's errors and warnings to the display; true when there is no error. */
    private static boolean reportErrors(Connection conn, PlSqlNode node, CompilerStatusDisplay display) throws SQLException {
        boolean ok = true;
        try (PreparedStatement ps = conn.prepareStatement(
            "SELECT line, position, text, attribute FROM all_errors WHERE owner = ? AND name = ? AND type = ? ORDER BY sequence")) { //$NON-NLS-1$
            ps.setString(1, (String) node.getProperty("SCHEMA")); //$NON-NLS-1$
            ps.setString(2, node.getObjectName());
            ps.setString(3, node.getObjectType());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    boolean warning = "WARNING".equalsIgnoreCase(rs.getString(4)); //$NON-NLS-1$
                    ok &= warning;
                    if (display != null && warning) {
                        display.warning(rs.getInt(1) - 1, rs.getInt(2), 0, rs.getString(3));
                    } else if (display != null) {
                        display.error(rs.getInt(1) - 1, rs.getInt(2), 0, rs.getString(3));
                    }
                }
            }
        }
        return ok;
    }
}
