package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * The scripts that carry out a tuning task's recommendations (DBMS_SQLTUNE's implementation
 * script), all of them or those of one kind (INDEXES, STATISTICS, PROFILES), one statement each.
 */
public class SqlTuningImplement {
	private final SqlTuningAdvisor m_STAdvisor;

	public SqlTuningImplement(SqlTuningAdvisor stAdvisor) {
		m_STAdvisor = stAdvisor;
	}

	public ArrayList<String> getAllSqlTuningImplementScript() {
		return getScript("allImplementScript_sql", null);
	}

	public ArrayList<String> getSqlTuningImplementScript(String recType) {
		return getScript("implementScript_sql", recType);
	}

	/** Runs the script query (its CLOB in parameter 1, the task in 2, the kind in 3) and splits the script at the ends of its statements. */
	private ArrayList<String> getScript(String key, String recType) {
		SqlTuningCommon common = m_STAdvisor.getSqlTuningCommon();
		String sql = common.getQuery(common.getConnection(), common.getQueryKey(key));
		ArrayList<String> statements = new ArrayList<String>();
		if (!Connections.getInstance().lock(common.getConnection())) {
			return statements;
		}
		CallableStatement cstmt = null;
		try {
			cstmt = common.getConnection().prepareCall(sql);
			cstmt.registerOutParameter(1, Types.CLOB);
			cstmt.setString(2, common.getSQLTuningTaskName());
			if (recType != null) {
				cstmt.setString(3, recType);
			}
			cstmt.execute();
			Clob script = cstmt.getClob(1);
			StringBuilder stmt = new StringBuilder();
			for (String line : script.getSubString(1, (int) script.length()).split("\r?\n")) {
				if (line.trim().length() == 0 || line.trim().startsWith("--")) {
					continue;
				}
				stmt.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					statements.add(stmt.toString().trim());
					stmt.setLength(0);
				}
			}
		} catch (SQLException e) {
			ExceptionHandler.handleException(e);
		} finally {
			try {
				if (cstmt != null)
					cstmt.close();
			} catch (SQLException e) {
				ExceptionHandler.handleException(e);
			}
			Connections.getInstance().unlock(common.getConnection());
		}
		return statements;
	}
}
