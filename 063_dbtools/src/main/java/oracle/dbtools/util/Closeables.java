package oracle.dbtools.util;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sql.BFILE;
import oracle.sql.BLOB;

/**
 * Various helper methods to ensure objects are closed.
 */
public abstract class Closeables {

	/**
	 * Attempt to close the resource, if it is {@link Closeable} or a {@link Connection},
	 * {@link Statement}, {@link ResultSet}, {@link BLOB} or {@link BFILE}.
	 * A {@link Flushable} resource is flushed first.
	 * @param <T> The type of <code>closeable</code>.
	 * @param closeable the resource to close.
	 */
	public static <T> void close(T closeable) {
		// Flushes first so buffered data is written before closing; a flush failure does not stop
		// the close.
		if (closeable instanceof Flushable) {
			try {
				((Flushable) closeable).flush();
			} catch (IOException e) {
			}
		}
		// A Closeable is handled here even if it is also one of the JDBC or LOB types below. All
		// failures are swallowed and null is ignored, so this is usable in cleanup paths.
		if (closeable instanceof Closeable) {
			try {
				((Closeable) closeable).close();
			} catch (Throwable e) {
			}
		} else if (closeable instanceof ResultSet) {
			try {
				ResultSet target = (ResultSet) closeable;
				target.close();
			} catch (SQLException e) {
			}
		} else if (closeable instanceof Statement) {
			try {
				Statement target = (Statement) closeable;
				target.close();
			} catch (SQLException e) {
			}
		} else if (closeable instanceof Connection) {
			try {
				Connection target = (Connection) closeable;
				target.close();
			} catch (SQLException e) {
			}
		} else if (closeable instanceof BLOB) {
			try {
				BLOB target = (BLOB) closeable;
				target.close();
			} catch (SQLException e) {
			}
		} else if (closeable instanceof BFILE) {
			try {
				BFILE target = (BFILE) closeable;
				target.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Call {@link #close(Object)} on all objects.
	 * @param closeables the array of resources to close.
	 */
	@SafeVarargs
	public static <T> void close(T... closeables) {
		// Each element is closed on its own; since failures are swallowed, one failing element
		// does not skip the rest.
		for (T closeable : closeables) {
			close(closeable);
		}
	}

	/**
	 * Decorate an input stream so that if it is closed, the dependents are closed as well.
	 *
	 * @param inputStream the stream that on close it will also close the dependents
	 * @param dependents the dependents that should be closed when {@code inputStream} is closed.
	 * @return the decorating stream
	 */
	public static InputStream alsoClose(InputStream inputStream, Object... dependents) {
		return new FilterInputStream(inputStream) {
			public void close() throws IOException {
				// The wrapped stream is closed first, then the dependents.
				try {
					super.close();
				} finally {
					Closeables.close(dependents);
				}
			}
		};
	}
}
