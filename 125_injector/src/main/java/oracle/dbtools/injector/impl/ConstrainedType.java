/*
 * Pairs a class with an injection constraint so the two act as one key. Equality and hash cover
 * both parts, and the text form puts the constraint's text before the class name when the
 * constraint is present and not empty.
 */
package oracle.dbtools.injector.impl;

import java.util.Objects;

import oracle.dbtools.injector.InjectionConstraint;

/**
 * A type together with the constraint it is requested or provided under.
 */
final class ConstrainedType<T> {
	ConstrainedType(final Class<T> type, final InjectionConstraint constraint) {
		this.type = type;
		this.constraint = constraint;
	}

	InjectionConstraint constraint() {
		return constraint;
	}

	String getName() {
		return type.getName();
	}

	Class<T> type() {
		return type;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof ConstrainedType)) {
			return false;
		}
		final ConstrainedType<?> other = (ConstrainedType<?>) obj;
		// type must not be null, but constraint may be, and two null constraints count as equal.
		return type.equals(other.type) && Objects.equals(constraint, other.constraint);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, constraint);
	}

	@Override
	public String toString() {
		return constraint == null || constraint.isEmpty() ? type.getName() : constraint + type.getName();
	}

	private final InjectionConstraint constraint;
	private final Class<T> type;
}
