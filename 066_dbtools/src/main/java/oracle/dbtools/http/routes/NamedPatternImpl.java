/*
 * Route pattern built from path tokens. The constructor scans the tokens once and stores the names
 * of single parameters in an immutable set, which parameters() returns. modify() feeds the same
 * tokens into a fresh builder.
 */
package oracle.dbtools.http.routes;

import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;

class NamedPatternImpl extends PathTokenPattern implements NamedPattern {

	//
	// Data members
	//

	private final Set<String> parameters;

	//
	// Constructor
	//

	NamedPatternImpl(Iterable<PathToken> tokens) {
		super(tokens);

		ImmutableSet.Builder<String> parameters = Immutables.sets().builder();
		for (PathToken token : tokens) {
			// Only PARAMETER tokens add their name here; the names held by COMPOUND_PARAMETER
			// tokens are not collected.
			if (token.type().equals(PathToken.Type.PARAMETER)) {
				parameters.add(token.name());
			}
		}
		this.parameters = parameters.build();
	}

	//
	// Overrides
	//

	@Override
	public RoutePatternBuilder modify() {
		RoutePatternBuilder modified = new RoutePatternBuilder();
		modified.add(tokens);
		return modified;
	}

	@Override
	public Set<String> parameters() {
		return parameters;

	}
}
