/*
 * Implements INPUT: with text after the command word it passes that text to the buffer's input and
 * writes the result, and with no text it starts editing the buffer after history.
 */
package oracle.dbtools.raptor.scriptrunner.commands.editor;

import java.sql.Connection;

import oracle.dbtools.plusplus.IBuffer;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class InputCommand extends CommandListener {
  public InputCommand() {
    super();
  }

  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    String sqlpcmd = cmd.getSql().trim();
    String[] cmds = sqlpcmd.split("\\s+");

    // With no buffer nothing happens, yet true is returned.
    if (ctx.getSQLPlusBuffer() != null) {
      IBuffer buf = ctx.getSQLPlusBuffer();
      String stringToAdd = null;
      if(cmds.length > 1) {
          // The original text is used so case and inner spacing are kept; only the command word
          // and one whitespace character after it are removed.
          stringToAdd = cmd.getSQLOrig().replaceFirst(cmds[0]+"\\s", "");
      }else {
          ctx.getSQLPlusBuffer().getBufferSafe().startEditingAfterHistory();
          return true;
      }
      

      // Semicolons on the current line are removed first, so that line no longer carries a
      // terminator ahead of the new text.
      if (buf.getLine(buf.getCurrentLine()).indexOf(";") != -1) {
        buf.replace(buf.getCurrentLine(), buf.getLine(buf.getCurrentLine()).replaceAll(";", ""));
      }

      ctx.write(ctx.getSQLPlusBuffer().getBufferSafe().input(stringToAdd));
    }

    return true;
  }

  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)
  {

  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

  }

}
