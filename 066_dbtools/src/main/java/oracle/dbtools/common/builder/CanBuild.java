package oracle.dbtools.common.builder;

/**
 * A builder of instances of T.
 */
public interface CanBuild<T> {
	/**
	 * @return a new instance made from the builder's current state
	 */
	T build();
}
