package oracle.dbtools.http.routes;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.builder.CanBuild;

//
// Internal immutable type used to represent a path pattern.
//

public interface RoutePattern extends Comparable<RoutePattern> {

	//
	// Convenient statics
	//

	/**
	 * Wildcard is used as a parameter name when a wildcard matches.
	 */
	public static final String WILDCARD = "*";

	/**
	 * The parameter name used for the prefix path for wildcard
	 * patterns. For example, the pattern "/foo/*" would place
	 * the matched prefix into the parameter {@value #GLOB_PREFIX}.
	 */
	public static final String GLOB_PREFIX = "$glob_prefix";

	//
	// Interfaces
	//

	public static interface Builder extends CanBuild<RoutePattern> {

		/**
		 * Given a name, creates the equivalent path
		 * pattern that will match on it.
		 */
		public Builder file(String name) throws IllegalStateException, IllegalStateException;

		/**
		 * Given a name, creates the equivalent path
		 * pattern that will match a folder with this name.
		 */
		public Builder folder(String name) throws IllegalArgumentException, IllegalStateException;

		/**
		 * A glob must be the last element and cannot share a pattern with named parameters.
		 */
		public Builder glob() throws IllegalStateException;

		public Builder parameter(
				ParameterModifier modifier,
				Iterable<String> names) throws IllegalArgumentException, IllegalStateException;

		/**
		 * This overload declares no IllegalStateException, but add() can still throw it.
		 */
		public Builder parameter(
				ParameterModifier modifier,
				String name) throws IllegalArgumentException;

		public Builder parameter(String name) throws IllegalArgumentException, IllegalStateException;

		public Builder pop();
	}

	//
	// Ordered Enums
	//

	public static enum ParameterModifier {
		EAGER('*'), 
		OPTIONAL('?');

		private final char symbol;

		private ParameterModifier(char symbol) {
			this.symbol = symbol;
		}

		public char symbol() {
			return symbol;
		}

	};

	//
	// Must have compareTo method...
	//

	int compareTo(RoutePattern other);

	//
	// Abstract methods...
	//

	RoutePatternMatch matches(HttpServletRequest request);

	RoutePatternMatch matches(String path);

	RoutePattern.Builder modify();
}
