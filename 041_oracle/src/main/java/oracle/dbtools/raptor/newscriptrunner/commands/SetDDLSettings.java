/*
 * Implements SET DDL and SHOW DDL over the dbms_metadata session transform parameters. handleEvent
 * splits the original SQL on whitespace. A three-word "set ddl off" resets every transform to its
 * default. A four-word "set ddl <option> on|off" sets one option through a bound PL/SQL call. The
 * outcome is mirrored into the context's DDL options map, which handleShow prints and the static
 * helpers copy into the "ddl.parms" parameter set.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowPrefixNameNewline;

public class SetDDLSettings extends CommandListener implements IHelp,  IShowCommand, IShowPrefixNameNewline 
{
  /**
   * These constants are declared as Object but hold strings, and are used only as arguments to
   * String.equals.
   */
  private static final Object DDL = "ddl";
  private static final Object ON = "on";
  private static final Object OFF = "off";

  /** The values of a DDL transform option. */
  public enum SET_DDL_OPTIONS { ON, OFF }

  /** The context's DDL options (their defaults until SET DDL changes one), as a parameter set. */
  public static HashMap<String, Object> getDefaultMap(ScriptRunnerContext ctx) {
    // The copy means later changes to the returned map do not alter the context's own options map.
    return new HashMap<String, Object>(ctx.getDDLOptions());
  }

  /** Puts the context's DDL options in its "ddl.parms" parameter set. */
  public static void resetDDLParameters(ScriptRunnerContext ctx) {
    ctx.getParameterInstance().putParameterSet("ddl.parms", getDefaultMap(ctx));
  }

  /** Sets one dbms_metadata session transform parameter: ON is true, any other value false. */
  public static void setDDLParameter(Connection conn, String option, String value) {
    // Only the option name is bound. The literal spliced into the SQL is one of two fixed words,
    // and a null or unrecognised value yields false.
    String sql = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,"
        + (SET_DDL_OPTIONS.ON.toString().equalsIgnoreCase(value) ? "true" : "false") + "); end;";
    Map<String, Object> binds = new HashMap<String, Object>();
    binds.put("OPTION", option);
    DBUtil.getInstance(conn).execute(sql, binds);
  }
  @Override
  public boolean handleEvent( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
    // "set ddl storage off" splits into four words, giving the option STORAGE with toggle false.
    // Leading whitespace produces an empty first element, which changes the word count.
    String[] sqlorig = a_cmd.getSQLOrig().toLowerCase().split("\\s+");
    int limit = sqlorig.length;
    // The three-word form accepts only OFF. "set ddl on" falls through to return false.
    if (limit==3 && sqlorig[1].toLowerCase().equals(DDL) && sqlorig[2].toLowerCase().equals(OFF)) {
      DBUtil.getInstance(a_conn).execute("begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,'DEFAULT',true); end;");
      a_ctx.setDDLOptions( "RESET", "ON" );
      a_ctx.write("DDL default generation reset\n");
      return true;
    } else if (limit==4){
      // A four-word command whose second word is not "ddl" or whose last word is not on/off is
      // still claimed, with no message.
      if (!(sqlorig[1].toLowerCase().equals(DDL) && (sqlorig[3].toLowerCase().equals( ON ) || sqlorig[3].toLowerCase().equals( OFF ) ))) {
        return true;
      }
      //transform
      String toggle = sqlorig[3].toLowerCase().equals(SetDDLSettings.ON) ? "true" : "false";
      String property = sqlorig[2].toUpperCase();
      String sql = "";
      if(toggle.equals( "true" )) {
        sql = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,true); end;";        
      } else {
        sql = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,false); end;";
      }
      Map<String, Object> binds = new HashMap<String, Object>();
      binds.put( "OPTION", property );
      // The context is updated only after dbms_metadata accepts the option. An unknown option name
      // makes execute throw, and then only the error line is written.
      try {
        DBUtil.getInstance(a_conn).execute(sql, binds);
        a_ctx.write(MessageFormat.format("DDL Option {0} {1}\n", property, sqlorig[3].toLowerCase()));
        a_ctx.setDDLOptions( property, sqlorig[3].toUpperCase() );
        // Change the DEFAULT 
        if (sqlorig[3].toUpperCase().equals("OFF")) {
          a_ctx.setDDLOptions( "DEFAULT","OFF" );
        }
      }catch (Exception e) {
        a_ctx.write("Not a valid transdorm option\n");
      } 
      return true;
    }
    // Any other word count is left unhandled.
    return false;
  }
  
  @Override
  public String[] getShowAliases()
  {
    return new String[]{"DDL"};
  }
  
  @Override
  public boolean handleShow( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_stmt )
  {

    // When DEFAULT is ON, only that line prints. Otherwise every other key prints with its value,
    // in the key-set order of the options map.
    if (a_ctx.getDDLOptions() != null) {
      Set<String> keys = a_ctx.getDDLOptions().keySet();
      if (a_ctx.getDDLOptions().get( "DEFAULT" ).equals( "ON" )) {
        a_ctx.write("DEFAULT : ON\n");
      } else {
        for (String i : keys) {
          if (!i.equals( "DEFAULT" )) {
            a_ctx.write(MessageFormat.format("{0} : {1}\n", i, a_ctx.getDDLOptions().get( i )));
          }
        }
      }
    }
    return true;
  }
  
  @Override
  public String getCommand()
  {
    return "DDL";
  }

  @Override
  public String getHelp()
  {
    return CommandsHelp.getString( getCommand() );
  }

  @Override
  public boolean isSqlPlus() {
    return false;
  }
  
  @Override
  public boolean needsDatabase()
  {
    return false;
  }

  @Override
  public void endEvent( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
  }

  @Override
  public void beginEvent( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
  }
  
  @Override
  public boolean inShowAll()
  {
    // SHOW ALL does not include the DDL options.
    return false;
  }
}
