package oracle.dbtools.common.immutables;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set that cannot be changed, in the order its elements were added.
 */
public final class ImmutableSet<T> extends AbstractSet<T> implements ImmutableCollection<T> {
	private ImmutableSet(final Set<T> elements) {
		this.elements = Collections.unmodifiableSet(elements);
	}

	@Override
	public Iterator<T> iterator() {
		return elements.iterator();
	}

	@Override
	public int size() {
		return elements.size();
	}

	/**
	 * @return a builder holding this set's elements
	 */
	public Builder<T> modify() {
		return new Builder<T>().add(this);
	}

	/**
	 * Builder of an immutable set.
	 */
	public static final class Builder<T> {
		Builder() {
		}

		/**
		 * Typed by the elements added, so that a chain begun with an untyped builder takes their
		 * type.
		 */
		@SuppressWarnings("unchecked")
		public <X extends T> Builder<X> add(final Iterable<? extends X> items) {
			for (final X item : items) {
				elements.add(item);
			}
			return (Builder<X>) this;
		}

		public Builder<T> add(final T item) {
			elements.add(item);
			return this;
		}

		public Builder<T> remove(final Iterable<?> items) {
			for (final Object item : items) {
				elements.remove(item);
			}
			return this;
		}

		public ImmutableSet<T> build() {
			return new ImmutableSet<>(new LinkedHashSet<>(elements));
		}

		private final Set<T> elements = new LinkedHashSet<>();
	}

	private final Set<T> elements;
}
