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
	
	Statement stmt = null;

	static final String normalTitle = "Query:";
	static final String cancelTitle = "Cancel running query:";
	
	@Override
	public Object executeCommand(OutputStream send) {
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
				if (stmt != null) {
					try { 
						stmt.close();
						stmt = null;
					} catch (SQLException e1) { }
				}
			}
		}
		String sql = parser.text.substring(parser.src.get(node.from).begin, parser.src.get(node.to-1).end);
		final LanguageServer server = parser.languageServer;
		Connection conn = server.getLastConnection();
		if (conn == null) {
			return new ResponseError(-32099, "Not connected", server.getLastUrl());
		}
		try {
			// Each run gets a fresh Statement stored in a field so a later click can reach it to
			// cancel.
			stmt = conn.createStatement();
			command.title = cancelTitle;
			parser.documentBump(send);
			parser.failedCommand(null, null);
			new Thread() {
				public void run() {
					ResultSet rs = null;
					try {
						rs = stmt.executeQuery(sql);
						// output file extension is derived from the current renderer's class name
						String fileExt = server.getRenderer().getClass().getSimpleName().substring(0, 4);
						if (fileExt.endsWith("R")) {
							fileExt = fileExt.substring(0, 3);
						}
						String content = oracle.dbtools.parser.json.Util.sugarcoatText(server.getRenderer().render(rs));
						fileExt = ".output."+fileExt.toLowerCase();
						// The output file sits beside the current document: its quoted URL minus
						// the quotes, plus the extension.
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
						// Documents are bumped on success and failure alike so the title returns
						// from the cancel text once the worker ends.
						server.documentsBump(send);
						if (rs != null) {
							try {
								rs.close();
							} catch (SQLException e1) { }
						}
						// Closing and nulling stmt here is what lets the next click start a new
						// query rather than cancel.
						if (stmt != null) {
							try { 
								stmt.close();
								stmt = null;
							} catch (SQLException e1) { }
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
