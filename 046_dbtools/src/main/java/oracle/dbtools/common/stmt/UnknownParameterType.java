package oracle.dbtools.common.stmt;

/**
 * The type of a parameter whose type is not known: its value's own type is bound.
 */
public final class UnknownParameterType {
	private UnknownParameterType() {
	}
}
