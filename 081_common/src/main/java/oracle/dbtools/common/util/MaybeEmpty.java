package oracle.dbtools.common.util;

/**
 * Anything that can report whether it holds nothing.
 */
public interface MaybeEmpty {

  /**
   * @return true when it holds nothing
   */
  boolean isEmpty();
}
