package oracle.dbtools.common.util;

/**
 * A named value that may be known by another name (its aliasing); {@link #alias()} is the name it
 * goes by: the aliasing when given, else the name.
 */
public interface Aliasable extends oracle.dbtools.common.aliasing.Aliasable {
	String alias();
}
