/*
 * A constraint that reports itself empty and unnamed, yet matches every constraint passed in.
 * Equality stays Object identity, and the hash is fixed once from that identity.
 */
package oracle.dbtools.injector;

import oracle.dbtools.injector.impl.InjectionConstraintsProvider;

final class AnyConstraints implements InjectionConstraint {
	@Override
	public InjectionConstraint.Builder modify() {
		return InjectionConstraintsProvider.getInstance().builder();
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
		return true;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	private final int hashCode = super.hashCode();

	@Override
	public String toString() {
		return "any constraint";
	}
}
