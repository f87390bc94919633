/*
 * Describes one injection requirement: how a class is used (plainly, as several, optionally or
 * through a Provider) paired with a ConstrainedType that holds the required class and its
 * constraint. Equality and hashing combine the constrained type with the kind, so an optional and
 * a plain requirement for the same class and constraint are different dependencies. toString gives
 * a compact label with package prefixes stripped, and description gives a longer phrase that names
 * the constraint.
 */
package oracle.dbtools.injector.impl;

import oracle.dbtools.injector.InjectionConstraint;

class Dependency
{
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		Dependency other = (Dependency) obj;
		if (constrainedType == null) {
			if (other.constrainedType != null) {
				return false;
			}
		} else if (!constrainedType.equals(other.constrainedType)) {
			return false;
		}

		if (kind != other.kind) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int prime = 31;
		int result = 1;
		// Hashes the same two fields that equals compares, using the usual multiplier of 31, so
		// equal dependencies share a hash.
		result = (prime * result) + ((constrainedType == null) ? 0 : constrainedType.hashCode());
		result = (prime * result) + ((kind == null) ? 0 : kind.hashCode());
		return result;
	}

	public boolean isOptional()
	{
		return (Dependency.Kind.USES_OPTIONAL == kind);
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		// As in description(), a null constraint adds nothing when formatted.
		InjectionConstraint constraints = constrainedType.constraint();
		// The constraint is printed first only when it has content, so a constrained provider use
		// prints as the constraint, a space, then Provider<Foo>.
		if (constraints != null && constraints.isEmpty() == false) {
			b.append(constraints);
			b.append(' ');
		}

		if (Dependency.Kind.USES_VIA_PROVIDER == kind) {
			b.append("Provider<");
		}

		String name = constrainedType.getName();
		Package thePackage = constrainedType.type().getPackage();
		if (thePackage != null) {
			String pkg = thePackage.getName();
			if (pkg.isEmpty() == false) {
				// The package name and its dot are removed from the front unless the package
				// starts with "java", which also covers javax; a name com.x.Foo prints as Foo,
				// while java.util.List keeps its full name.
				if (pkg.startsWith("java") == false) {
					name = name.substring(pkg.length() + 1);
				}
			}
		}

		b.append(name);

		if (Dependency.Kind.USES_VIA_PROVIDER == kind) {
			b.append(">");
		}
		return b.toString();
	}

	public Class<?> type()
	{
		return constrainedType.type();
	}

	Kind kind()
	{
		return kind;
	}

	
	/**
	 * DependencyGraph picks USES_VIA_PROVIDER for Provider parameters, USES_MULTIPLE for Iterable
	 * parameters, and USES or USES_OPTIONAL for plain classes.
	 */
	static enum Kind
	{
		USES, USES_MULTIPLE, USES_OPTIONAL, USES_VIA_PROVIDER;
	}
	
	/**
	 * The constraint may be null; description() and toString() tolerate that.
	 */
	Dependency(Kind kind, Class<?> type, InjectionConstraint constraint)
	{
		this.kind = kind;
		constrainedType = new ConstrainedType<>(type, constraint);
	}

	public InjectionConstraint constraints()
	{
		return constrainedType.constraint();
	}

	public String description()
	{
		StringBuilder b = new StringBuilder();
		// The result begins with a space, so it can be appended straight after another name.
		b.append(" requires ");
		b.append(constrainedType.getName());
		InjectionConstraint constraint = constrainedType.constraint();
		if (constraint == null || constrainedType.constraint().isEmpty()) {
		} else {
			b.append(" with constraint: ");
			b.append(constraint);
		}
		return b.toString();
	}

	final ConstrainedType<?> constrainedType;

	private final Kind kind;

}
