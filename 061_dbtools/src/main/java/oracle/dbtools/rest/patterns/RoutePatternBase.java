package oracle.dbtools.rest.patterns;

import java.util.Arrays;

abstract class RoutePatternBase implements RoutePattern, Comparable<RoutePattern> {
	RoutePatternBase(char[] canonicalExpansion) {
		this.canonicalExpansion = canonicalExpansion;
	}

	/**
	 * Patterns of other implementations are compared by their toString text.
	 */
	@Override
	public final int compareTo(RoutePattern o) {
		char[] lhs = canonicalExpansion;
		char[] rhs = null;
		
		if (o instanceof RoutePatternBase) {
			rhs = ((RoutePatternBase)o).canonicalExpansion;
		} else {
			rhs = o.toString().toCharArray();
		}
		
		return compare(lhs, rhs);
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof RoutePatternBase) {
			return 0 == compareTo((RoutePattern)o);
		}
		
		// Non-RoutePatternBase objects fall back to identity equality.
		return super.equals(o);
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(canonicalExpansion);
	}

	/**
	 * Reversed ordering: higher characters and longer expansions sort first. E.g. "a/b" (length 3)
	 * precedes "a/" (length 2), because rhsLen - lhsLen is 2 - 3 = -1.
	 */
	private int compare(char[] lhs, char[] rhs) {
		int lhsLen = lhs.length;
		int rhsLen = rhs.length;
		int len = Math.min(lhsLen, rhsLen);
		char[] one = lhs;
		char[] two = rhs;
		
		for (int i = 0; i < len; i++) {
			if (one[i] != two[i]) {
				//
				// This is all backwards intentionally, more general patterns should come later in lists.
				//
				return two[i] - one[i];
			}
		}

		//
		// This is all backwards intentionally, more general patterns should come later in lists.
		//
		return rhsLen - lhsLen;
	}

	private final char[] canonicalExpansion;
}
