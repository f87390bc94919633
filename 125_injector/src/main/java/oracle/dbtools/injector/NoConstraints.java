/*
 * Constraint with no values: empty and unnamed. Both equals and matches accept any
 * InjectionConstraint whose isEmpty is true, so ANY_CONSTRAINTS also counts as equal and matching.
 */
package oracle.dbtools.injector;

import oracle.dbtools.injector.impl.InjectionConstraintsProvider;

final class NoConstraints implements InjectionConstraint {
	@Override
	public InjectionConstraint.Builder modify() {
		return InjectionConstraintsProvider.getInstance().builder();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other instanceof InjectionConstraint) {
			return ((InjectionConstraint) other).isEmpty();
		}
		return false;
	}

	@Override
	public String named() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public boolean matches(final InjectionConstraint other) {
		// The argument must not be null, or this call throws NullPointerException.
		return other.isEmpty();
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	private final int hashCode = super.hashCode();

	@Override
	public String toString() {
		return "no constraint";
	}
}
