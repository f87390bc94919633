package oracle.dbtools.common.util;

/**
 * Turns an item of one type into a value of another.
 */
public interface Transform<X, Y> {
	Y apply(X item);
}
