/*
 * Implements SET ECHO. doBeginWatcher echoes each command's original text before it runs, prefixed
 * by the context prompt or "> " when none is set, and followed by the statement terminator and a
 * newline. doHandleCmd echoes the SET ECHO command itself when echo was already on, and then
 * stores the new state.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetEcho extends AForAllStmtsCommand
{
  private static final SQLCommand.StmtSubType s_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_ECHO;

  public SetEcho()
  {
    super( s_cmdStmtSubType );
  }

  @Override
  public void doBeginWatcher( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
    String prompt = "> ";
    if (a_ctx.getPrompt() != null && a_ctx.getPrompt().length() > 0)
      prompt = a_ctx.getPrompt();
    try
    {
      // On the command line, a top-level command is echoed only to the spool buffer. A nested
      // command, for example one run from a script, is echoed to the main output stream.
      if (a_ctx.isCommandLine()) {
        if (a_ctx.getTopLevel()) {
          // Pending main-stream output is flushed before the echo is written to the spool buffer.
          a_ctx.getOutputStream().flush();
          BufferedOutputStream outputWriter = (BufferedOutputStream) a_ctx
            .getProperty("Spool.out.buffer");
          // Without a spool buffer, a top-level command is not echoed at all by this method.
          if (outputWriter != null) {
            outputWriter.write(ScriptRunnerContext
              .stringToByteArrayForScriptRunner(prompt + a_cmd.getSQLOrig()));
            outputWriter.write(ScriptRunnerContext
              .stringToByteArrayForScriptRunner(a_cmd.getStatementTerminator()
                + "\n"));
          }
        } else {
        		a_ctx.getOutputStream().write(ScriptRunnerContext
                      .stringToByteArrayForScriptRunner(prompt + a_cmd.getSQLOrig()));
        		a_ctx.getOutputStream().write(ScriptRunnerContext
                              .stringToByteArrayForScriptRunner(a_cmd.getStatementTerminator()
                                      + "\n"));
        		// out before the command runs: HOST's and AQ's output do not go through this stream
        		a_ctx.getOutputStream().flush();
        }
      } else {
        // Outside the command line, the echo is written to the main stream without a flush.
        a_ctx.getOutputStream().write(
          ScriptRunnerContext.stringToByteArrayForScriptRunner(prompt + a_cmd
            .getSQLOrig()));
        a_ctx.getOutputStream().write(
          ScriptRunnerContext.stringToByteArrayForScriptRunner(a_cmd
            .getStatementTerminator() + "\n"));
      }
    }
    catch ( IOException e )
    {
      Logger.getLogger( this.getClass().getName() ).log( Level.WARNING,
        e.getStackTrace()[0].toString(), e );
    }
  }

  @Override
  public boolean doHandleCmd( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
    // While echo is still on, echo this command itself
    if ( a_ctx.isEchoOn() )
    {
      // Echoing before the new state is stored means "set echo off" still appears in the output,
      // while "set echo on" issued with echo off does not echo itself.
      doBeginWatcher( a_conn, a_ctx, a_cmd );
    }
    a_ctx.setEcho( ( Boolean ) a_cmd.getProperty( "prop_status_boolean" ) );
    return true;
  }
}

// End oracle.dbtools.raptor.newscriptrunner.commands.SetEcho
