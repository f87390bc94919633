/*
 * Handles a code lens that reads a file name from its own statement text, associates the language
 * server's connection with that file, and writes the file's token list and parse tree to a new
 * ".tree" document on the client. The statement is lexed again and its second token is taken as
 * the name, with surrounding double quotes removed. Success returns "OK". A parser without a tree
 * or tokens, or any exception raised after association starts, becomes a -32603 error response.
 */
package oracle.dbtools.lsp.commands.arbori;

import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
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
		// node.to is exclusive, so the text runs from the start of token `from` to the end of
		// token `to - 1`.
		String cmd = parser.text.
				substring(parser.src.get(node.from).begin, parser.src.get(node.to - 1).end);
		List<LexerToken> src = LexerToken.parse(cmd); 		
		// The name is the second token: if it is "a.sql" with its quotes, the step below trims it
		// to a.sql.
		String filename = src.get(1).content;
		if (filename.startsWith(("\""))) {
			filename = filename.substring(1, filename.length() - 1);
		}

		LanguageServer server = parser.languageServer;
		try {
			server.associateConnection(filename);
			
			System.out.println(parser.languageServer.parsers);

			// The parser is looked up by the same name that was just associated, so its tokens and
			// tree come from that file.
			BackgroundParser p = parser.languageServer.getParser(filename);
			if (p.root != null && p.src != null) {
				StringBuilder out = new StringBuilder("Lexical Analysis:\n");
				int j = 0;
				for (LexerToken t : p.src) {
					// Each listed token starts with its index, so the listing can be matched
					// against the from and to values in the tree.
					out.append("  " + j + "    ");
					out.append(t.toString());
					out.append("\n");
					j++;
				}
				out.append("ParseTree:\n");
				out.append(p.root.tree());
				
				// The first and last characters of docUrl are dropped before ".tree" is appended,
				// the same trimming applied to getLastUrl in the other lenses.
				String baseFileName = p.docUrl.substring(1, p.docUrl.length() - 1);
				server.getLSP().createFile(send, baseFileName + ".tree", Util.sugarcoatText(out.toString()));
				server.documentsBump(send);
				
				return "OK";
			} else {
				return new ResponseError(-32603, 
						Util.sugarcoatText("p.root == null || p.src == null"), 
						""); 
			}
		} catch (Exception e) {
			LSP.LOG.log(Level.SEVERE, e.getMessage(), e);
		    return new ResponseError(-32603, 
		    		Util.sugarcoatText(e.getMessage()), 
		    		filename); 
		}
	}
}
