package oracle.dbtools.common.util;

import java.util.Objects;

/**
 * Two values.
 */
public class Pair<A, B> {
	public static <A, B> Pair<A, B> pair(final A first, final B second) {
		return new Pair<>(first, second);
	}

	protected Pair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	public A first() {
		return first;
	}

	public B second() {
		return second;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof Pair && Objects.equals(first, ((Pair<?, ?>) obj).first)
				&& Objects.equals(second, ((Pair<?, ?>) obj).second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}

	private final A first;
	private final B second;
}
