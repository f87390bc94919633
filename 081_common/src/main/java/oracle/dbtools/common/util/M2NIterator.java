package oracle.dbtools.common.util;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that turns each item of another iterator into none, one or many items: {@link #process}
 * is given each source item and {@link #add}s what it yields.
 *
 * @param <M> the source item type
 * @param <N> the yielded item type
 */
public abstract class M2NIterator<M, N> implements Iterator<N> {

  private final Iterator<M> source;
  private final ArrayDeque<N> pending = new ArrayDeque<N>();

  protected M2NIterator(final Iterator<M> source) {
    this.source = source;
  }

  /**
   * Turns one source item into yielded items, by calling {@link #add}.
   */
  protected abstract void process(M item);

  protected final void add(final N item) {
    pending.add(item);
  }

  @Override
  public boolean hasNext() {
    while (pending.isEmpty() && source.hasNext()) {
      process(source.next());
    }
    return !pending.isEmpty();
  }

  @Override
  public N next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return pending.poll();
  }
}
