/*
 * A code lens titled with the given connection; clicking it passes the stored argument to the
 * server's associateConnection and then calls documentsBump on the output stream.
 */
package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.ParseNode;

public class AssociateConnection extends CodeLens {
	public AssociateConnection(String conn, BackgroundParser parser) {
		super(new ParseNode(0, 0, -1, null), "Associate Connection " + conn, conn, parser);
	}

	@Override
	public Object executeCommand(OutputStream send) {
		LanguageServer server = parser.languageServer;
		server.associateConnection(argument);
		server.documentsBump(send);
		return "OK";
	}
}
