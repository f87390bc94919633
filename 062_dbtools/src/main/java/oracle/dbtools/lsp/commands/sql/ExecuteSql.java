package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.logging.Level;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

public class ExecuteSql extends CodeLens {
	public ExecuteSql(ParseNode node, BackgroundParser parser) {
		super(node, normalTitle, parser);
	}
	
	Statement stmt = null;
	String result = "";

	static final String normalTitle = "Execute statement:";
	static final String cancelTitle = "Cancel running statement:";
	
	/**
	 * Synchronized on the lens, the same lock the worker takes to clear stmt, so a click and the
	 * worker's cleanup never interleave on stmt.
	 */
	@Override
	public synchronized Object executeCommand(OutputStream send) {
		if (stmt != null) {
			try {
				stmt.cancel();
				command.title = normalTitle;
				parser.documentBump(send);
				return "OK";
			} catch (SQLException e1) {
				if (!(e1 instanceof SQLException || e1 instanceof SQLSyntaxErrorException)) {
					LSP.LOG.log(Level.SEVERE, e1.getMessage(), e1);
				}
				return new ResponseError(-32603, Util.sugarcoatText(e1.getMessage()), stmt);
			} finally {
				// Whether cancel succeeds or fails, the statement is closed and stmt cleared, so
				// the next click starts a new run.
				if (stmt != null) {
					try { 
						stmt.close();
						stmt = null;
					} catch (SQLException e1) { }
				}
			}
		}
		String s = parser.text.substring(parser.src.get(node.from).begin, parser.src.get(node.to-1).end);
		// A trailing semicolon is dropped before the text goes to JDBC, e.g. "select 1 from dual;"
		// becomes "select 1 from dual".
		if (s.endsWith(";")) {
			s = s.substring(0, s.length()-1);
		}
		final String sql = s;
		final LanguageServer server = parser.languageServer;
		Connection conn = server.getLastConnection();
		if (conn == null) {
			return new ResponseError(-32099, "Not connected", server.getLastUrl());
		}
		try {
			final Statement running = conn.createStatement();
			stmt = running;
			command.title = cancelTitle;
			parser.documentBump(send);
			// Clears any earlier failure marker before the new run starts.
			parser.failedCommand(null, null);
			new Thread() {
				public void run() {
					try {
						running.execute(sql);
						server.logStatement(sql, send);
						parser.languageServer.getLSP().notifyClient(send, "telemetry/event", "{Statement finished}");
					} catch (Exception e) {
						if (!(e instanceof SQLException || e instanceof SQLSyntaxErrorException)) {
							LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
						}
						if (e instanceof SQLException) {
							parser.failedCommand(node, (SQLException) e);
						}
					} finally {
						server.documentsBump(send);
						try {
							running.close();
						} catch (SQLException e1) { }
						// A click may already have cancelled this statement and started another,
						// so stmt is cleared only while it still holds this run's statement.
						synchronized (ExecuteSql.this) {
							if (stmt == running) {
								stmt = null;
							}
						}
					}
				}
			}.start();
			return "OK";
		} catch (Exception e) {
			if (!(e instanceof SQLException || e instanceof SQLSyntaxErrorException)) {
				LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
			}
			return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), conn);
		}
	}
}
