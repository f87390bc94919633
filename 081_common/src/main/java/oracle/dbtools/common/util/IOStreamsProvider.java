/*
 * Offers the IOStreams helpers for dependency injection, and as one shared instance for code
 * outside it. Reading and copying use the JDK transfer methods; empty streams come from a private
 * class so they can be recognised later.
 */
package oracle.dbtools.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;

/**
 * The program's {@link IOStreams}.
 */
@Provides(IOStreams.class)
public final class IOStreamsProvider implements IOStreams {
	public static IOStreams getInstance() {
		return INSTANCE;
	}

	@Inject
	public IOStreamsProvider() {
	}

	@Override
	public String asString(final InputStream in) throws IOException {
		try (InputStream stream = in) {
			// The whole stream is read into memory and decoded as UTF-8; the try block closes the
			// given stream even when reading fails.
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Override
	public long copy(final InputStream in, final OutputStream out) throws IOException {
		return in.transferTo(out);
	}

	@Override
	public long copy(final Reader in, final Writer out) throws IOException {
		return in.transferTo(out);
	}

	@Override
	public InputStream emptyStream() {
		return new Empty();
	}

	@Override
	public boolean isEmptyStream(final InputStream stream) {
		// Null counts as empty, but a stream with no bytes that emptyStream did not make does not.
		return stream == null || stream instanceof Empty;
	}

	private static final class Empty extends ByteArrayInputStream {
		Empty() {
			super(new byte[0]);
		}
	}

	private static final IOStreams INSTANCE = new IOStreamsProvider();
}
