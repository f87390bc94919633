/*
 * Reads a configuration archive completely in its constructor and exposes the entries as a map
 * from name to configuration, in archive order. "defaults.xml" becomes "defaults", and each
 * "conf/<name>.xml" becomes "<name>", parsed as properties. Every other entry goes to
 * handleNonConfigurationFile, which subclasses override, and is drained if unclaimed. The zip
 * stream stays open until close.
 */
package oracle.dbtools.rest.config;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.PropertiesConfiguration;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.config.Configuration;

class ZipConfigurations extends AssociativeArrays.Base<String,Configuration>
implements Configurations, Closeable {
	ZipConfigurations(InputStream content) throws IOException {
		zip = new ZipInputStream(content);
		for (ZipEntry entry = zip.getNextEntry(); entry!=null; entry = zip.getNextEntry()) {
			InputStream entryContent = Closeables.ignoreClose(zip);
			// Backslash separators are normalised first, so "conf\apex.xml" is treated as
			// "conf/apex.xml".
			String name = entry.getName().replace('\\','/');
			if (isValid(name)) {
				add(name,entryContent);
			}
			else if (!handleNonConfigurationFile(name, entryContent)) {
				ignore(entryContent);
			}
		}
	}

	@Override
	public void close() throws IOException {
		Closeables.close(zip);
	}

	@Override
	public boolean exists(String name) {
		return confs.containsKey(name);
	}

	@Override
	public Configuration get(Object key) {
		return get(key.toString());
	}

	@Override
	public Configuration get(String name) {
		return confs.get(name);
	}

	@Override
	public Iterator<String> iterator() {
		return confs.keySet().iterator();
	}

	@Override
	public int size() {
		return confs.size();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ZipConfigurations [confs=");
		builder.append(confs);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Called from the constructor, before any subclass field initialisers have run; return true
	 * once the entry is consumed, or false to have it drained.
	 */
	protected boolean handleNonConfigurationFile(String name,InputStream content) throws IOException {
		return false;
	}
	
	private void add(String path,InputStream content) throws IOException {
		String name = name(path);
		confs.put(name, new PropertiesConfiguration(content));
	}

	private void ignore(InputStream content) throws IOException {
		// ZipInputStream returns -1 at the end of the current entry, so this skips just that
		// entry.
		for (int c = content.read(); c!=-1; c=content.read()) {
			// Do nothing
		}
	}

	private boolean isConfFile(String name) {
		return name!=null
			&& name.startsWith("conf/")
			&& name.endsWith(".xml");
	}

	private boolean isValid(String name) {
		// Only a root "defaults.xml" is the defaults file; "conf/defaults.xml" also passes as a
		// conf file and maps to the same name "defaults".
		if (!DEFAULTS_FILE.equals(name) && !isConfFile(name)) return false;
		return true;
	}

	private String name(String path) {
		if (DEFAULTS_FILE.equals(path)) return "defaults";
		// isConfFile guarantees the prefix, so start is 5: "conf/apex.xml" gives start 5, end 9,
		// name "apex", and "conf/a/b.xml" gives "a/b".
		int start = path.indexOf("conf/")+"conf/".length();
		int end = path.length()-".xml".length();
		String name = path.substring(start,end);
		return name;
	}

	/**
	 * Keeps archive order; when two entries map to one name, the later content wins but the first
	 * position stays.
	 */
	private final Map<String,Configuration> confs = new LinkedHashMap<>();
	private final ZipInputStream zip;

	private static final String DEFAULTS_FILE = "defaults.xml";
}
