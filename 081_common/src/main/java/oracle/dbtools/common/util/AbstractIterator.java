package oracle.dbtools.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator whose subclass supplies each next item through {@link #advance()}; a null item ends
 * the iteration.
 */
public abstract class AbstractIterator<T> implements Iterator<T> {
	protected AbstractIterator() {
	}

	/**
	 * @return the next item, or null when there are no more
	 */
	protected abstract T advance();

	@Override
	public boolean hasNext() {
		if (!fetched) {
			next = advance();
			fetched = true;
		}
		return next != null;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		fetched = false;
		return next;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	private boolean fetched;
	private T next;
}
