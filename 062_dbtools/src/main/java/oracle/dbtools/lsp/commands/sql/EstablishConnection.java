package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.dictionary.Catalog;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

public class EstablishConnection extends CodeLens {
	public EstablishConnection(ParseNode node, BackgroundParser parser) {
		super(node, "Establish Connection", parser);
	}

	@Override
	public Object executeCommand(OutputStream send) {
		String sql = parser.text.substring(parser.src.get(node.from).begin, parser.src.get(node.to-1).end);
		List<LexerToken> src = LexerToken.parse(sql);
		String user = src.get(1).content;
		String pwd = src.get(3).content;
		String conn = src.get(5).content.trim();
		if (conn.startsWith("\"")) {
			conn = conn.substring(1, conn.length()-1);
		}
		LanguageServer server = parser.languageServer;
		try {
			server.openConnection(conn, user, pwd);
			String content = Util.sugarcoatText(Catalog.dictionaryScheleton);
			String fileExt = ".dict";
			// The last URL has its first and last characters cut before .dict is appended; the
			// quotes are put back below for associateConnection.
			String uri = server.getLastUrl().substring(1, server.getLastUrl().length()-1)+fileExt;
			server.getLSP().createFile(send, uri, content);
			uri = "\"" + uri + "\"";
			server.associateConnection(uri, Catalog.connectionString(user, pwd, conn));
			server.documentsBump(send);
			return "OK";
		} catch (SQLException e) {
			LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
			LSP.LOG.log(Level.SEVERE, "user="+user, e);
			return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), conn);
		}
	}
}
