/*
 * Ties the DBMS output pane to the script runner: when a script starts and the pane's state is on
 * for the connection, each SetServerOutput listener registered for all statements is set on. The
 * per-statement callbacks do nothing.
 */
package oracle.dbtools.worksheet.commands;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.SetServerOutput;
import oracle.dbtools.worksheet.commands.dbmsoutput.AbstractOutputPane;
import oracle.dbtools.worksheet.commands.dbmsoutput.DbmsOutputPane;

/**
 * At the start of a script, if the DBMS output pane is on for the connection,
 * turns SET SERVEROUTPUT on in the script runner.
 */
public class SetServerOutputForDBMSTab extends CommandListener {

    @Override
    public void beginScript(Connection connection, ScriptRunnerContext ctx) {
        AbstractOutputPane outputPane = DbmsOutputPane.getInstance();
        // The pane may not exist yet, and this only ever turns output on, never off.
        if ((outputPane != null) && (outputPane.getState(connection))) {
            toogleScriptRunnerSetServerOutputOn(true, connection, ctx);
        }
    }

    private void toogleScriptRunnerSetServerOutputOn(boolean oon, Connection connection, ScriptRunnerContext ctx) {
        // The registry list is cast through a raw List to reach the wanted type. Each entry is
        // still filtered with instanceof, so other listeners in the list are skipped.
        @SuppressWarnings({ "unchecked", "rawtypes" })
        List<CommandListener> listeners = (List<CommandListener>) (List) CommandRegistry.getListeners(connection, ctx).get(SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        for (Object commandListener : listeners) {
            if (commandListener instanceof SetServerOutput) {
                ((SetServerOutput) commandListener).setCmdOn(oon);
            }
        }
    }

    @Override
    public void beginEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Note: do nothing
    }

    @Override
    public void endEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Note: do nothing
    }

    @Override
    public boolean handleEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Returns false for every statement, so this listener never claims one.
        return false;
    }

}
