/*
 * Pairs a type with the arcs that name what it depends on and which implementations can supply
 * each dependency. Builder keeps one arc per Dependency in first-added order and adds further
 * providers to the existing arc. build copies the arcs into a new list.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TypeDependencies {

	TypeDependencies(Class<?> type, Iterable<DependencyArc> arcs) {
		this.type = type;
		this.arcs = arcs;
	}

	public Iterable<DependencyArc> arcs() {
		return arcs;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TypeDependencies [type=");
		builder.append(type);
		builder.append(", arcs=");
		builder.append(arcs);
		builder.append("]");
		return builder.toString();
	}

	Class<?> type() {
		return type;
	}

	static Builder builder(Class<?> type) {
		return new Builder(type);
	}

	static class Builder {

		protected Builder(Class<?> type) {
			this(new TypeDependencies(type, Collections.emptyList()));
		}
		/**
		 * Seeds the map with the existing arcs themselves, not copies, so a later add for one of
		 * those dependencies calls add on the same arc object.
		 */
		protected Builder(TypeDependencies existing) {
			this.type = existing.type();
			for (DependencyArc arc : existing.arcs()) {
				targets.put(arc.dependency(), arc);
			}
		}

		public TypeDependencies build() {
			List<DependencyArc> arcs = new ArrayList<>();
			for (DependencyArc arc : targets.values()) {
				arcs.add(arc);
			}
			return new TypeDependencies(type, arcs);
		}

		public Class<?> type() {
			return type;
		}

		/**
		 * Example: add(d, A) then add(d, B) gives one arc for d, created with A and then given B.
		 * A dependency not seen before gets a new arc at the end of the order.
		 */
		Builder add(Dependency dependency, Class<?> provider) {
			DependencyArc arc = targets.get(dependency);
			if (arc == null) {
				arc = new DependencyArc(dependency, provider);
				targets.put(dependency, arc);
			} else {
				arc.add(provider);
			}
			return this;
		}
		/* -- Implementation details -- */

		private final Map<Dependency, DependencyArc> targets = new LinkedHashMap<>();
		private final Class<?> type;
	}

	private final Iterable<DependencyArc> arcs;
	private final Class<?> type;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((arcs == null) ? 0 : arcs.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	/**
	 * Arcs are compared with __Iterables.equivalent and types with equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TypeDependencies other = (TypeDependencies) obj;
		if (arcs == null) {
			if (other.arcs != null)
				return false;
		} else if (!__Iterables.equivalent(arcs, other.arcs))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}
}
