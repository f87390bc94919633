/*
 * Implements SET COLSEP. When the parsed command carries a "prop_file_string", the separator is
 * re-extracted from the raw SQL text, and that value is stored in the "script.runner.setcolsep"
 * context property.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetColsep extends AForAllStmtsCommand
{
  private static final SQLCommand.StmtSubType m_cmdStmtSubType =
    SQLCommand.StmtSubType.G_S_SET_COLSEP;
    private static final String COLSEP_PTRN = "";
  
  public SetColsep()
  {
    super( m_cmdStmtSubType );
  }

  @Override
  protected boolean doHandleCmd( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
    // For "set colsep ' | '", the prefix is stripped and then the quotes are removed, leaving " |
    // " with its inner spaces kept. A leading "set space" is stripped the same way. Every single
    // or double quote is removed wherever it appears, so "'a''b'" becomes "ab".
    if (a_cmd.getProperty( "prop_file_string" ) != null) {
      // Search for the string identifying colsep
      String l_colsep =
        a_cmd.getSql().trim().replaceAll( "^(?i:set\\s+colsep)\\s+", "" )
          .trim();
      l_colsep = l_colsep.trim().replaceAll( "^(?i:set\\s+space)\\s+", "" ).trim();
      l_colsep = l_colsep.replaceAll( "['\"]", "" );
      // Send the colsep value to the context
      a_ctx.putProperty( "script.runner.setcolsep", new String( l_colsep ) );
    }
    // The command is always reported as handled, even when no value string is present and nothing
    // is stored.
    return true;
  }
}
// End oracle.dbtools.raptor.newscriptrunner.commands.SetColsep
