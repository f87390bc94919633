package oracle.dbtools.rdfgraph.sparql.language;

/**
 * Text of a SPARQL document that no token matches, as the lexer found it: its range (the end
 * exclusive) and the token manager's message.
 */
public class SPARQLLexicalError {
	private final int startOffset;
	private final int endOffset;
	private final String message;

	public SPARQLLexicalError(int startOffset, int endOffset, String message) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.message = message;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public String getMessage() {
		return message;
	}
}
