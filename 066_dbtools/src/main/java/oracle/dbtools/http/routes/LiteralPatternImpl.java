/*
 * Route pattern built from path tokens with no extra state, so matching and printing come from the
 * token-pattern base.
 */
package oracle.dbtools.http.routes;

class LiteralPatternImpl extends PathTokenPattern implements RoutePattern {
	
	//
	// Constructor
	//
	
	LiteralPatternImpl(
			Iterable<PathToken> tokens) {
		super(tokens);
	}

	//
	// Overrides
	//
	
	@Override
	public RoutePattern.Builder modify() {
		return null;
	}

}
