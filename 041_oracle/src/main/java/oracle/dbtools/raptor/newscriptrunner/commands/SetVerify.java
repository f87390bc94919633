/*
 * Implements SET VERIFY. As a watcher on later statements, it prints the text stored in a
 * command's "prop_printed_string" while verify is on. The string is cleared after printing, so
 * both handleEvent and doBeginWatcher can print it, yet it appears only once.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetVerify extends AForAllStmtsCommand {

    private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_VERIFY;

    public SetVerify() {
        super(m_cmdStmtSubType);
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
             ISQLCommand cmd) {
         // Printed before dispatch, so the stored text shows whichever branch below runs.
         String print_cmd = (String)cmd.getProperty("prop_printed_string");
         if(ctx.isVerifyOn() && print_cmd!=null && !print_cmd.equals("")) {
             ctx.write(print_cmd);
             cmd.setProperty("prop_printed_string", "");
         }
         if (cmd.getStmtSubType() == m_cmdStmtSubType) {
             boolean ret = doHandleCmd(conn, ctx, cmd);
             // After the context flag is set, the command's on/off status also switches this
             // listener.
             if (ret && cmd.getProperty("prop_status_boolean") != null) {
                 setCmdOn(((Boolean) cmd
                         .getProperty("prop_status_boolean")).booleanValue());
             }
             return ret;
         }else if (isListenerOn(conn, ctx, cmd)) return doHandleWatcher(conn, ctx, cmd);
         else return false;
     }

     @Override
     public void doBeginWatcher(Connection conn, ScriptRunnerContext ctx,
             ISQLCommand cmd) {
         String print_cmd = (String)cmd.getProperty("prop_printed_string");
         if(ctx.isVerifyOn() && print_cmd!=null && !print_cmd.equals("")) {
             ctx.write(print_cmd);
             cmd.setProperty("prop_printed_string", "");
         }
     }

     @Override
     public boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx,
             ISQLCommand cmd) {
         // The parsed status of the SET VERIFY command becomes the context's verify flag, which
         // both printing checks read.
         ctx.setVerify(((Boolean) cmd.getProperty("prop_status_boolean")).booleanValue());
         return true;
     }

}
