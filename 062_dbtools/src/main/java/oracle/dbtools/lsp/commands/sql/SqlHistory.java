package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.ParseNode;

public class SqlHistory extends CodeLens {
	public SqlHistory(ParseNode node, BackgroundParser parser) {
		super(node, "Switch SQL history", parser);
	}

	@Override
	public Object executeCommand(OutputStream send) {
		LanguageServer server = parser.languageServer;
		// The mode is the token at the node's start position.
		String mode = parser.tokenAt(node.from);
		server.setHistory(send, mode);
		return "OK";
	}
}
