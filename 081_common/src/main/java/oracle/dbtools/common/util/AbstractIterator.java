package oracle.dbtools.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that finds its elements one at a time with {@link #advance()}: a null from advance
 * ends the iteration (so the elements are never null). Removal is not supported.
 *
 * @param <T> the element type
 */
public abstract class AbstractIterator<T> implements Iterator<T> {

  private T next;
  private boolean done;

  /**
   * @return the next element, or null when there is none
   */
  protected abstract T advance();

  @Override
  public boolean hasNext() {
    if (next == null && !done) {
      next = advance();
      done = next == null;
    }
    return next != null;
  }

  @Override
  public T next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    final T value = next;
    next = null;
    return value;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
