package oracle.dbtools.common.util;

/**
 * Turns a value of one type into a value of another.
 *
 * @param <F> the type of the values taken
 * @param <T> the type of the values given
 */
public interface Transform<F, T> {

  /**
   * @param value the value to transform
   * @return the transformed value
   */
  T apply(F value);
}
