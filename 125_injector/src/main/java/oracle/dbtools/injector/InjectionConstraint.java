package oracle.dbtools.injector;

import java.lang.annotation.Annotation;

/**
 * Qualifier set that instances are bound with and that injection sites request. Constraints are
 * compared by value, so implementations override equals and hashCode. ANY_CONSTRAINTS matches
 * every other constraint. NO_CONSTRAINTS matches only constraints that report isEmpty. Both shared
 * instances report themselves empty and have no name. matches is not symmetric: a constraint
 * matches another that has at least its bindings.
 */
public interface InjectionConstraint extends oracle.dbtools.common.di.DependencyConstraints {
	/**
	 * Builder for injection constraints
	 */
	interface Builder {
		/**
		 * Returns built constraints.
		 *
		 * @return injection constraint
		 */
		InjectionConstraint build();

		/**
		 * Adds <code>constraint</code> to injection constraint being modified
		 *
		 * @param constraint the constraint to add
		 * @return builder
		 */
		Builder constraint(Annotation constraint);

		/**
		 * Adds constraint with name <code>name</code> to injection constraint
		 * being modified
		 *
		 * @param name the name of the instance
		 * @return builder
		 */
		Builder named(String name);
	}

	/**
	 * Constraint that matches any constraint
	 */
	InjectionConstraint ANY_CONSTRAINTS = new AnyConstraints();

	/**
	 * Constraint that matches only constraints without any values
	 */
	InjectionConstraint NO_CONSTRAINTS = new NoConstraints();

	/**
	 * Returns true if other constraint is considered equal to this one
	 *
	 * A constraint is equal to another constraint if it is an instance of
	 * InjectionConstraint with the same values in it
	 *
	 * @param other
	 * @return true if other constraint is considered equal to this one
	 */
	@Override
	boolean equals(Object other);

	/**
	 * Computes hash code of this constraint based on its children
	 *
	 * @return hash code of this constraint
	 */
	@Override
	int hashCode();

	/**
	 * Returns <code>true</code> if this constraint is empty
	 *
	 * @return <code>true</code> if this constraint is empty
	 */
	boolean isEmpty();

	/**
	 * Returns name of bean qualified with this constraint, if one is present.
	 *
	 * @return name of bean qualified with this constraint or null, if no name
	 *         is present.
	 */
	String named();

	/**
	 * Returns <code>true</code> if this constraint matches other constraint
	 *
	 * This constraint matches other constraint if the other constraint has at
	 * least the same bindings as this constraint.
	 *
	 * @param other constraint
	 * @return <code>true</code> if this constraint matches other constraint
	 */
	boolean matches(InjectionConstraint other);

	/**
	 * Returns builder for constraints that are similar to this constraint
	 *
	 * @return builder for similar constraints
	 */
	Builder modify();
}
