/*
 * Extends the parser's token manager only to expose its inherited character stream, which
 * BaseSPARQLLexer reads to size lexical-error spans; getNextToken passes straight to the
 * superclass.
 */
package oracle.dbtools.rdfgraph.sparql.language;

import java.util.Stack;

import oracle.spatial.rdf.server.parser.sparql.SimpleCharStream;
import oracle.spatial.rdf.server.parser.sparql.Token;
import oracle.spatial.rdf.server.parser.sparql.sparqlParseTokenManager;

public class SPARQLCountingTokenManager extends sparqlParseTokenManager {
	Stack<Token> tokens = new Stack<Token>();
	int producedTokens = 0;

	public SPARQLCountingTokenManager (SimpleCharStream stream) {
		super(stream);
	}

	SimpleCharStream getInputStream() {
		return input_stream;
	}
	
	@Override
	public Token getNextToken() {
		return super.getNextToken();
	}

}
