/*
 * Stores the SET NULL text in the context under script.runner.setnull and passes it to NLSUtils
 * for the current connection. The same property feeds SHOW NULL through handleShow.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.utils.NLSUtils;

// Sets the text displayed for null values in query results.
public class SetNull extends AForAllStmtsCommand implements
        IShowCommand
{

    private static final SQLCommand.StmtSubType m_cmdStmtSubType =
        SQLCommand.StmtSubType.G_S_SET_NULL;

    public SetNull()
    {
        super(m_cmdStmtSubType);
    }

    protected boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx,
                                ISQLCommand stmtO)
    {
      // Without an argument, the setting is cleared in both places instead.
      if (stmtO.getProperty("prop_file_string") != null) 
      {
        // Removes "set null" in any letter case plus the whitespace after it. For example, "SET
        // NULL  '(none)'" leaves "'(none)'".
        String newValue =
          stmtO.getSql().trim().replaceAll("^[sS][eE][tT]\\s+[nN][uU][lL][lL]\\s+", "").trim();
        // Strips one matching pair of outer double or single quotes, giving "(none)". The length
        // test keeps a lone quote character as it is.
        if (newValue.startsWith("\"") && newValue.endsWith("\"") && newValue.length() > 1) 
        {
          newValue = newValue.substring(1,newValue.length()-1);
        }
        else if (newValue.startsWith("'") && newValue.endsWith("'") && newValue.length() > 1) 
        {
          newValue = newValue.substring(1,newValue.length()-1);
        }
        ctx.putProperty("script.runner.setnull", newValue);
        NLSUtils.setNullDisplay(ctx.getCurrentConnection(), newValue);
      }
      else 
      {
        ctx.removeProperty("script.runner.setnull");
        NLSUtils.setNullDisplay(ctx.getCurrentConnection(), null);
      }

      return true;
    }

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand stmt) {
		// Shows the stored text in double quotes, or the word null when nothing is stored.
		String nullstmt = null;
		if (ctx.getProperties().containsKey("script.runner.setnull") && 
		    ctx.getProperties().get("script.runner.setnull") != null) 
		{
		  nullstmt = "\""+(String)ctx.getProperties().get("script.runner.setnull")+"\"";
		}
		else
		  nullstmt = "null";
        
        ctx.write("");
        ctx.write(MessageFormat.format(Messages.getString("SETNULL"),
                                       nullstmt)+"\n");
        return true;
	}

	@Override
	public String[] getShowAliases() {
		// The single alias under which this handler answers SHOW.
		String[] n = {"null"};
		return n;
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

}
