package oracle.dbtools.http.routes;

/**
 * A pattern was added to a {@link RoutePatternSet} that already holds an equivalent one.
 */
public class DuplicateRoutePatternException extends IllegalArgumentException {
	private final transient RoutePattern duplicate;
	private final transient Object target;

	DuplicateRoutePatternException(RoutePattern duplicate, Object target) {
		super("Pattern: " + duplicate + " is equivalent to a pattern already mapped to: " + target);
		this.duplicate = duplicate;
		this.target = target;
	}

	/**
	 * @return the pattern that was added
	 */
	public RoutePattern duplicate() {
		return duplicate;
	}

	/**
	 * @return the target the equivalent pattern already maps to
	 */
	public Object target() {
		return target;
	}

	private static final long serialVersionUID = 1L;
}
