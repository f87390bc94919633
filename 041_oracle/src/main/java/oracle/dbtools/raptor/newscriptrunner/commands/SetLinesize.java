/*
 * Handles SET LINESIZE by taking the third space-separated word as a width from 1 to 32767. A
 * valid width is stored as an Integer under script.runner.setlinesize. A wrong word count, zero,
 * an out-of-range value or a non-numeric value prints an SP2 or ZERO_LNSIZE message and keeps the
 * stored width.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;

public class SetLinesize  extends AForAllStmtsCommand
{

  private static final SQLCommand.StmtSubType m_cmdStmtSubType =
    SQLCommand.StmtSubType.G_S_SET_LINESIZE;

  public SetLinesize()
  {
    super(m_cmdStmtSubType);
  }

  protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, 
                                ISQLCommand stmtO)
  {
    String sql = stmtO.getSql();

    // Splits on single spaces only. "set linesize 80" gives three words, but two spaces between
    // words add an empty word and change the count.
    String strarr[] = sql.split(" ");
    int linesize = 0;
    try {
      //see if the next option is numeric
      if (strarr.length > 3) {
        // With more than three words, a non-numeric third word goes to the catch below as "not a
        // valid number". A numeric one falls through to the count check.
        Integer.parseInt(strarr[2]);
      }
      //got to be 3 items or error.
      if (strarr.length != 3) {
        // Reached for "set linesize" alone or for extra words. Unlike the other errors, this path
        // returns true.
        ctx.write("SP2-0267: linesize option 0 out of range (1 through 32767)\n ");
        return true;
      }
      linesize = Integer.parseInt(strarr[2]);
      // For example, 0 or 40000 prints the ZERO_LNSIZE message with the value and returns false.
      if (linesize <= 0 || linesize > 32767) {
        String msg = ScriptRunnerDbArb.format("ZERO_LNSIZE", new Integer(linesize).toString());
        writeToMain(msg+"\n", ctx);
        return false;
      }
    }
    catch (NumberFormatException nfe) {
      // linesize is not a number
      ctx.write("SP2-0268: linesize option not a valid number\n");
      return false;
    }

    ctx.putProperty("script.runner.setlinesize", new Integer(linesize));
    return true;
  }

  /**
   * Encodes the text as UTF-8 and writes it to the context's output stream when one exists.
   * Encoding and I/O failures are logged as warnings.
   */
  public void writeToMain(String s, ScriptRunnerContext ctx) {
    WrapListenBufferOutputStream outputBuffer = ctx.getOutputStream();
    if (outputBuffer != null) {
      try {
        outputBuffer.write(s.getBytes("UTF8"));
      } catch (UnsupportedEncodingException e) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } 
      catch (IOException e) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
    }
  }
}
