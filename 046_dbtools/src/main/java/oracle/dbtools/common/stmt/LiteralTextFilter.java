package oracle.dbtools.common.stmt;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Splits SQL text into its literal parts (quoted strings and identifiers, comments) and the text
 * between them, so that what looks like a parameter inside a literal is not taken for one.
 */
public class LiteralTextFilter implements Iterator<LiteralTextFilter.TextToken> {
	public enum TokenType {
		/** text outside literals and comments */
		TEXT,
		/** a string literal: {@code 'it''s'} */
		STRING,
		/** a quoted identifier: {@code "Name"} */
		QUOTED_IDENTIFIER,
		/** a comment {@code /* ... *&#47;} */
		BLOCK_COMMENT,
		/** a comment from {@code --} to the end of the line */
		LINE_COMMENT
	}

	/**
	 * A part of the text.
	 */
	public static final class TextToken {
		private final TokenType type;
		private final String text;

		TextToken(final TokenType type, final String text) {
			this.type = type;
			this.text = text;
		}

		public TokenType type() {
			return type;
		}

		public String text() {
			return text;
		}

		@Override
		public String toString() {
			return type + ":" + text;
		}
	}

	private final String text;
	private final boolean comments;
	private int at;

	/**
	 * @param comments true to give comments as tokens of their own, false to leave them in the
	 *                 text around them
	 */
	public LiteralTextFilter(final CharSequence text, final boolean comments) {
		this.text = text.toString();
		this.comments = comments;
	}

	@Override
	public boolean hasNext() {
		return at < text.length();
	}

	@Override
	public TextToken next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		final int start = at;
		final TokenType literal = literalAt(at);
		if (literal != null) {
			at = endOfLiteral(literal, at);
			return new TextToken(literal, text.substring(start, at));
		}
		while (at < text.length() && literalAt(at) == null) {
			at++;
		}
		return new TextToken(TokenType.TEXT, text.substring(start, at));
	}

	private TokenType literalAt(final int i) {
		final char c = text.charAt(i);
		if (c == '\'') {
			return TokenType.STRING;
		} else if (c == '"') {
			return TokenType.QUOTED_IDENTIFIER;
		} else if (comments && c == '/' && text.startsWith("/*", i)) {
			return TokenType.BLOCK_COMMENT;
		} else if (comments && c == '-' && text.startsWith("--", i)) {
			return TokenType.LINE_COMMENT;
		}
		return null;
	}

	/**
	 * @return the position after the literal starting at i (the end of the text when it is not
	 *         closed)
	 */
	private int endOfLiteral(final TokenType type, final int i) {
		switch (type) {
		case BLOCK_COMMENT: {
			final int end = text.indexOf("*/", i + 2);
			return end < 0 ? text.length() : end + 2;
		}
		case LINE_COMMENT: {
			final int end = text.indexOf('\n', i);
			return end < 0 ? text.length() : end + 1;
		}
		default: {
			final char quote = text.charAt(i);
			int j = i + 1;
			while (j < text.length()) {
				if (text.charAt(j) == quote) {
					// a doubled quote stands for the quote itself
					if (j + 1 < text.length() && text.charAt(j + 1) == quote) {
						j += 2;
						continue;
					}
					return j + 1;
				}
				j++;
			}
			return text.length();
		}
		}
	}
}
