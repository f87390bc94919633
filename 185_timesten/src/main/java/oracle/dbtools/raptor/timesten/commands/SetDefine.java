package oracle.dbtools.raptor.timesten.commands;

import java.sql.Connection;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Handles "set define" on TimesTen connections. ON turns substitution on with '&', OFF turns it
 * off, and a single non-letter, non-digit character becomes the new substitution character.
 */
public class SetDefine extends CommandListener {


  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
                             ISQLCommand cmd) {
    // Failed execution flag
    boolean failed = false;
    // Printed by the finally block when an exception is caught.
    String failedExecutionErrorMessage = null;
    // SQL statement
    String sql = null;

    try {
      // Helper ignores non-TimesTen connections, returning false with no further processing
      if (!Connections.getInstance().isTimesTen(conn))
        return false;

      sql = cmd.getSql();
     
      // Case-sensitive tokens aside, the prefix test is case-insensitive, so "set define" and "SET
      // DEFINE" both match. A bare "set define" with no argument is left to other listeners by the
      // check that follows.
      if (sql == null || sql.toUpperCase(Locale.ROOT).indexOf("SET DEFINE") != 0)
          return false;
      
      // Split at spaces
      String[] strArgs = sql.split("\\s+");
      
      // No argument after 'set define' - not handled here
      if (strArgs.length < 3)
          return false;

      // Grab third token
      String arg = strArgs[2];
      // Process on/off first
      if(arg.equalsIgnoreCase("on")){
        // ON always resets the character to '&', even if another character was set earlier.
        ctx.setSubstitutionChar('&');
        ctx.setSubstitutionOn(true);
      } else if(arg.equalsIgnoreCase("off")){
        // OFF leaves the current substitution character unchanged, so a later ON still resets it
        // to '&'.
        ctx.setSubstitutionOn(false);
      } else if(arg.length() == 1 && !Character.isAlphabetic(arg.charAt(0)) && !Character.isDigit(arg.charAt(0))){
        // Setting a character does not change the on/off state; if substitution is off it stays
        // off.
        ctx.setSubstitutionChar(arg.charAt(0));
      } else {
        ctx.getOutputStream().write((Messages.getString("TimesTenCommand.checkSyntaxUsage") +  //$NON-NLS-1$
        Messages.getString("SetDefine.define") + "\n").getBytes("UTF-8"));  //$NON-NLS-1$  //$NON-NLS-2$
        // Return TRUE to indicate we've processed the command
        return true;
      }
      // Return TRUE to indicate we've processed the command
      return true;
    }
    catch (Exception e) {
      // Failed
      failed = true;
      // Capture error message
      failedExecutionErrorMessage = TTSQLExceptionScrubber.getMessage(e.getLocalizedMessage(), sql);
      // Overridden by the failure handling below
      return false;
    }
    finally {
      // The return inside finally replaces the catch block's false, so an exception still ends
      // with true after the failure text is printed.
      if (failed) {
        // Encapsulate in try/catch
        try {
          // Write failed execution message
          ctx.getOutputStream().write(("\n" + sql.trim() + " " + Messages.getString("TimesTenCommand.failed") + "\n" + failedExecutionErrorMessage + "\n").getBytes("UTF-8"));
        }
        // Ignore exception
        catch (Exception e) {}
        // Return TRUE to indicate we've processed the command
        return true;
      }
    }
  }
  
  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx,
    ISQLCommand cmd) {

  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx,
    ISQLCommand cmd) {

  }
}
