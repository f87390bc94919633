package oracle.dbtools.common.util;

/**
 * Decides whether a value is selected. See {@link Selectors} for the usual ones.
 *
 * @param <E> the type of the values tested
 */
public interface Selector<E> {

  /**
   * @param value the value to test
   * @return true when the value is selected
   */
  Boolean apply(E value);
}
