/*
 * Handles SET ARRAYSIZE by parsing the value from the command's "prop_file_string" property and
 * accepting 1 to 5000. It reports the change through show mode and stores the value as a string
 * under "script.runner.arraysize".
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdbc.OracleConnection;

public class SetArraysize extends AForAllStmtsCommand{
	
	private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_ARRAYSIZE;
	
	public SetArraysize() {
		super(m_cmdStmtSubType);
	}
	
	@Override
	public boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx,ISQLCommand cmd) {
		String input = (String) cmd.getProperty("prop_file_string"); //$NON-NLS-1$
		// Runs when a value is present and the connection is either absent or an OracleConnection;
		// otherwise returns false and leaves the command unhandled.
		if(input!=null && !(conn != null && !(conn instanceof OracleConnection))){
			try {
				Integer valueInt = Integer.parseInt(input);
				// Bounds are inclusive, so 5000 is stored while 0 or 5001 prints the range
				// message.
				if(valueInt > 0 && valueInt< 5001) {
					String reportOldVal = "";
					Object oldVal = ctx.getProperty("script.runner.arraysize"); //$NON-NLS-1$
					if(oldVal!=null)  reportOldVal = oldVal.toString();
					setProperties(cmd, ctx, reportOldVal, "arraysize", "script.runner.arraysize"); //$NON-NLS-1$
					writeShowMode(cmd, ctx, valueInt.toString());
					ctx.putProperty("script.runner.arraysize", valueInt.toString()); //$NON-NLS-1$
				}else{
					ctx.write(MessageFormat.format(Messages.getString("ARRAY_RANGE"),valueInt.toString())+"\n");  //$NON-NLS-1$$
					}
			}catch (NumberFormatException e) {
					ctx.write(Messages.getString("ARRAY_NUMBER_FORMAT_EXCEPTION")+"\n");  //$NON-NLS-1$$
					}
			// Returns true even after a range or number-format message, so the command counts as
			// handled.
			return true;
		}
		return false;
	}
}
