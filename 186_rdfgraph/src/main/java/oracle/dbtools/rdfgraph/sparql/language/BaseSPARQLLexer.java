/*
 * Adapts the SPARQL parser's token manager to the editor's lexer interface, turning each parser
 * token into an editor token code plus a start and end offset. setTextBuffer must get a non-null
 * buffer before lex is called. It copies the whole text into a UTF-8 byte stream, creates or
 * re-initialises the token manager, and resets the error list and retry count. Each lex call pulls
 * one token, records any lexical error with its span, and writes the result through
 * fillLexerToken. The lexer cannot step backwards.
 */
package oracle.dbtools.rdfgraph.sparql.language;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.parser.AbstractLexer;
import oracle.javatools.parser.LexerToken;
import oracle.javatools.parser.plsql.SqlTokens;
import oracle.javatools.parser.plsql.syntax.ParserException;
import oracle.javatools.parser.util.KeywordTable;
import oracle.spatial.rdf.server.parser.sparql.SimpleCharStream;
import oracle.spatial.rdf.server.parser.sparql.Token;
import oracle.spatial.rdf.server.parser.sparql.TokenMgrError;

public class BaseSPARQLLexer extends AbstractLexer implements SqlTokens {
	protected int lastToken;
	/**
	 * last_token_abs_pos and loop_cnt detect the token manager failing again and again at one
	 * position; only setTextBuffer resets loop_cnt.
	 */
	protected int last_token_abs_pos = -1;
	protected int loop_cnt = 0;
	final protected int MAX_RETRYS = 10;
	protected int startOffset;
	protected int endOffset;
	protected int hash;
	private boolean skipComments;
	private KeywordTable keywordTable;
	private SPARQLCountingTokenManager tokenManager = null;
	private String lastText = "";
	InputStream input_stream;

	
	/**
	 * Holds the errors found while lexing and is cleared by each non-null setTextBuffer;
	 * setLexical_errors swaps in another list object, and later clears and adds then act on that
	 * list.
	 */
	List<SPARQLLexicalError> lexical_errors = new ArrayList<SPARQLLexicalError>();


	public void setLexical_errors(List<SPARQLLexicalError> lexical_errors) {
		this.lexical_errors = lexical_errors;
	}

	public List<SPARQLLexicalError> getLexical_errors() {
		return lexical_errors;
	}

	@Override
	public void setTextBuffer(ReadTextBuffer buffer) {
		super.setTextBuffer(buffer);
		if (buffer != null) {

			// The whole text is read again on each buffer change because the token manager lexes
			// from its own stream, not from the buffer.
			String string = textBuffer.getString(0, textBuffer.getLength());
			input_stream = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
			// The first non-null buffer creates the token manager; later buffers reuse it through
			// ReInit.
			if (tokenManager != null) {
				tokenManager.ReInit(new SimpleCharStream(input_stream));
			} else {
				tokenManager = new SPARQLCountingTokenManager(new SimpleCharStream(input_stream));
			}
			lexical_errors.clear();
			currentPos = 0;
			loop_cnt = 0;
		}
	}

	/**
	 * setTextBuffer(null) leaves tokenManager null, so no token can be produced until a real
	 * buffer is set.
	 */
	protected BaseSPARQLLexer(KeywordTable keywordTable) {
		this.keywordTable = keywordTable;
		lastToken = -1;
		startOffset = 0;
		endOffset = -1;
		skipComments = false;
		setTextBuffer(null);
		setPosition(0);
	}
	
	public int lex(LexerToken lexerToken) {
		
		Token token = null;

		
		try {
			token = tokenManager.getNextToken();
		} catch (TokenMgrError te) {
			// lexical error token
			lastToken = 8;
			// Example: an error at absolute position 10 with a current image of length 3 gets the
			// span 9..12.
			int error_abs_pos = tokenManager.getCurrentTokenAbsolutePosition();
			// A failure at a new position does not reset loop_cnt, so repeats at the same position
			// add up over the whole text.
			if (error_abs_pos == last_token_abs_pos) {
				loop_cnt++;
			}
			// stuck at the same position too often: report end of input
			if (loop_cnt >= MAX_RETRYS ) {
			    lastToken = 0;
			    this.currentPos = textBuffer.getLength();
				this.startOffset = currentPos;
				this.endOffset = currentPos;
	            return fillLexerToken(lexerToken);
			}
			last_token_abs_pos = error_abs_pos;
			int begin = error_abs_pos - 1;
			int end = error_abs_pos+this.tokenManager.getInputStream().GetImage().length()-1;
			SPARQLLexicalError lex_error = new SPARQLLexicalError(begin, end, te.getMessage());
			lexical_errors.add(lex_error);
			startOffset = begin;
            endOffset = end;
            return fillLexerToken(lexerToken);
		}
		
		
		
		// map parser token kinds to editor token types
		switch( token.kind ) {
			
		    // Kind 0 ends input: the position jumps to the buffer length and the token gets an
		    // empty span there.
		    case 0:
		    	lastToken = 0;
			    this.currentPos = textBuffer.getLength();
				this.startOffset = currentPos;
				this.endOffset = currentPos;
				break;
			// Kind 5 keeps code 5, which SPARQLBlockRenderer draws in the comment style.
			case 5:
				lastToken = 5;
				break;
			// Kinds 123 and 126 share code 123 (IRI-reference style in SPARQLBlockRenderer). 124,
			// 125 and 141 become 33 (string style), 127 becomes 18 (bind-variable style), 130, 133
			// and 136 become 32 (number style), and any other kind becomes 16 (keyword style).
			case 123:
			case 126:
				lastToken = 123;
				break;
			case 124:
			case 125:
				lastToken = 33;
				break;
			case 127:
				lastToken = 18;
				break;
			case 130:
			case 133:
			case 136:
				lastToken = 32;
				break;
			case 141:
				lastToken = 33;
				break;
			default:
				lastToken = 16;
				break;
			}
     
		// Token 0 keeps the end-of-text span set above; other tokens take the manager's absolute
		// columns shifted down by one.
		if (lastToken != 0) {
			this.startOffset = token.absoluteBeginColumn - 1;
			this.endOffset = token.absoluteEndColumn - 1;
		}

		

        return fillLexerToken(lexerToken);
	}

	public void backup() {
		throw new ParserException("Unsupported operation");
	}

	private int fillLexerToken(LexerToken token) {
		if (token == null) {
			return lastToken;
		}
		// The caller must pass a DefaultLexerToken; a null token only returns the code.
		DefaultLexerToken t = (DefaultLexerToken)token;
		t.setToken(lastToken);
		t.setStartOffset(this.startOffset);
		t.setEndOffset(this.endOffset);
		
		return lastToken;
	}

	public void setSkipComments(boolean skipComments) {
		this.skipComments  = skipComments;
	}

}
