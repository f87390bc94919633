/*
 * Scans an uploaded stream with an ICAP antivirus server when server and port settings are
 * configured. scanStream copies the content into a temporary file, has a new AVClient scan that
 * file, and returns a stream over the same file. The file is deleted on an ICAPException or
 * IOException, or when the caller closes the returned stream.
 */
package oracle.dbtools.listener.icap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.icap.AVClient;

public class ICAPScan {

	public static InputStream scanStream(InputStream content) {
		if (isVirusEnabled()) {
			InputStream bufferedContent = null;
			File buffered = null;
			try {
				buffered = buffer(content);
				// Content shorter than MIN_FILE_SIZE bytes is not scanned but is still returned
				// from the temporary file, so a 4-byte upload never reaches the server.
				if (buffered.length() >= MIN_FILE_SIZE) {
					final AVClient av = ICAPScan.getScanner();
					final AVClient.STATUS results = av.scanfile(buffered.getAbsolutePath());
					switch (results) {
					case CLEAN:
						// always CLEAN here, so this check never throws
						if (results != AVClient.STATUS.CLEAN) {
							throw InfectedFileException.fileInfected();
						}
						break;
					case INFECTED:
						throw InfectedFileException.fileInfected();
					case UNAVAILABLE:
						throw UnavailableException.icapServerUnavailable();
					default:
						throw UnavailableException.icapServerUnavailable();
					}
				}
				// The caller must close this stream for the temporary file to be deleted.
				bufferedContent = new BufferedStream(buffered);
				return bufferedContent;
			} catch (ICAPException e) {
				delete(buffered);
				throw e;
			} catch (IOException e) {
				delete(buffered);
				LOG.severe(e);
				throw UnavailableException.icapServerUnavailable();
			}
		} else {
			return content;
		}
	}

	private static void delete(File file) {
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * Drains the whole input into a new temporary file and returns it with writing finished; on
	 * failure the partial file is deleted before rethrowing.
	 */
	private static File buffer(InputStream content) throws IOException {
		File tmp = null;
		OutputStream out = null;
		try {
			tmp = File.createTempFile("virusScanning", ".tmp");
			out = Files.outputStream(tmp);
			StreamCopy.drain(content, out);
		} catch (IOException e) {
			if (tmp != null) {
				LOG.severe("Error buffering into file named: " + tmp.getAbsolutePath());
				Closeables.close(out);
				delete(tmp);
			}
			throw e;
		} finally {
			Closeables.close(out);
		}
		return tmp;
	}

	private static AVClient getScanner() {
		// Built fresh on each call from the current settings, whose port isVirusEnabled has
		// already parsed.
		final AVClient av = new AVClient(
				GlobalConfiguration.globalConfiguration().get("icap.server"),
				Integer.parseInt(GlobalConfiguration.globalConfiguration().get("icap.port")), "SCAN");
		return av;
	}

	private static boolean isVirusEnabled() {
		boolean isValid = false;

		// Both settings must be non-null and non-empty, and the port must parse; a port of "abc"
		// logs an error and disables scanning.
		if (GlobalConfiguration.globalConfiguration().get("icap.server") != null
				&& GlobalConfiguration.globalConfiguration().get("icap.port") != null
				&& !GlobalConfiguration.globalConfiguration().get("icap.server").equals("")
				&& !GlobalConfiguration.globalConfiguration().get("icap.port").equals("")) {

			try {
				// all I care is to validate it is an integer
				Integer.parseInt(GlobalConfiguration.globalConfiguration().get("icap.port"));
				isValid = true;

			} catch (NumberFormatException nfe) {
				LOG.severe("Invalid port number for ICAP scanner");

			}
		}
		return isValid;
	}

	private static Log LOG = Log.get(ICAPScan.class);
	private static final int MIN_FILE_SIZE = 5;

	private static final class BufferedStream extends FileInputStream {
		private final File buffered;

		private BufferedStream(File buffered) throws IOException {
			super(buffered);
			this.buffered = buffered;
		}

		/**
		 * Closing also deletes the backing temporary file.
		 */
		@Override
		public void close() throws IOException {
			super.close();
			delete(buffered);
		}
	}

}
