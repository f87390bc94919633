/*
 * Ties SPARQL lexing to whole-document rendering: the superclass uses the SPARQLLexer from
 * createLexer and the SPARQLBlockRenderer from createBlockRenderer, bound to this renderer's text
 * buffer.
 */
package oracle.dbtools.rdfgraph.sparql.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.LexerDocumentRenderer;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.plsql.PlsqlTokens;

public class SPARQLDocumentRenderer extends LexerDocumentRenderer implements PlsqlTokens {
	SPARQLDocumentRenderer(LanguageSupport support) {
		super(support);
	}

	protected BlockRenderer createBlockRenderer() {
		TextBuffer textBuffer = getTextBuffer();

		return new SPARQLBlockRenderer(textBuffer);
	}

	protected Lexer createLexer() {
		SPARQLLexer result = new SPARQLLexer();
		result.setSkipComments(false);
		return result;
	}

	public boolean isMultiLineToken(int token)
	{
		// Codes 16 and 33 come from BaseSPARQLLexer, where 16 is the default for every unmapped
		// kind, so any such token is treated as possibly multi-line.
		switch (token)
		{
		case 16:
		case 17:
		case 33:
		case 48:
		case 49:
			return true;
		default:
			return false;
		}
	}
}
