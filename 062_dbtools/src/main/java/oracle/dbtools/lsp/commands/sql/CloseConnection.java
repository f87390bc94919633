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

public class CloseConnection extends CodeLens {

	public CloseConnection(ParseNode node, BackgroundParser parser) {
		super(node, "Close Connection", parser);
	}

	@Override
	public Object executeCommand(OutputStream send) {
		LanguageServer server = parser.languageServer;
		// Cuts the exact source text from the first token's begin to the last token's end; node.to
		// is exclusive, hence to-1.
		String sql = parser.text.substring(parser.src.get(node.from).begin, parser.src.get(node.to-1).end);
		List<LexerToken> src = LexerToken.parse(sql);
		// Tokens 1, 3 and 5 are read as user, password and connect string, so fewer than six
		// tokens throws IndexOutOfBoundsException.
		String user = src.get(1).content;
		String pwd = src.get(3).content;
		String cstr = src.get(5).content.trim();
		// A quoted connect string loses its first and last characters.
		if (cstr.startsWith("\"")) {
			cstr = cstr.substring(1, cstr.length()-1);
		}
		String connstr = Catalog.connectionString(user, pwd, cstr);
		try {
			server.closeConnection(connstr);
			server.documentsBump(send);
			return "OK";
		} catch (SQLException e) {
			LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
			return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), connstr);
		}
	}
}
