/*
 * Turns pattern text read from the inherited reader into path tokens, one per next() call. The
 * method previousType() decides what may come next. At the start, or after a '/', a literal or
 * ':'-parameter is read. After a parameter that has a modifier, only end of input is accepted. Any
 * other token must be followed by a separator. Each token returned is recorded with
 * previous(token), so the calls must run in sequence.
 */
package oracle.dbtools.http.routes;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.StringBuilders;

class NamedPatternParser extends ParserBase {

	//
	// Contructor
	//

	NamedPatternParser(Reader r) {
		super(r);
	}

	//
	// Abstract method overrides
	//

	@Override
	protected PathToken next() {
		PathToken.Type previousType = previousType();

		PathToken token = null;
		try {
			// A new path segment begins here, so it is either a literal or a parameter introduced
			// by ':'.
			if (previousType == null || PathToken.Type.SEPARATOR == previousType) {
				token = literalOrParameter();
			} else {
				boolean expectEndOfString = false;
				// A parameter carrying '?' or '*' must be the last token, so nothing but end of
				// input may follow it.
				if (PathToken.Type.PARAMETER == previousType || PathToken.Type.COMPOUND_PARAMETER == previousType) {
					RoutePattern.ParameterModifier previousOperator = previousOperator();
					if (previousOperator != null) {
						expectEndOfString = true;
					}
				}

				if (expectEndOfString) {
					// we have already set a modifier - must
					// be end of string, otherwise fail...
					token = eos();
				} else {
					// must be separator...
					token = separator();
				}
			}
			// Recording the token is what lets the next call pick its branch. A null token means
			// end of input and is not recorded.
			if (token != null) { previous(token); }
			return token;
		} catch (IOException e) {
			// next() declares no checked exceptions, so read failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	//
	// Private methods
	//

	private void addName(StringBuilder name, char ch) {
		if (isLegalNameCharacter(ch)) {
			name.append(ch);
		} else {
			throw error("" + ch, "parameter name");
		}
	}

	@SuppressWarnings("null")
	private boolean isLegalNameCharacter(char ch) {
		// Only ASCII letters, '-' and '_' are accepted. Digits are rejected, so ":id2" fails at
		// '2'.
		return ch == '-' || ch == '_' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z';
	}

	private PathToken literalOrParameter() throws IOException {
		int c = r.read();
		if (c == -1) return null;
		@SuppressWarnings("null")
		char ch = (char) c;

		if (':' == ch) {
			boolean finished = false;
			boolean compound = false;
			// Insertion order is kept and duplicate names collapse. For example, ":a,b?" reads
			// 'a', then ',' stores "a" and marks the parameter compound, then 'b', then '?' stores
			// "b" and sets OPTIONAL, giving a compound {a,b} with OPTIONAL.
			Set<String> names = new LinkedHashSet<>();
			StringBuilder name = new StringBuilder();
			RoutePattern.ParameterModifier modifier = null;

			while (!finished) {
				c = r.read();
				if (c == -1) {
					finished = true;
					pushName(names, name);
					continue;
				}

				ch = (char) c;
				if ('/' == ch) {
					finished = true;
					// The '/' is pushed back so that the next call reads it as a separator token.
					r.unread(c);
					pushName(names, name);
				} else if ('?' == ch) {
					finished = true;
					pushName(names, name);
					modifier = RoutePattern.ParameterModifier.OPTIONAL;
				} else if ('*' == ch) {
					finished = true;
					pushName(names, name);
					modifier = RoutePattern.ParameterModifier.EAGER;
				} else if (',' == ch) {
					compound = true;

					pushName(names, name);
				} else {
					addName(name, ch);
				}
			}

			// If we are here then we must have a parameter...
			if (compound) {
				return PathToken.compoundParameter(names, modifier);
			} else {
				String paramName = Iterables.first(names);
				if (paramName == null) {
					throw new NullPointerException();
				}

				return PathToken.parameter(paramName, modifier);
			}
		}

		// This is not a parameter, so the character is pushed back and literal() sees the whole
		// segment from its first character.
		r.unread(c);
		return literal();
	}

	private RoutePattern.ParameterModifier previousOperator() {
		PathToken previous = super.previous();
		// Only called after a PARAMETER or COMPOUND_PARAMETER token, because modifier() throws for
		// every other type.
		return previous == null ? null : previous.modifier();
	}

	private void pushName(Set<String> names, StringBuilder name) {
		names.add(name.toString());
		// The builder is cleared so the next comma-separated name starts empty.
		StringBuilders.reset(name);
	}
}
