/*
 * Before SQL or PL/SQL statements, runs an anonymous PL/SQL block that sets up the OWA CGI
 * environment with one name/value pair, unless the context marks the session as nolog. A
 * SQLException is written to the output after a localized prefix and is not thrown. The callable
 * statement is closed in every case.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level = Restricted.Level.R4)
public class SetOwa extends AForAllStmtsCommand{
	 public static final String OWA_INIT ="declare  nm     owa.vc_arr;    vl     owa.vc_arr;    begin   nm(1) := 'WEB_AUTHENT_PREFIX';  vl(1) := 'WEB$';  owa.init_cgi_env( 1, nm, vl );  end;";
	private static final SQLCommand.StmtSubType s_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_OWA;
	public SetOwa() {
		super(s_cmdStmtSubType);
	}
	@Override
	public void doBeginWatcher(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {

		// Skips only when the nolog property equals Boolean.TRUE; a missing property or any other
		// value lets the block run.
		if (ctx !=null && ctx.getProperty("script.runner.sqlplus.nolog")!=null &&  Boolean.valueOf((ctx.getProperty("script.runner.sqlplus.nolog")).equals(Boolean.TRUE))) {
			return;
		}
		// Statements of any other class run without the OWA setup.
		if (cmd.getStmtClass() == SQLCommand.StmtType.G_C_PLSQL || cmd.getStmtClass() == SQLCommand.StmtType.G_C_SQL) {
			CallableStatement stmt = null;
			try {
				stmt = conn.prepareCall(OWA_INIT);
				stmt.execute();
			} catch (SQLException e) {
				try {

					ctx.getOutputStream()
					.write(ScriptRunnerContext
							.stringToByteArrayForScriptRunner(Messages
									.getString("SetOwa.0")
									+ e.getMessage()));

				} catch (IOException e1) {
					// ignore
				}
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e1) {
						// ignore
					}
				}
			}
		}

	}	
}
