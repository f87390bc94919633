package oracle.dbtools.common.util;

import java.util.Iterator;

/**
 * An iterator that can start again from its first element.
 *
 * @param <T> the element type
 */
public interface RewindableIterator<T> extends Iterator<T> {

  /**
   * @return an iterator over every element: those already handed out, then the rest
   */
  Iterator<T> rewind();
}
