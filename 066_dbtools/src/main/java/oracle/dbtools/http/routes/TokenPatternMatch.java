package oracle.dbtools.http.routes;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A match of a path against the tokens of a {@link PathTokenPattern}; the parameters are read from
 * the path when asked for.
 */
final class TokenPatternMatch implements RoutePatternMatch {
	private final Iterable<PathToken> tokens;
	private final String rawPath;
	private final MultiMap<String, String> queryParameters;

	TokenPatternMatch(Iterable<PathToken> tokens, String rawPath, MultiMap<String, String> queryParameters) {
		this.tokens = tokens;
		this.rawPath = rawPath;
		this.queryParameters = queryParameters;
	}

	@Override
	public MultiMap<String, String> parameters(boolean decode) {
		ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
		// The offset starts past the leading '/', as when the path was matched.
		int offset = 1;
		for (PathToken token : tokens) {
			offset = token.decode(decode, rawPath, offset, parameters);
			if (offset == -1) {
				throw new IllegalStateException("Path: " + rawPath + " no longer matches its pattern");
			}
		}
		if (queryParameters != null) {
			parameters.add(queryParameters);
		}
		return parameters.build();
	}

	@Override
	public String path() {
		return rawPath;
	}

	@Override
	public String toString() {
		return rawPath;
	}
}
