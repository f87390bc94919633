/*
 * Base for route patterns made of PathToken sequences. The constructor reduces the tokens to a
 * canonical character string that RoutePatternBase uses for ordering, equality and hashing. Its
 * Builder pushes tokens onto a stack, letting the subclass validate each one against the type of
 * the token before it (null for the first). It then reads the tokens back in insertion order.
 */
package oracle.dbtools.rest.patterns;

import java.util.ArrayDeque;
import java.util.Deque;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.rest.patterns.NamedPattern.Operator;

abstract class PathTokenPattern extends RoutePatternBase {
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append('/');
		
		for (PathToken token : tokens) {
			sb.append(token);
		}

		return sb.toString();
	}

	/**
	 * Parameters and globs become single marker characters ranked glob ' ' < eager '!' < optional
	 * '"' < plain '#' < '/' and letters. Because RoutePatternBase compares in reverse, literals
	 * sort first and globs last. For example, "/a/:id" expands to "a/#".
	 */
	private static char[] canonicalExpansion(Iterable<PathToken> tokens) {
		StringBuilder sb = new StringBuilder();
		
		for (PathToken token : tokens) {
			switch (token.type()) {
			case GLOB: {
				sb.append(' ');
				break;
			}
			case COMPOUND_PARAMETER:
			case PARAMETER: {
				if (Operator.EAGER == token.operator()) {
					sb.append('!');
				} else if (Operator.OPTIONAL == token.operator()) {
					sb.append('"');
				} else {
					sb.append('#');
				}
				break;
			}
			default: {
				sb.append(token.toString());
				break;
			}
			}
		}
		
		return sb.toString().toCharArray();
	}
	
	protected PathTokenPattern(Iterable<PathToken> tokens) {
		super(canonicalExpansion(tokens));
		
		this.tokens = tokens;
	}

	protected final Iterable<PathToken> tokens;
	
	abstract static class Builder implements RoutePatternBuilder {
		@Override
		public Builder addFile(CharSequence file) {
			return add(PathToken.literal(file.toString()));
		}
		
		@Override
		public Builder addFolder(CharSequence folder) {
			addFile(folder);
			
			return add(PathToken.separator());
		}
		
		@Override
		public String toString() {
			return Iterables.join(tokens(), "");
		}
		
		protected Builder() {
		}

		protected abstract void validate(PathToken.Type expected, PathToken next);

		protected final void expect(
				PathToken token, 
				PathToken.Type ... expected) {
			// A single null expected type means no further token is allowed.
			if ((expected.length == 1) && (null == expected[0])) {
				throw new IllegalStateException("Expected end of stream, but got: " + token);
			} else {
				boolean found = false;
				
				for (PathToken.Type t : expected) {
					if (t == token.type()) {
						found = true;
						break;
					}
				}
				
				if (!found) {
					throw new IllegalStateException("Expected: " + Iterables.join(Iterables.iterable(expected), ", ") + " but got: " + token);
				}
			}
		}
		
		protected final Iterable<PathToken> tokens() {
			// Reversed because the deque is used as a stack with the newest token on top.
			return Iterables.reverse(tokens);
		}
		
		final Builder add(PathToken token) {
			validate((tokens.isEmpty()) ? null : tokens.peek().type(), token);
			
			tokens.push(token);
			
			return this;
		}
		
		private final Deque<PathToken> tokens = new ArrayDeque<PathToken>();
	}
}
