/*
 * Implements SET AUTOCOMMIT. doHandleCmd parses the requested value into the context property
 * "script.runner.autocommit.setting", which can be ON, OFF or a statement count N. doEndWatcher
 * reads that setting after each watched statement and decides whether to commit. For a count, a
 * shared "script.runner.autocommit.counter" property advances after each INSERT, UPDATE, DELETE,
 * EXECUTE or BEGIN, and a commit fires when it reaches N. doBeginWatcher clears an error flag at
 * the start of each statement, and doCommit wraps the commit in a connection-resolver lock.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;

public class SetAutoCommit extends AForAllStmtsCommand
{

  private static final SQLCommand.StmtSubType s_cmdStmtSubType =
    SQLCommand.StmtSubType.G_S_SET_AUTOCOMMIT;
  
  public SetAutoCommit()
  {
    super( s_cmdStmtSubType );
  }

  @Override
  public void doBeginWatcher(
    final Connection a_conn, final ScriptRunnerContext a_ctx,
    final ISQLCommand a_stmt)
  {

    // Clearing the flag before each statement means that only a flag set during this statement can
    // stop doEndWatcher from advancing the count.
    a_ctx.putProperty( "script.runner.autocommit.errorFlag", false);
  }
  
  @Override
  public void doEndWatcher( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {

    // In nolog mode nothing is committed or counted.
    if ( a_ctx != null
      && a_ctx.getProperty( "script.runner.sqlplus.nolog" ) != null
      && a_ctx.getProperty( "script.runner.sqlplus.nolog" ).equals( Boolean.TRUE ) )
    {
      return;
    }
    
    try {
      // If the setting property was never stored, the null Long makes equals throw a
      // NullPointerException, which the catch block below logs as a warning.
      Long l_autocommitSetting = 
        (Long)a_ctx.getProperty( "script.runner.autocommit.setting" );

      if ( l_autocommitSetting.equals( ScriptRunnerContext.AUTOCOMMITOFF ) )
      {
        return;
      }

      // ON commits after every watched statement of any type, so a SELECT or a SET command also
      // triggers a commit.
      if ( l_autocommitSetting.equals( ScriptRunnerContext.AUTOCOMMITON ) )
      {
        doCommit(a_ctx);
        return;
      }
      
      Long l_autocommitCounter = null;
      
      // From here on the setting is a count N, stored by doHandleCmd in the range 0 to 2000000000.
      switch ( a_cmd.getStmtSubType() )
      {
      case G_S_INSERT:
      case G_S_UPDATE:
      case G_S_DELETE:
      case G_S_EXECUTE:
      case G_S_BEGIN:
        // A true error flag leaves the counter untouched, so a failed DML statement does not count
        // toward N.
        if (a_ctx.getProperty( "script.runner.autocommit.errorFlag") != null && (Boolean)a_ctx.getProperty( "script.runner.autocommit.errorFlag"))
        {
          return;
        }
        if (l_autocommitSetting.equals(ScriptRunnerContext.AUTOCOMMITON))
        {
          doCommit(a_ctx);
          return;
        }
        
        l_autocommitCounter =
          (Long)a_ctx.getProperty( "script.runner.autocommit.counter" );
        
        // The stored counter is only ever 0 or an incremented value, so after this step it is at
        // least 1, and a setting of 0 therefore never commits here. With N=3 and a stored counter
        // of 2, the counter becomes 3, matches N, is reset to 0 and a commit runs. With a stored
        // counter of 0 it becomes 1 and is stored back.
        l_autocommitCounter += 1;
              
        if ( l_autocommitSetting.equals( l_autocommitCounter ) )
        {
          a_ctx.putProperty( "script.runner.autocommit.counter", new Long( 0 ) );
          doCommit( a_ctx );
        }
        else
        {
          a_ctx.putProperty( "script.runner.autocommit.counter",
            l_autocommitCounter );
        }
        return;

      // An explicit commit or rollback, or a change of the autocommit setting, restarts the count
      // from zero without committing.
      case G_S_SET_AUTOCOMMIT:
      case G_S_COMMIT:
      case G_S_ROLLBACK_PLUS:
      case G_S_ROLLBACK_SQL:
        a_ctx.putProperty( "script.runner.autocommit.counter", new Long( 0 ) );
        return;
      default:
        return;
      }
    } catch ( Exception e ) {
      // Any runtime failure in the watcher, such as a missing counter or setting property, is
      // logged rather than propagated. The first stack frame is used as the log message.
      Logger.getLogger( this.getClass().getName() )
      .log( Level.WARNING, e.getStackTrace()[0].toString(), e );
    }
  }

  /**
   * Commits the context's current connection, not the connection passed to the watcher. If the
   * resolver lock is not obtained, nothing is committed and nothing is written. A SQLException
   * prints the failure message and the driver's text. The lock is released in finally only if it
   * was taken, and errors during unlock are swallowed.
   */
  private void doCommit( final ScriptRunnerContext a_ctx )
  {
    Connection l_conn = a_ctx.getCurrentConnection();
    if (l_conn == null)
    {
      a_ctx.write(ScriptRunnerDbArb.getString( "NOT_CONNECTED" ) + "\n");
      return;
    }
    boolean lockedIt = false;
    try
    {
      lockedIt = DBUtil.getConnectionResolver().lock( l_conn );
      if ( lockedIt )
      {
        a_ctx.getCurrentConnection().commit();
        // A feedback value of -2 suppresses the completion message but not the commit itself.
        if ( a_ctx.getFeedback() != -2 ) { 
          a_ctx.write( Messages.getString( "COMMIT_COMPLETE" ) + "\n" );
        }
      }
    }
    catch ( SQLException e )
    {
      a_ctx.write( Messages.getString( "COMMIT_FAILED" ) + "\n" );
      a_ctx.write( e.getLocalizedMessage()  + "\n");
    } finally {
      if (lockedIt) {
        try {
          DBUtil.getConnectionResolver().unlock(l_conn);
        } catch (Exception ee) {}
      }
    }
  }

  /**
   * Returns false in nolog mode, so this listener does not claim the command there. Otherwise it
   * always returns true, even when the value is rejected with a message.
   */
  @Override
  public boolean doHandleCmd( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd)
  {
    
    if ( a_ctx != null
      && a_ctx.getProperty( "script.runner.sqlplus.nolog" ) != null
      && a_ctx.getProperty( "script.runner.sqlplus.nolog" ).equals( Boolean.TRUE ) )
    {
      return false;
    }

    String l_autocommitSettingString =
      ( String ) a_cmd.getProperty( "prop_file_string" );
    // With no value string, no setting changes.
    if ( l_autocommitSettingString != null )
    {
      try
      {
        // When the JDBC connection itself already autocommits, the requested value is ignored and
        // the script-level setting is forced to OFF, so the end watcher never commits on top of
        // the driver. A SQLException from this check is only logged, and parsing continues.
        if ( a_ctx.getCurrentConnection().getAutoCommit() )
        {
          a_ctx.write( Messages.getString( "SCRIPT_AUTOCOMMIT_FORCED_OFF_CONNECTION_AUTOCOMMIT_ON" ) );
          a_ctx.putProperty( "script.runner.autocommit.setting", ScriptRunnerContext.AUTOCOMMITOFF );
          return true;
        }
      } catch (SQLException e) {
        Logger.getLogger( this.getClass().getName() )
        .log( Level.WARNING, e.getStackTrace()[0].toString(), e );
      }

      l_autocommitSettingString =
        l_autocommitSettingString.toLowerCase().trim();

      // Prefix matching means "immediate" and "on" both select ON, and anything starting with
      // "off" selects OFF. Neither of these choices resets the counter.
      if ( l_autocommitSettingString.startsWith( "imm" )
        || l_autocommitSettingString.startsWith( "on" ) )
      {
        a_ctx.putProperty( "script.runner.autocommit.setting",
          ScriptRunnerContext.AUTOCOMMITON );
      }
      else if ( l_autocommitSettingString.startsWith( "off" ) )
      {
        a_ctx.putProperty( "script.runner.autocommit.setting",
          ScriptRunnerContext.AUTOCOMMITOFF );
      }
      else
      {
        try
        {
          // "10" is stored as setting 10 with the counter reset to 0. "-1" or "3000000000" print
          // the range message, and "abc" prints the number-format message. In both error cases the
          // previous setting stays in place.
          Long l_autocommit = Long.parseLong( l_autocommitSettingString );
          if ( l_autocommit > -1 && l_autocommit < 2000000001 )
          {
            a_ctx.putProperty( "script.runner.autocommit.setting",
              l_autocommit );
            a_ctx.putProperty( "script.runner.autocommit.counter",
              0l );
          }
          else
          {
            a_ctx.write( (MessageFormat.format( Messages.getString( "AUTO_COMMIT_RANGE" ),
                 l_autocommit ) + "\n") );
          }
        }
        catch ( NumberFormatException e )
        {
          a_ctx.write( (Messages.getString( "AUTO_COMMIT_NUMBER_FORMAT_EXCEPTION" ) + "\n") );
        }
      }
    }

    return true;
  }
}
// End oracle.dbtools.raptor.newscriptrunner.commands.SetAutoCommit
