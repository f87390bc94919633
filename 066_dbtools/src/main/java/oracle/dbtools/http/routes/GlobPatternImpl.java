/*
 * Route pattern built from path tokens. It rejects a null or empty token list when constructed,
 * and modify() copies its tokens into a new builder.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.common.util.NullOrEmpty;

class GlobPatternImpl extends PathTokenPattern implements GlobPattern {

	//
	// Constructor
	//
	GlobPatternImpl(Iterable<PathToken> tokens) {
		super(tokens);
		if (NullOrEmpty.nullOrEmpty(tokens)) { throw new IllegalStateException("Empty glob pattern is not allowed"); }
	}

	//
	// Overrides
	//

	@Override
	public RoutePattern.Builder modify() {
		return new RoutePatternBuilder(this.tokens);
	}

}
