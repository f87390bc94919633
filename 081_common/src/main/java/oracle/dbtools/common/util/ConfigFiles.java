/*
 * Reads and writes Properties as XML property documents, either as files or as in-memory byte
 * streams. File loads and saves are synchronized on the class, so they don't interleave within
 * this process. Path variants delegate through toFile, and both save paths write through store.
 */
package oracle.dbtools.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

public abstract class ConfigFiles
{
	public static synchronized void load(final Properties props, final File configFile) throws IOException
	{
		// A missing file leaves props unchanged and raises no error.
		if(configFile.exists())
		{
			InputStream in = null;
			try
			{
				in = Files.inputStream(configFile);
				load(props, in);
			}
			finally
			{
				// close accepts null, which covers a failure in Files.inputStream before in is
				// assigned, and it swallows close errors.
				Closeables.close(in);
			}
		}
	}

	/**
	 * Loads the XML properties file at path, if it exists.
	 */
	public static void load(final Properties props, final java.nio.file.Path path) throws IOException
	{
		load(props, path.toFile());
	}

	/**
	 * The settings as an XML properties document.
	 */
	public static InputStream toInputStream(final oracle.dbtools.plugin.api.conf.Configuration conf) throws IOException
	{
		final Properties properties = new Properties();
		for (final String name : conf.propertyNames())
		{
			// Properties rejects null values, so a name whose value is null makes setProperty
			// throw NullPointerException.
			properties.setProperty(name, conf.get(name));
		}
		return toInputStream(properties);
	}

	public static void load(final Properties properties, final InputStream inputStream) throws IOException
	{
		properties.loadFromXML(inputStream);
	}

	/**
	 * Saves the properties as an XML properties file at path.
	 */
	public static void save(final Properties props, final java.nio.file.Path path) throws IOException
	{
		save(props, path.toFile());
	}

	public static synchronized void save(final Properties props, final File configFile) throws IOException
	{
		OutputStream out = null;
		try
		{
			Files.createParentFolder(configFile);
			out = Files.outputStream(configFile);
			store(out, props);
			// Closing here lets a close failure reach the caller as IOException; clearing out
			// keeps the finally block from closing the stream again.
			out.close();
			out = null;
		}
		catch(final IOException e)
		{
			throw e;
		}
		finally
		{
			Closeables.close(out);
		}
	}

	private static void store(OutputStream out, Properties props)
			throws IOException
	{
		// The document's comment records the save time, and the declared encoding comes from
		// Text.defaultEncoding.
		props.storeToXML(out, "Saved on " + new Date(), Text.defaultEncoding());
	}

	public static InputStream toInputStream(final Properties properties) throws IOException
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		store(bytes, properties);
		// The whole document is held in memory; each call builds a fresh snapshot of the
		// properties.
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private ConfigFiles()
	{}
}
