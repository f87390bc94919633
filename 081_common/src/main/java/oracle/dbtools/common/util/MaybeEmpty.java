package oracle.dbtools.common.util;

/**
 * A value that can tell whether it is empty.
 */
public interface MaybeEmpty {
	boolean isEmpty();
}
