package oracle.dbtools.common.immutables;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list that cannot be changed; made by {@link Immutables#lists()}.
 */
public final class ImmutableList<T> extends AbstractList<T> implements ImmutableCollection<T> {
	private ImmutableList(final List<T> elements) {
		this.elements = Collections.unmodifiableList(elements);
	}

	@Override
	public T get(final int index) {
		return elements.get(index);
	}

	/**
	 * @return a builder holding the elements of this list, for a changed copy
	 */
	public Builder<T> modify() {
		return new Builder<T>().add(elements);
	}

	@Override
	public int size() {
		return elements.size();
	}

	/**
	 * Collects the elements of a list in order.
	 */
	public static final class Builder<T> {
		Builder() {
		}

		public Builder<T> add(final T item) {
			elements.add(item);
			return this;
		}

		public Builder<T> add(final Iterable<? extends T> items) {
			for (final T item : items) {
				elements.add(item);
			}
			return this;
		}

		public ImmutableList<T> build() {
			return new ImmutableList<>(new ArrayList<>(elements));
		}

		private final List<T> elements = new ArrayList<>();
	}

	private final List<T> elements;
}
