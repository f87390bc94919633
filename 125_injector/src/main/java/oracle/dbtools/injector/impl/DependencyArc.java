/*
 * Pairs a Dependency with the implementation classes recorded for it. The list starts with the
 * constructor's class, if that is not null, and grows through add. Every kind query reads the
 * wrapped dependency's kind. An arc with no recorded implementation counts as external. Equality
 * compares the implementation lists with __Iterables.equivalent, while hashCode hashes the list
 * itself.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.injector.InjectionConstraint;

// A dependency together with the list of implementation candidates that
// satisfy it. Where N competing services satisfy the dependency, all N are
// held by a single DependencyArc.
class DependencyArc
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

		DependencyArc other = (DependencyArc) obj;
		if (dependency == null) {
			if (other.dependency != null) {
				return false;
			}
		} else if (!dependency.equals(other.dependency)) {
			return false;
		}

		if (implementations == null) {
			if (other.implementations != null) {
				return false;
			}
		} else if (!__Iterables.equivalent(implementations, other.implementations)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int prime = 31;
		int result = 1;
		result = (prime * result) + ((dependency == null) ? 0 : dependency.hashCode());
		result = (prime * result) + ((implementations == null) ? 0 : implementations.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("DependencyArc [dependency=");
		builder.append(dependency);
		builder.append(", implementations=");
		builder.append(implementations);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * A null implementation leaves the list empty, so the arc reports external() until add is
	 * called.
	 */
	DependencyArc(Dependency dependency, Class<?> implementation)
	{
		this.dependency = dependency;
		if (implementation != null) {
			implementations.add(implementation);
		}
	}

	/**
	 * Unlike the constructor, this rejects null with a NullPointerException. Duplicates are
	 * appended as given, and returning this allows chained calls.
	 */
	DependencyArc add(Class<?> implementation)
	{
		Objects.requireNonNull(implementation);
		implementations.add(implementation);
		return this;
	}

	InjectionConstraint constraints()
	{
		return dependency.constraints();
	}

	Dependency dependency()
	{
		return dependency;
	}


	/**
	 * True when no implementation has been recorded for the dependency, whether the list is null
	 * or empty.
	 */
	boolean external()
	{
		return __Iterables.nullOrEmpty(implementations);
	}

	boolean hasMultiple()
	{
		return (Dependency.Kind.USES_MULTIPLE == kind());
	}

	/**
	 * Returns the backing list itself, so it reflects any later calls to add.
	 */
	Iterable<Class<?>> implementations()
	{
		return implementations;
	}
	
	boolean isDirectDependency()
	{
		return (Dependency.Kind.USES == kind());
	}

	Dependency.Kind kind()
	{
		return dependency.kind();
	}

	Class<?> type()
	{
		return dependency.type();
	}

	boolean viaProvider()
	{
		return (Dependency.Kind.USES_VIA_PROVIDER == kind());
	}

	private final Dependency dependency;

	/**
	 * Created together with the object and kept in insertion order, so the first recorded
	 * implementation stays first.
	 */
	private final List<Class<?>> implementations = new ArrayList<>();

}
