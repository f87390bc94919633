package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;
import java.util.List;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.GridRenderer;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

public class SwitchRenderMode extends CodeLens {

	public SwitchRenderMode(ParseNode node, BackgroundParser parser) {
		super(node, "Switch Grid rendering mode", parser);
	}

	@Override
	public Object executeCommand(OutputStream send) {
		String cmd = parser.text.substring(parser.src.get(node.from).begin, parser.src.get(node.to-1).end);
		List<LexerToken> src = LexerToken.parse(cmd);
		// The mode name is the second token of the command text; GridRenderer.factory maps it to
		// the renderer later used by Query to render and name output.
		String mode = src.get(1).content;
		LanguageServer server = parser.languageServer;
		server.setRenderer(GridRenderer.factory(mode));
		return "OK";
	}
}
