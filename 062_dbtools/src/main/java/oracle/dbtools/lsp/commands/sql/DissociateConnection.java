package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.ParseNode;

public class DissociateConnection extends CodeLens {
	public DissociateConnection(String conn, BackgroundParser parser) {
		// Like AssociateConnection, this lens uses a synthetic empty node; the string only labels
		// the title, since dissociation takes no argument.
		super(new ParseNode(0, 0, -1, null), "Dissociate Connection "+conn, conn, parser);
	}

	@Override
	public Object executeCommand(OutputStream send) {
		LanguageServer server = parser.languageServer;
		server.dissociateConnection();
		// All documents are bumped because losing the association changes lenses in every open
		// file.
		server.documentsBump(send);
		return "OK";
	}
}
