package oracle.dbtools.injector;

/**
 * Entry point for building constraints from annotations and names.
 */
public interface InjectionConstraints {
	/**
	 * Returns builder of injection constraints
	 *
	 * @return injection constraint builder
	 */
	InjectionConstraint.Builder builder();
}
