/*
 * Extends the generated lexer so that every token it returns is copied into a
 * CommonTokenWithComment, which can carry comment text. Lexer error messages are printed only when
 * verbose output was requested.
 */
package oracle.dbtools.migration.teradata.parser;

import java.util.HashMap;

import oracle.dbtools.migration.teradata.parser.grammar.antlr3.TDLexer;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Token;

public class TDLexerExt extends TDLexer {

	HashMap<Integer, String> m_tokenNames = null;
	boolean _verbos = true;

	public TDLexerExt(CharStream input, boolean verbos) {
		super(input);
		_verbos = verbos;
	}

	/**
	 * Returns the numeric type as text, e.g. 928 becomes "928", not a symbolic name.
	 */
	public String getTokenNames(int type) {
		return "" + type;
	}

	@Override
	public Token emit() {
		Token t = super.emit();
		return new CommonTokenWithComment(t);
	}

	@Override
	public Token nextToken() {
		Token t = super.nextToken();
		return new CommonTokenWithComment(t);
	}

	/**
	 * Only print out the error message if verbos output is required at runtime.
	 */
	@Override
	public void emitErrorMessage(String msg) {
		if (_verbos) {
			super.emitErrorMessage(msg);
		}
	}

}
