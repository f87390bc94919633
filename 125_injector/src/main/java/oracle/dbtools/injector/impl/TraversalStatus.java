package oracle.dbtools.injector.impl;

/**
 * Answer of a {@link Visitor}: CONTINUE descends through the visited edge, ABORT does not.
 */
enum TraversalStatus {
	CONTINUE, ABORT
}
