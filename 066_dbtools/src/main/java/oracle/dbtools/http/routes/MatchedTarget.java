package oracle.dbtools.http.routes;

/**
 * The target of a {@link RoutePatternSet} whose pattern matched a path, with the pattern and the
 * match.
 */
public final class MatchedTarget<T> {
	private final RoutePattern pattern;
	private final RoutePatternMatch match;
	private final T target;

	MatchedTarget(RoutePattern pattern, RoutePatternMatch match, T target) {
		this.pattern = pattern;
		this.match = match;
		this.target = target;
	}

	public RoutePattern pattern() {
		return pattern;
	}

	public RoutePatternMatch match() {
		return match;
	}

	public T target() {
		return target;
	}

	@Override
	public String toString() {
		return pattern + " -> " + target;
	}
}
