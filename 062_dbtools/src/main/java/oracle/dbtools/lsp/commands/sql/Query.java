package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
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

public class Query extends CodeLens {
	public Query(ParseNode node, BackgroundParser parser) {
		super(node, normalTitle, parser);
	}
	
	/**
	 * Volatile because the click handler reads it without a lock while the worker thread clears it
	 * under the lens lock.
	 */
	volatile Statement stmt = null;

	static final String normalTitle = "Query:";
	static final String cancelTitle = "Cancel running query:";
	
	@Override
	public Object executeCommand(OutputStream send) {
		// Read once, so the cancel path acts on a single statement even if the worker clears stmt
		// in the meantime.
		final Statement running = stmt;
		if (running != null) {
			try {
				running.cancel();
				command.title = normalTitle;
				parser.documentBump(send);
				return "OK";
			} catch (SQLException e1) {
				if (!(e1 instanceof SQLException || e1 instanceof SQLSyntaxErrorException)) {
					LSP.LOG.log(Level.SEVERE, e1.getMessage(), e1);
				}
				return new ResponseError(-32603, Util.sugarcoatText(e1.getMessage()), running);
			} finally {
				try { 
					running.close();
				} catch (SQLException e1) { }
				synchronized (this) {
					if (stmt == running) {
						stmt = null;
					}
				}
			}
		}
		// Unlike ExecuteSql, the text is sent as is, trailing semicolon included.
		String sql = parser.text.substring(parser.src.get(node.from).begin, parser.src.get(node.to-1).end);
		final LanguageServer server = parser.languageServer;
		Connection conn = server.getLastConnection();
		if (conn == null) {
			return new ResponseError(-32099, "Not connected", server.getLastUrl());
		}
		try {
			final Statement current = conn.createStatement();
			synchronized (this) {
				stmt = current;
			}
			command.title = cancelTitle;
			parser.documentBump(send);
			parser.failedCommand(null, null);
			new Thread() {
				public void run() {
					ResultSet rs = null;
					try {
						rs = current.executeQuery(sql);
						// output file extension is derived from the current renderer's class name
						String fileExt = server.getRenderer().getClass().getSimpleName().substring(0, 4);
						// Takes the first four letters of the class name and drops a trailing R:
						// TextRenderer gives Text and .output.text, while CSVRenderer gives CSVR,
						// then CSV and .output.csv.
						if (fileExt.endsWith("R")) {
							fileExt = fileExt.substring(0, 3);
						}
						String content = oracle.dbtools.parser.json.Util.sugarcoatText(server.getRenderer().render(rs));
						fileExt = ".output."+fileExt.toLowerCase();
						String uri = server.getLastUrl().substring(1, server.getLastUrl().length()-1)+fileExt;
						server.getLSP().createFile(send, uri, content);
						server.logStatement(sql, send);
						parser.languageServer.getLSP().notifyClient(send, "telemetry/event", "{Query finished}");
					} catch (Exception e) {
						if (!(e instanceof SQLException || e instanceof SQLSyntaxErrorException)) {
							LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
						}
						if (e instanceof SQLException) {
							parser.failedCommand(node, (SQLException) e);
						}
					} finally {
						server.documentsBump(send);
						// rs stays null when executeQuery throws, so only a result set that was
						// opened gets closed.
						if (rs != null) {
							try {
								rs.close();
							} catch (SQLException e1) { }
						}
						// Closing this run's statement and clearing stmt (if it still holds it) is
						// what lets the next click start a new query rather than cancel.
						try { 
							current.close();
						} catch (SQLException e1) { }
						synchronized (Query.this) {
							if (stmt == current) {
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
