package oracle.dbtools.http.routes;

import java.io.StringReader;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Parses route patterns and makes the pattern of each kind from its tokens.
 */
@Provides
public class RoutePatternsProvider implements RoutePatterns {
	public RoutePatternsProvider() {
	}

	@Override
	public RoutePattern routePattern(CharSequence pattern) {
		if (pattern == null) {
			throw new NullPointerException();
		}
		String p = pattern.toString();
		boolean glob = p.endsWith("*") && !p.endsWith(":*") && (p.length() == 1 || p.charAt(p.length() - 2) == '/');
		if (glob) {
			p = p.substring(0, p.length() - 1);
		}
		if (p.startsWith("/")) {
			p = p.substring(1);
		}
		try {
			RoutePatternBuilder builder = new RoutePatternBuilder();
			ParserBase parser = new NamedPatternParser(new StringReader(p));
			for (PathToken token = parser.next(); token != null; token = parser.next()) {
				builder.add(token);
			}
			if (glob) {
				builder.glob();
			}
			return builder.build();
		} catch (IllegalStateException e) {
			throw new IllegalArgumentException("Error parsing pattern: " + pattern + ", reason: " + e.getMessage(), e);
		}
	}

	/**
	 * A path segment {@code {name}} is the route pattern's parameter {@code :name}; a template
	 * with a query part is not supported. Patterns carry no priority: the most specific pattern
	 * wins.
	 */
	@Override
	public RoutePattern uriTemplate(CharSequence template, int priority) {
		String t = template.toString();
		if (t.indexOf('?') >= 0) {
			throw new IllegalArgumentException("URI template with a query is not supported: " + template);
		}
		return routePattern(t.replaceAll("\\{([^/{}]+)\\}", ":$1"));
	}

	@Override
	public <T> RoutePatternSet.Builder<T> patternSet(Class<T> type) {
		return new RoutePatternSet.Builder<>();
	}

	/**
	 * @return the pattern of the kind the tokens make: a glob, a pattern with parameters, or a
	 *         literal path
	 */
	static RoutePattern routePattern(PathToken.Type type, Iterable<PathToken> tokens) {
		switch (type) {
		case GLOB:
			return new GlobPatternImpl(tokens);
		case PARAMETER:
		case COMPOUND_PARAMETER:
			return new NamedPatternImpl(tokens);
		default:
			return new LiteralPatternImpl(tokens);
		}
	}
}
