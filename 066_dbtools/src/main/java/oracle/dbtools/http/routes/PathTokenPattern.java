/*
 * Base for the token-based route patterns. The constructor hands a canonical character form of the
 * tokens to RoutePatternBase and keeps the tokens for printing and matching. matches() walks the
 * tokens in order, feeding each token's end offset into the next. It succeeds only when the whole
 * raw path is consumed, and then returns a TokenPatternMatch built from the tokens, the path and
 * the query parameters.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

abstract class PathTokenPattern extends RoutePatternBase {

	//
	// Data members
	//

	protected final Iterable<PathToken> tokens;

	//
	// Constructor
	//

	protected PathTokenPattern(Iterable<PathToken> tokens) {
		super(canonicalExpansion(tokens));
		this.tokens = tokens;
	}

	//
	// Overrides
	//

	@Override
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append('/');

		for (PathToken token : tokens) {
			b.append(token);
		}

		return b.toString();
	}

	//
	// Protected operations
	//

	@Override
	protected RoutePatternMatch matches(
			String rawPath,
			MultiMap<String, String> queryParameters) {
		String text = rawPath;
		// Offset 1 skips the leading '/', which is not a token; toString() adds it back when
		// printing.
		int offset = 1;

		for (PathToken token : tokens) {
			offset = token.matches(text, offset);
			if (offset == -1) { return null; }
		}

		// The pattern must consume the whole path. Pattern "/a" against "/a/b" stops at offset 2
		// of 4, so there is no match.
		return offset == text.length() ? new TokenPatternMatch(tokens, rawPath, queryParameters) : null;
	}

	//
	// Private operations
	//

	private static char[] canonicalExpansion(Iterable<PathToken> tokens) {
		// Literals and separators keep their text. A glob becomes ' ', and each parameter becomes
		// '!' (eager), '"' (optional) or '#' (required). Parameter names drop out, so "/users/:id"
		// and "/users/:key" both expand to "users/#".
		StringBuilder b = new StringBuilder();
		for (PathToken token : tokens) {
			switch (token.type()) {
			case GLOB: {
				b.append(' ');
				break;
			}
			case PARAMETER:
			case COMPOUND_PARAMETER: {
				if (RoutePattern.ParameterModifier.EAGER == token.modifier()) {
					b.append('!');
				} else if (RoutePattern.ParameterModifier.OPTIONAL == token.modifier()) {
					b.append('"');
				} else {
					b.append('#');
				}
				break;
			}
			default: {
				b.append(token.toString());
			}
			}
		}
		return b.toString().toCharArray();
	}
}
