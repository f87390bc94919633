package oracle.dbtools.common.di;

import java.lang.annotation.Annotation;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.impl.InjectionConstraintsProvider;

/**
 * Qualifiers that a service is registered with and that an injection site asks for; implemented
 * by the injector's {@link InjectionConstraint}.
 */
public interface DependencyConstraints {
	/**
	 * Matches only services registered without constraints.
	 */
	DependencyConstraints NO_CONSTRAINTS = InjectionConstraint.NO_CONSTRAINTS;

	/**
	 * Matches services whatever their constraints.
	 */
	DependencyConstraints ANY_CONSTRAINTS = InjectionConstraint.ANY_CONSTRAINTS;

	/**
	 * @return the name the constraints carry, or null
	 */
	String named();

	static InjectionConstraint.Builder builder() {
		return InjectionConstraintsProvider.getInstance().builder();
	}

	/**
	 * @return constraints carrying only the name
	 */
	static DependencyConstraints named(final String name) {
		return builder().named(name).build();
	}

	/**
	 * @return constraints carrying the qualifiers
	 */
	static DependencyConstraints constraints(final Annotation... constraints) {
		final InjectionConstraint.Builder builder = builder();
		for (final Annotation constraint : constraints) {
			builder.constraint(constraint);
		}
		return builder.build();
	}
}
