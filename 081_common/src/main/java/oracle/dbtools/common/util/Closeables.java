package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.UnrecoverableException;

/**
 * This utility reduces the need for exceptions to be caught when {@link Closeable}s are closed.
 * 
 * The {@link #close(Object) close} methods will <em>never</em> throw an {@link IOException}.
 */
public abstract class Closeables
{
	/**
	 * A {@link Closer} is responsible for closing specific types of objects.
	 * <p>
	 * A {@link Closer} must validate the type of objects it can close and is strongly
	 * recommended to extend {@link BaseCloser}.
	 * <p>
	 * Consider creating a {@link Closer} that does nothing where an object should never
	 * be closed.
	 *
	 */
	public interface Closer
	{
		/**
		 * Attempt to close an object.
		 * <p>
		 * @return {@code true} when object was closed, {@code false} otherwise.
		 */
		boolean close(Object closeable) throws IOException;
	}

	/**
	 * A base implementation for creating {@link Closer closer} instances.
	 * <p>
	 * Implementations must extend {@link #closeType(Object)} to correctly close
	 * a given object type.
	 * <p>
	 * Consider overriding {@link #canClose(Object)} to perform further validation
	 * on the object's type.
	 */
	public abstract static class BaseCloser<T> implements Closer
	{
		private final Class<T> type;

		protected BaseCloser(final Class<T> expectedType)
		{
			this.type = expectedType;
		}

		@Override
		public boolean close(final Object instance) throws IOException
		{
			// A null instance never reaches canClose, so overrides of canClose can assume a
			// non-null argument.
			final boolean result = null != instance && canClose(instance);
			if(result)
			{
				// This cast relies on canClose. An override that accepts objects outside the
				// declared type makes this throw ClassCastException instead of returning false.
				closeType(this.type.cast(instance));
			}
			return result;
		}

		@Override
		public String toString()
		{
			final StringBuilder b = new StringBuilder();
			b.append("BaseCloser [");
			b.append("type=");
			b.append(this.type);
			b.append("]");
			return b.toString();
		}

		protected boolean canClose(final Object instance)
		{
			return this.type.isAssignableFrom(instance.getClass());
		}

		protected abstract void closeType(T closeable) throws IOException;
	}

	/**
	 * Creates a {@link InputStream} where any call to {@link InputStream#close()} will
	 * close all the {@code dependents}.
	 * <p>
	 * @param original cannot be <code>null</code>.
	 * @param dependents can contain <code>null</code>.
	 * <p>
	 * @return a stream reading from original.
	 */
	public static InputStream alsoClose(final InputStream original, final Object... dependents)
	{
		return new FilterInputStream(original) {
			@Override
			public void close() throws IOException
			{
				// The wrapped original is closed first, then the dependents.
				try {
					super.close();
				}
				finally {
					Closeables.close(dependents);
				}
			}
		};
	}

	/**
	 * Creates a {@link java.io.Reader} where a call to close() closes the original reader
	 * and then all the {@code dependents}.
	 */
	public static java.io.Reader alsoClose(final java.io.Reader original, final Object... dependents)
	{
		return new java.io.FilterReader(original) {
			@Override
			public void close() throws IOException
			{
				try {
					super.close();
				}
				finally {
					Closeables.close(dependents);
				}
			}
		};
	}

	/**
	 * Closes an object and ignores all exceptions.
	 * <p>
	 * @param closeable can be {@code null}.
	 */
	public static <T> void close(final T closeable)
	{
		if(null != closeable)
		{
			// Flushing comes first so buffered output is written before close. A failed flush is
			// ignored so the close is still attempted.
			if(closeable instanceof Flushable)
			{
				try
				{
					((Flushable)closeable).flush();
				}
				catch(final IOException e)
				{}
			}

			boolean closed = false;
			// Closers are tried in registration order, and the first one returning true wins. An
			// IOException from one closer moves on to the next rather than stopping.
			for(final Closer cl : THE_CLOSERS)
			{
				try
				{
					closed = cl.close(closeable);
					if(closed)
					{
						break;
					}
				}
				catch(final IOException e)
				{}
			}

			// An object no closer claims is ignored silently unless FAIL_ON_NOT_CLOSED is set. In
			// that case the unchecked UnrecoverableException escapes, not an IOException.
			if(!closed && FAIL_ON_NOT_CLOSED)
			{
				throw UnrecoverableException.unrecoverable(new TranslatableMessage(
						CommonMessages.class, "Closeables.0", "Don't know how to close instances of type: ", closeable.getClass().getName()));
			}
		}

		// Runs for every call, including a null argument and objects that no closer claimed.
		ResourceTracker.release(closeable);
	}

	public static <T> void close(final T... closeables)
	{
		// Each element is closed on its own, so one that cannot be closed does not stop the rest;
		// only an UnrecoverableException ends the loop early.
		for(final T closeable : closeables)
		{
			close(closeable);
		}
	}

	/**
	 * Returns a stream that will ignore calls to close.
	 * <p>
	 * @param doNotClose cannot be <code>null</code>.
	 * <p>
	 * @return {@link InputStream}.
	 */
	public static InputStream ignoreClose(final InputStream doNotClose)
	{
		return new IgnoreCloseStream(doNotClose);
	}

	public static void register(final Closer delegate)
	{
		// The set keeps insertion order, so registered closers are consulted after the built-in
		// ones. For example, any Closeable is claimed by CLOSEABLE first. Registering the same
		// instance twice has no effect.
		THE_CLOSERS.add(delegate);
	}

	private static final Closer CLOSEABLE = new BaseCloser<Closeable>(Closeable.class) {
		@Override
		protected void closeType(final Closeable closeable) throws IOException
		{
			closeable.close();
		}
	};

	/**
	 * Other resources that can be closed (JDBC connections, statements and result sets, pools'
	 * closers); consulted after {@link #CLOSEABLE}.
	 */
	private static final Closer AUTO_CLOSEABLE = new BaseCloser<AutoCloseable>(AutoCloseable.class) {
		@Override
		protected void closeType(final AutoCloseable closeable) throws IOException
		{
			try
			{
				closeable.close();
			}
			catch(final IOException e)
			{
				throw e;
			}
			catch(final Exception e)
			{
				throw new IOException(e);
			}
		}
	};

	private static final Closer COLLECTIONS_ITERATOR = new BaseCloser<Iterator>(Iterator.class) {
		@Override
		protected boolean canClose(final Object instance)
		{
			final boolean isIterator = super.canClose(instance);
			// Iterators of java.util classes hold nothing to release, so they count as closed
			// without any work. Other iterators fall through to later closers.
			return isIterator && instance.getClass().getName().startsWith("java.util.");
		}

		@Override
		protected void closeType(final Iterator closeable) throws IOException
		{
			// Java Collections Framework
		}
	};

	private static final Closer EMPTY_COLLECTIONS = new Closer() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean close(final Object instance) throws IOException
		{
			// Identity comparison against the shared empty constants only; these report closed
			// without doing anything, while other empty collections are not matched.
			return instance == java.util.Collections.EMPTY_LIST
					|| instance == java.util.Collections.EMPTY_SET
					|| instance == java.util.Collections.EMPTY_MAP;
		}
	};

	private static boolean FAIL_ON_NOT_CLOSED = false;

	/**
	 * The order here is the order in which close(Object) consults the closers.
	 */
	private static final Set<Closer> THE_CLOSERS = new LinkedHashSet<Closer>(
			java.util.Arrays.asList(
					CLOSEABLE, AUTO_CLOSEABLE, COLLECTIONS_ITERATOR, EMPTY_COLLECTIONS));

	/**
	 * A stream that, when closed, closes the stream it reads from and then its dependents.
	 */
	public static class AlsoClose extends FilterInputStream
	{
		private final Object[] dependents;

		protected AlsoClose(final InputStream original, final Object... dependents)
		{
			super(original);
			this.dependents = dependents;
		}

		@Override
		public void close() throws IOException
		{
			try {
				super.close();
			}
			finally {
				Closeables.close(dependents);
			}
		}
	}

	/**
	 * A reader that, when closed, closes the reader it reads from and then its dependents.
	 */
	public static class AlsoCloseReader extends java.io.FilterReader
	{
		private final Object[] dependents;

		protected AlsoCloseReader(final java.io.Reader original, final Object... dependents)
		{
			super(original);
			this.dependents = dependents;
		}

		@Override
		public void close() throws IOException
		{
			try {
				super.close();
			}
			finally {
				Closeables.close(dependents);
			}
		}
	}

	/**
	 * Provides a {@link InputStream} that ignores calls to {@link InputStream#close()}.
	 * <p>
	 * @see {@link #ignoreClose(InputStream)}.
	 */
	private static final class IgnoreCloseStream extends FilterInputStream
	{
		private IgnoreCloseStream(final InputStream original)
		{
			super(original);
		}

		/**
		 * Deliberately does nothing, so the underlying stream stays open for its owner.
		 */
		@Override
		public void close() throws IOException
		{}

		@Override
		public String toString()
		{
			return this.in.toString();
		}
	}
}
