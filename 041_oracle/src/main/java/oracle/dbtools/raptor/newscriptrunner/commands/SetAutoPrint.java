/*
 * Implements SET AUTOPRINT. When a SHOW command reaches beginEvent, it records the base class's
 * on/off state in the "script.runner.context.autoprint" context property. After a statement,
 * doEndWatcher collects the bind variables named in its SQL and prints each one defined in the
 * context's variable map. Each variable is printed as its name, a dashed underline as long as its
 * value, and then the value.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Bind;

public class SetAutoPrint extends AForAllStmtsCommand
{

  private static final SQLCommand.StmtSubType s_cmdStmtSubType =
    SQLCommand.StmtSubType.G_S_SET_AUTOPRINT;

  public SetAutoPrint()
  {
    super( s_cmdStmtSubType );
  }

  @Override
  public void beginEvent( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
    super.beginEvent( a_conn, a_ctx, a_cmd );
    // The autoprint state is published only for SHOW commands. Other commands leave the property
    // as it was.
    if ( a_cmd.getStmtSubType() != null && a_cmd.getStmtSubType().equals( SQLCommand.StmtSubType.G_S_SHOW ) )
    {
      Boolean  autoprint = Boolean.FALSE;
      if (isCmdOn())
        autoprint = Boolean.TRUE;
      a_ctx.putProperty( "script.runner.context.autoprint", autoprint);
    }
  }
  
  @Override
  public void doEndWatcher( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
    List<String> l_binds = DBUtil.getBinds( a_cmd.getSql(), true );
    // If there is no binded value, just return
    if ( l_binds == null || l_binds.size() <= 0 )
    {
      return;
    }
    // Variable map keys are looked up in upper case, so ":x" in the SQL matches a variable stored
    // as "X". Bind names not found in the map are skipped without output.
    Map<String, Object> l_bindVarsMap = a_ctx.getVarMap();

    for ( String localVar : l_binds )
    {
      String l_varName = localVar.toUpperCase();
      if ( l_bindVarsMap.containsKey( l_varName ) )
      {
        Object l_bindObject = l_bindVarsMap.get( l_varName );
        // A value that is neither a String nor a Bind prints as an empty string. A Bind whose
        // value is null takes the null branch of printBindValue.
        String l_value = "";
        if ( l_bindObject instanceof String )
        {
          l_value = ( String ) l_bindObject;
        }
        else if ( l_bindObject instanceof Bind )
        {
          l_value = ( ( Bind ) l_bindObject ).getValue();
        }
        printBindValue( a_ctx, l_varName, l_value );
      }
    }
  }

  /**
   * For name X and value "42" the output is "X", then "--", then "42", each on its own line. A
   * null value prints the name and a fixed six-dash line with no value line. An empty value prints
   * the name followed by two empty lines.
   */
  private void printBindValue( final ScriptRunnerContext a_ctx,
    final String a_bindName, final String a_bindValue)
  {
    // Writes go to the context's buffered stream and are not flushed here. An IOException is
    // logged, and any lines already written stay in the buffer.
    BufferedOutputStream l_out = a_ctx.getOutputStream();
    String l_str = a_bindName.concat( "\n" );
      try
      {
        if (a_bindValue == null )
        {
          l_out.write( ScriptRunnerContext.stringToByteArrayForScriptRunner( l_str ) );
          l_out.write( ScriptRunnerContext.stringToByteArrayForScriptRunner( "------\n" ) );
        }
        else
        {
          l_out.write( ScriptRunnerContext.stringToByteArrayForScriptRunner( l_str ) );
          StringBuffer l_buffer = new StringBuffer();
          for ( int i = 0; i < a_bindValue.length(); i++ )
          {
            l_buffer.append( "-" );
          }
          l_buffer.append( "\n" );
          l_out.write( ScriptRunnerContext.stringToByteArrayForScriptRunner( l_buffer.toString() ) );
          l_str = a_bindValue.concat( "\n" );
          l_out.write( ScriptRunnerContext.stringToByteArrayForScriptRunner( l_str ) );
        }
      }
      catch ( IOException e )
      {
        Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
      }
  }
}
// End oracle.dbtools.raptor.newscriptrunner.commands.SetAutoPrint
