package oracle.jdevimpl.vcs.git;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wraps a file path and an optional version in a URL that uses the ide.scm.git protocol. The
 * version is carried in the fragment.
 */
public class GITVersionURL {
	public static final String PROTOCOL_NAME = "ide.scm.git";

	private final String _path;

	private final String _version;

	public GITVersionURL(String path, String version) {
		_path = path;
		_version = version;
	}

	public GITVersionURL(URL url) {
		// The URL form always uses '/'. This converts it back to the platform separator, and toURL
		// reverses the conversion.
		_path = url.getFile().replace('/', File.separatorChar);
		_version = url.getRef();
	}

	/**
	 * Get the path.
	 *
	 * @return The path, using the platform's file separator.
	 */
	public String getPath() {
		return _path;
	}

	/**
	 * Get the version string.
	 *
	 * @return The version string. May be <code>null</code>.
	 */
	public String getVersion() {
		return _version;
	}

	public URL toURL() throws MalformedURLException {
		String file = _path.replace(File.separatorChar, '/');

		// A null or empty version adds no fragment. For example, path a/b with version abc gives
		// the file part a/b#abc.
		if (_version != null && !_version.equals("")) {
			file += "#" + _version;
		}

		return new URL(PROTOCOL_NAME, "", file);
	}

	public final static URL toURL(final String path, final String version)
			throws MalformedURLException {
		GITVersionURL url = new GITVersionURL(path, version);
		return url.toURL();
	}
}
