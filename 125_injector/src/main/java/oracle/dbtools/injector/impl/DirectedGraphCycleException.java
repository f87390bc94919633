package oracle.dbtools.injector.impl;

import java.util.List;

/**
 * Thrown when a {@link DirectedGraph} that reports cycles is built with one or more cycles.
 */
class DirectedGraphCycleException extends Exception {
	private static final long serialVersionUID = 1L;

	DirectedGraphCycleException(final List<Path<?, ?>> paths) {
		super(paths.toString());
		this.paths = paths;
	}

	List<Path<?, ?>> paths() {
		return paths;
	}

	private final transient List<Path<?, ?>> paths;
}
