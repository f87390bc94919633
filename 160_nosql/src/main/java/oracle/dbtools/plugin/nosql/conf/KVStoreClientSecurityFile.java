package oracle.dbtools.plugin.nosql.conf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;

/**
 * The client security properties of a store (its client.security file): the trust store, and the
 * user with a wallet, a password file or a concealed password. Read when made, written back with
 * {@link #print(File)}.
 */
public class KVStoreClientSecurityFile extends Properties {
	private static final long serialVersionUID = 1L;

	/**
	 * @param file the security file; when it does not exist the properties start empty
	 */
	public KVStoreClientSecurityFile(final File file) throws IOException {
		if (file.exists()) {
			final InputStream in = Files.inputStream(file);
			try {
				load(in);
			} finally {
				Closeables.close(in);
			}
		}
	}

	/**
	 * Writes the properties to the file, replacing it.
	 */
	public void print(final File file) throws IOException {
		final OutputStream out = new java.io.FileOutputStream(file);
		try {
			store(out, null);
		} finally {
			Closeables.close(out);
		}
	}
}
