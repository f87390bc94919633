/*
 * Implements SET COPYCOMMIT by parsing an integer from 0 to 5000 and storing it, as a string, in
 * the "script.runner.copycommit" context property.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class SetCopyCommit extends AForAllStmtsCommand
{
  private static final SQLCommand.StmtSubType m_cmdStmtSubType =
    SQLCommand.StmtSubType.G_S_SET_COPYCOMMIT;

  public SetCopyCommit()
  {
    super( m_cmdStmtSubType );
  }

  @Override
  public boolean doHandleCmd( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
    String copycommit =
      ( String ) a_cmd.getProperty( "prop_file_string" );
    // The command is claimed only when a value string is present and there is either no connection
    // or an Oracle JDBC connection. Otherwise the method returns false and leaves the command to
    // other handlers.
    if ( copycommit != null
      && ( a_conn == null || a_conn instanceof OracleConnection ) )
    {
      try
      {
        Integer ncopycommit = Integer.parseInt( copycommit );
        // "10" stores "10". "5001" or "-1" print the range message, while "x" or "1.5" fail
        // parseInt and print the format message. In both error cases the stored value is unchanged
        // and the command still counts as handled.
        if ( ncopycommit > -1 && ncopycommit < 5001 )
          a_ctx.putProperty( "script.runner.copycommit",
            ncopycommit.toString() );
        else
          a_ctx.write((MessageFormat.format( Messages.getString( "COPY_ARRAY_RANGE" ),
            ncopycommit.toString() ) + "\n"));
      }
      catch ( NumberFormatException e )
      {
        a_ctx.write( (Messages.getString( "ARRAY_NUMBER_FORMAT_EXCEPTION" ) + "\n") );
      }
      return true;
    }
    return false;
  }
}

// End oracle.dbtools.raptor.newscriptrunner.commands.SetCopyCommit
