package oracle.dbtools.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.util.StringTokenizer;

/**
 * Provides consistent means for interacting with the file system.
 */
public abstract class Files
{
	public interface FileSystem
	{
		File createTempFile(String prefix, String suffix, File parent) throws IOException;

		File file(String path);

		InputStream inputStream(File file) throws IOException;

		OutputStream outputStream(File file) throws IOException;

		Reader reader(File file) throws IOException;

		Writer writer(File file, boolean append) throws IOException;
	}

	private static class OSFileSystem implements FileSystem
	{
		@Override
		public File createTempFile(final String prefix, final String suffix, final File parent) throws IOException
		{
			return File.createTempFile(prefix, suffix, parent);
		}

		@Override
		public File file(final String path)
		{
			return new File(path);
		}

		@Override
		public InputStream inputStream(final File file) throws IOException
		{
			return new FileInputStream(file);
		}

		@Override
		public OutputStream outputStream(final File file) throws IOException
		{
			return new FileOutputStream(file);
		}

		@Override
		public Reader reader(final File file) throws IOException
		{
			return new FileReader(file);
		}

		@Override
		public Writer writer(final File file, final boolean append) throws IOException
		{
			return new FileWriter(file, append);
		}
	}

    /**
     * Ensures the containing folders of a file exist.
     * @param file which parent folder should be created; cannot be <code>null</code>.
     */
	public static void createParentFolder(final File file)
	{
		final File parent = file.getParentFile();
		if(null != parent)
		{
			mkdirs(parent);
		}
	}

	/**
	 * Creates a temporary file.
	 * <p>
	 * @see {@link File#createTempFile(String, String, File)}.
	 * @return {@link File}.
	 * @throws IOException
	 */
	public static File createTempFile(final String prefix, final String suffix, final File parent) throws IOException
	{
		return fileSystem.createTempFile(prefix, suffix, parent);
	}

	public static File createTempFolder(final File parent, final String prefix)
	{
		final StringBuilder name = new StringBuilder(prefix);
		name.append(Identifiers.randomIdentifier());

		// The name goes through file(), so ${...} variables in the prefix are replaced too.
		final File folder = file(parent, name.toString());
		mkdirs(folder);

		return folder;
	}

	/**
	 * Deletes a file or a folder of files.
	 * <p>
	 * @param path may be <code>null</code>.
	 * @return <code>false</code> when a file could not be deleted.
	 */
	public static boolean delete(final File path)
	{
		// A null or missing path counts as success.
		final boolean exists = null != path && path.exists();
		boolean succeeded = true;
		if(exists)
		{
			if(path.isDirectory())
			{
				final File[] children = path.listFiles();
				if(null == children)
				{
					return false;
				}
				for(final File child : children)
				{
					// Depth first; stops at the first child that cannot be deleted, leaving later
					// siblings and this folder in place.
					succeeded = delete(child);
					if(!succeeded)
					{
						break;
					}
				}

				if(succeeded)
				{
					succeeded = path.delete();
				}
			}
			else
			{
				succeeded = path.delete();
			}
		}
		return succeeded;
	}

	/**
	 * Creates a {@link File} instance.
	 * <p>
	 * <b>Note</b> OS-specific separators should be used for path.
	 * <p>
	 * System's property names can be included in the path.
	 * <p>
	 * For example <code>${catalina.home}</code> will be replaced with its value
	 * when creating a {@link File}.
	 * <p>
	 * @param parent cannot be <code>null</code>.
     * @param path cannot be <code>null</code>.
     */
	public static File file(final File parent, final String path)
	{
		final String p = replaceVariables(path);
		final File tmp = new File(parent, p);
		// The combined path passes through replaceVariables again, so a property value that itself
		// contains ${name} is expanded a second time.
		return file(tmp.getPath());
	}

	/**
	 * Creates a {@link File} instance.
	 * <p>
	 * <b>Note</b> OS-specific separators should be used.
	 * <p>
	 * System's property names can be included in the path.
	 * <p>
	 * For example <code>${catalina.home}</code> will be replaced with its value
	 * when creating a {@link File}.
	 * <p>
	 * @param pathArg cannot be <code>null</code>.
	 */
	public static File file(final String pathArg)
	{
		if(null == pathArg)
		{
			throw new NullPointerException("Path is required");
		}

		String path = pathArg;

		// Strips trailing separators but keeps a lone one, so the root stays the root. For
		// example, "a/b//" becomes "a/b", "//" becomes "/" and "/" stays "/".
		while(path.endsWith("/")|| path.endsWith("\\"))
		{
			if(path.length() == 1)
			{
				break;
			}
			path = path.substring(0, path.length() - 1);
		}

		// Variables are replaced after trimming, so a value ending in a separator keeps it.
		path = replaceVariables(path);
		return fileSystem.file(path);
	}

	/**
	 * Creates a {@link File} instance.
	 * <p>
	 * <b>Note</b> OS-specific separators should be used.
	 * <p>
	 * System's property names can be included in the path.
	 * <p>
	 * For example <code>${catalina.home}</code> will be replaced with its value
	 * when creating a {@link File}.
	 * <p>
	 * @param parent cannot be <code>null</code>.
	 * @param path cannot be <code>null</code>.
	 */
	public static File file(final String parent, final String path)
	{
		final String p = replaceVariables(parent);
		final String r = replaceVariables(path);
		return file(fileSystem.file(p), r);
	}

	/**
	 * Creates a {@link File} instance.
	 * <p>
	 * @param uri must <em>not</em> be <code>null</code>.
	 */
	public static File file(final URI uri)
	{
		if (!uri.isAbsolute())
		{
			throw new IllegalArgumentException("URI is not absolute");
		}
		else if (uri.isOpaque())
		{
			throw new IllegalArgumentException("URI is not hierarchical");
		}
		final String scheme = uri.getScheme();
		if ((scheme == null) || !scheme.equalsIgnoreCase("file"))
		{
			throw new IllegalArgumentException("URI scheme is not \"file\"");
		}
		if (uri.getAuthority() != null)
		{
			throw new IllegalArgumentException("URI has an authority component");
		}
		if (uri.getFragment() != null)
		{
			throw new IllegalArgumentException("URI has a fragment component");
		}
		if (uri.getQuery() != null)
		{
			throw new IllegalArgumentException("URI has a query component");
		}
		final String p = URIs.path(uri);
		if (p.equals(""))
		{
			throw new IllegalArgumentException("URI path component is empty");
		}

		// Goes through file(String), so trailing separators are trimmed and ${...} variables
		// replaced.
		return file(p);
	}

	public static int indexOfPath(final File f, String path)
	{
		// "/" in the fragment is converted to the platform separator. The result is an index into
		// the absolute path, or -1 when absent.
		path = path.replace("/", File.separator);
		final String absPath = f.getAbsolutePath();
		return absPath.indexOf(path);
	}

    /**
     * Opens a {@link InputStream} on a {@link File} .
     * <p>
     * The {@link InputStream} must be closed when done.
     * <p>
     * @return instance cannot be <code>null</code>.
     * @throws IOException
     */
	public static InputStream inputStream(final File file) throws IOException
	{
		return fileSystem.inputStream(file);
	}

	public static void mkdirs(final File path)
	{
		if (!path.exists()) {
			path.mkdirs();
		}
	}

	public static OutputStream outputStream(final File file) throws IOException
	{

		// A missing file is created with its parent folders first. An existing file is opened
		// through fileSystem; for OSFileSystem that means FileOutputStream, which truncates it.
		if (!file.exists()){
			mkdirs(file.getAbsoluteFile().getParentFile());
			file.createNewFile();
		}

		return fileSystem.outputStream(file);
	}

    /**
     * Opens a {@link Reader} on a {@link File}.
     * <p>
     * The {@link Reader} must be closed when done.
     * <p>
     * @return instance cannot be <code>null</code>.
     * @throws IOException
     */
	public static Reader reader(final File file) throws IOException
	{
		return fileSystem.reader(file);
	}

	public static Writer writer(final File file) throws IOException
	{
		return writer(file, false);
	}

	public static Writer writer(final File file, final boolean append) throws IOException
	{
		return fileSystem.writer(file, append);
	}

	/**
	 * Null restores the default operating-system implementation.
	 */
	static void setFileSystem(FileSystem fs)
	{
		if(null == fs)
		{
			fs = new OSFileSystem();
		}
		fileSystem = fs;
	}

    static String uriSafe(final String path) {
        boolean leadingSlash = path.startsWith("/");
        boolean trailingSlash = path.endsWith("/");

        StringBuilder b = new StringBuilder();
        if (leadingSlash) {
            b.append("/");
        }

        // StringTokenizer drops empty segments, so "a//b" becomes "a/b". The leading and trailing
        // slashes are restored separately.
        StringTokenizer st = new StringTokenizer(path, "/");
        while (st.hasMoreTokens()) {
            String p = st.nextToken();
            // Each segment is encoded on its own so the separators survive; any '+' from the
            // encoder becomes %20.
            b.append(URLEncoding.encode(p).replace("+", "%20"));
            if (st.hasMoreTokens()) {
                b.append('/');
            }
        }

        if (trailingSlash) {
            b.append("/");
        }

        return b.toString();
    }

	private Files()
	{}

	/**
	 * Replaces any system variables specified within the text.
	 * <p>
	 * Variables can be specified using <br>
	 * <code>${variable}</code>.
	 * <p>
	 * @return a new<code>String</code> with the system variables replaced, or <code>null</code> when text is <code>null</code>.
	 */
	private static String replaceVariables(final String text)
	{
		if(null == text)
		{
			return null;
		}

		final StringBuilder b = new StringBuilder();
		int start = 0;
		// An unknown property is left as the literal ${name}, and an unterminated "${" is copied
		// unchanged. For example, with user.home=/home/u, "${user.home}/x" becomes "/home/u/x" and
		// "a${b" stays "a${b".
		int end = text.indexOf("${");
		while(end != -1)
		{
			b.append(text.substring(start, end));
			start = end;
			// The search for '}' starts after "${", so "${}" looks up an empty property name.
			end = text.indexOf('}', end + 2);
			if (end != -1)
			{
				final String variable = text.substring(start + 2, end);
				final String value = System.getProperty(variable);
				if(null == value)
				{
					b.append(text.substring(start, end + 1));
				}
				else
				{
					b.append(value);
				}
				start = end + 1;
				end = text.indexOf("${", start);
			}
		}
		b.append(text.substring(start));
		return b.toString();
	}

	private static FileSystem fileSystem = new OSFileSystem();
	/*
	 * The same operations on a java.nio.file.Path, through its File.
	 */

	public static void createFile(final java.nio.file.Path path) throws IOException
	{
		path.toFile().createNewFile();
	}

	public static boolean delete(final java.nio.file.Path path)
	{
		return delete(path.toFile());
	}

	public static boolean exists(final java.nio.file.Path path)
	{
		return java.nio.file.Files.exists(path);
	}

	public static InputStream inputStream(final java.nio.file.Path path) throws IOException
	{
		return inputStream(path.toFile());
	}

	public static void mkdirs(final java.nio.file.Path path) throws IOException
	{
		java.nio.file.Files.createDirectories(path);
	}

	public static OutputStream outputStream(final java.nio.file.Path path) throws IOException
	{
		return outputStream(path.toFile());
	}

	public static Reader reader(final java.nio.file.Path path) throws IOException
	{
		return reader(path.toFile());
	}

}
