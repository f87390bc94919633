/*
 * Runs an explain plan for the worksheet statement and shows it in the autotrace panel. It runs
 * either as a plain plan or, when the command carries child number 0 to 2, as a numbered plan tied
 * to a V$SQL child cursor. doWork first checks that the child exists, then calls explainPlan.
 * explainPlan may commit a pending transaction, has the panel explain and fetch the plan under one
 * id, and then rolls back. childExists and getValidSqlStatementAtCursor support the child lookup,
 * and the connection lock is held only around its query.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.SQLSyntaxErrorException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ITabCloseListner;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.SqlId;
import oracle.dbtools.util.SqlLocator;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.editor.WorksheetTabbedPane;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class ExplainPlanAction extends AnalyzeAction {
	public ExplainPlanAction(String cmd, WorksheetContext ctx) {
		super(Messages.getString("WorksheetTaskUI.9"), cmd, ctx); //$NON-NLS-1$
		// A command such as "Worksheet.VSQL_Child1" gives childNo 1, and a suffix that is not a
		// number makes parseInt throw from the constructor; any other command leaves childNo at
		// -1.
		if(cmd.startsWith("Worksheet.VSQL_Child")) {
			childNo = Integer.parseInt(cmd.substring("Worksheet.VSQL_Child".length()));
		}
	}

	private Logger logger = Logger.getLogger(AutotracePanel.class.getName());

	@Override
	protected Void doWork() throws TaskException {
		// On a failed init this returns before the try block, so resetCursor in the finally is not
		// reached.
		if(init() == false) {
			return null;
		}
		try {
			String sql = extractSql(null);
			boolean foundInVsql = true;
			// The SQL_ID is computed from the text in the database character set, so it can match
			// the id V$SQL keeps for that text. Any failure here is only printed and leaves
			// foundInVsql true, so the plan still runs.
			if(0 <= childNo && childNo < 3) try {
				String sqlid = SqlId.stmt2sqlid(sql, ((OracleNLSProvider) NLSProvider.getProvider(conn)).getDBCharset());
				autoTracePanel.setTabLabel("V$SQL_PLAN.SQL_ID=" + sqlid);
				foundInVsql = childExists(sqlid, childNo);
			} catch(Exception e) {
				e.printStackTrace();
			}
			// A missing child is reported with its number, then cancellation is requested and
			// checkCanProceed is called before any plan is produced.
			if(foundInVsql == false) {
				String m = MessageFormat.format(Messages.getString("ExplainPlanAction.5"), childNo);
				MessageDialog.information(Ide.getMainWindow(), m, autoTracePanel.getTabLabel(), null);
				requestCancel();
				checkCanProceed();
			}
			showResultPanel();
			explainPlan(sql, conn);			
			autoTracePanel.tbl.revalidate();
			SerializedData.initColumnWidths(autoTracePanel.tbl);
		} catch(ExecutionException e) {
			Throwable c = e.getCause();
			if(c instanceof CancellationException) {
				//swallow Cancellation
			} else {
				logger.log(Level.SEVERE, Messages.getString("ExplainPlanAction.2") + " " + c.getMessage());
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, Messages.getString("ExplainPlanAction.2") + " " + e.getMessage());
		} finally {
			resetCursor();
		}
		return null;
	}

	//returns null if no explain plan is executed
	private final String explainPlan(String sql, Connection conn) {
		// commit prior
		boolean commitPrior = DBConfig.getInstance().getBoolean("COMMIT_PRIOR_TRANSACTION");

		// The prompt appears only when commit-prior is configured, the connection is not TimesTen,
		// the tool runs standalone and a transaction is open. Declining or a failed commit returns
		// null, and no plan is run.
		if(commitPrior && (Connections.getInstance().isTimesTen(conn) == false) && RaptorExtensionConstants.isStandAlone() && DBUtil.hasTransaction(conn)) {
			if(MessageDialog.confirm(Ide.getMainWindow(), Messages.getString("Confirm_Commit"),  Messages.getString("Uncommitted_transaction"), null)) { //$NON-NLS-1$  //$NON-NLS-2$
				try {
					conn.commit();
				} catch(SQLException e) {
					logger.log(Level.SEVERE, Messages.getString("ExplainPlanAction.2") + " " + e.getMessage());
					return null;
				}
			} else {
				return null;
			}
		}
		// By default the id is a millisecond timestamp string, so each plain plan gets its own id;
		// a numbered plan uses its child number, so the same child always gets the same id.
		String id = "" + System.currentTimeMillis(); //$NON-NLS-1$ //override this for numbered explain plans
		if(0 <= childNo && childNo < 3) id = "" + childNo; //$NON-NLS-1$ //override this for numbered explain plans
		autoTracePanel.explainPlan(sql, id, conn);
		autoTracePanel.fetchPlan(sql, id, conn);
		// With commit-prior on and no TimesTen, the connection is rolled back after the plan is
		// fetched, whether or not the prompt was shown; a failed rollback is ignored.
		if(commitPrior && (Connections.getInstance().isTimesTen(conn) == false)) {
			try {
				conn.rollback();
			} catch(SQLException e) {
			}
		}
		return id;
	}

	/**
	 * Reports whether V$SQL holds the child cursor, looked up by SQL_ID or, when sqlId is null, by
	 * a LIKE match on the statement at the caret. It returns false if the lock is not obtained
	 * within a tryLock wait of 500, if no row matches, or on any exception; error 942, a missing
	 * view, is not even printed.
	 */
	private boolean childExists(String sqlId, int childNo) {
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean isOKV = false;
		try {
			if(Connections.getInstance().tryLock(conn, 500) == false) {
				return false;
			}
			try {
				if(sqlId != null) {
					st = conn.prepareStatement("select child_number from v$sql \n" + 
							" where sql_id = ?  \n" + 
							"   and child_number = ?");
					st.setString(1, sqlId);
					st.setInt(2, childNo);
				} else {
					st = conn.prepareStatement("select sql_id, child_number from v$sql \n" + 
							" where sql_text like ?  \n" + 
							"   and child_number = ?");
					String sqlS = getValidSqlStatementAtCursor(ctx);
					StringBuilder sb = new StringBuilder();
					// At most the first 5000 characters are kept and a '%' is appended, so "select
					// * from t" becomes "select * from t%" and matches any text that starts with
					// it.
					for(int i = 0; i < sqlS.length() && i < 5000; i++) {
						char ch = sqlS.charAt(i);
						// characters above 2000 become LIKE wildcards
						if(2000 < ch) {
							ch = '%';
						}
						sb.append(ch);
					}
					st.setString(1, sb.toString()+"%");
				}
				rs = st.executeQuery();
				if(rs.next()) {
					isOKV = true;
					if(sqlId == null) {
						rs.getString("sql_id");
					}
				}
			} finally {
				// The lock is released right after the query, before the outer finally closes the
				// result set and statement.
				Connections.getInstance().unlock(conn);
			}
		} catch(SQLRecoverableException e) {
		} catch(SQLSyntaxErrorException e) {
			//ORA-00942: table or view does not exist is okay
			if(e.getErrorCode() != 942) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch(Exception e) {
				}
			}
			if(st != null) {
				try {
					st.close();
				} catch(Exception e) {
				}
			}
		}
		return isOKV;
	}
	/**
	 * Returns the statement around the caret only for an Oracle connection and only when the
	 * syntax check reports no error; otherwise it returns null.
	 */
	private String getValidSqlStatementAtCursor(WorksheetContext ctx) {
		String s = null;
		String conname = ctx.getConnectionName();
		if(conname != null && Connections.getInstance().isOracle(conname)){
			String sqlP = ctx.getParser().text;
			s = SqlLocator.extractStmt(ctx.getEditor().getCaretPosition(), sqlP, null);
			if(s != null && SyntaxError.checkSQLQuerySyntax(s) != null) {
				s = null;
			}
		}
		return s;
	}
	
	/**
	 * Field initialisers run before the constructor body, so this -1 is set first and is then
	 * replaced when the command carries a child number.
	 */
	int childNo = -1;//normal explain plan: no child number; if 0<=childNo<3 then want numbered explain plan

	/**
	 * Demo of two plain plans: "1" and "2" lack the child prefix, so childNo stays -1 and each
	 * plan gets a timestamp id. explainPlan is called directly, which skips doWork and its V$SQL
	 * check.
	 */
	public static void main(String[] args) throws Exception { 
		JFrame mainFrame = new JFrame("Result set Panels");
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		WorksheetContext ctx_ = new WorksheetContext();
		ExplainPlanAction explain1 = new ExplainPlanAction("1", ctx_);
		explain1.setConnection(DriverManager.getConnection ("jdbc:oracle:thin:@dbhost.example:1521:x112", "scott", "tiger"));
		explain1.setAutoTracePanel(new AutotracePanel("1", true, "oracle.jdbc.OracleDriver"));		
		explain1.getAutoTracePanel().setTabLabel("Explain plan 1");
		explain1.getAutoTracePanel().setContext(ctx_);
		explain1.explainPlan("select --+leading(e) use_nl(d) \n*" + 
				" from emp e, dept d where e.deptno = d.deptno ", explain1.conn);
		
		ExplainPlanAction explain2 = new ExplainPlanAction("2", ctx_);
		explain2.setConnection(DriverManager.getConnection ("jdbc:oracle:thin:@dbhost.example:1521:x112", "scott", "tiger"));
		explain2.setAutoTracePanel(new AutotracePanel("2", true, "oracle.jdbc.OracleDriver"));		
		explain2.getAutoTracePanel().setTabLabel("Explain plan 2");
		explain2.getAutoTracePanel().setContext(ctx_);
		explain2.explainPlan("select * from emp e, dept d where e.deptno = d.deptno", explain2.conn);

		WorksheetTabbedPane tp = new WorksheetTabbedPane();
		ITabCloseListner closeTabListner = new ITabCloseListner() {
			@Override
			public void tabClosed() {
			} 
		};
		JPanel tab1 = new JPanel(new BorderLayout());
		tab1.setBackground(Color.BLUE);
		tab1.add(new JTextField("tab1"), BorderLayout.CENTER);
		tp.addTab((Icon) null, "Tab 1", tab1, Collections.singletonList(closeTabListner));
		tp.addTab((Icon) null, "Explain plan 1", explain1.getAutoTracePanel(), Collections.singletonList(closeTabListner));
		tp.addTab((Icon) null, "Explain plan 2", explain2.getAutoTracePanel(), Collections.singletonList(closeTabListner));
		mainFrame.add(tp);
		mainFrame.pack();
		mainFrame.setVisible(true);
	}
}
