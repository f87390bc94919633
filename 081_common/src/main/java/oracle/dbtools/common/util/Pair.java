package oracle.dbtools.common.util;

import java.util.Objects;

/**
 * Two values held together; equal when both values are equal.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public class Pair<A, B> {

  private final A first;
  private final B second;

  protected Pair(final A first, final B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Pair<A, B> pair(final A first, final B second) {
    return new Pair<A, B>(first, second);
  }

  public A first() {
    return first;
  }

  public B second() {
    return second;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof Pair)) {
      return false;
    }
    final Pair<?, ?> o = (Pair<?, ?>) obj;
    return Objects.equals(first, o.first) && Objects.equals(second, o.second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
