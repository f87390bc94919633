/*
 * Holds configurations read from an uploaded zip archive and exposes them through the
 * Configurations interface. The constructor consumes the whole stream at once. Each entry named
 * defaults.xml or matching conf/{name}.xml is parsed into a PropertiesConfiguration keyed by its
 * bare name. Any other entry goes first to the handleNonConfigurationFile hook that subclasses
 * override, and an entry the hook does not claim is drained. Lookups and iteration then use the
 * in-memory map, and close releases the zip stream.
 */
package oracle.dbtools.rt.config;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.common.config.Configuration;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.PropertiesConfiguration;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.rt.uri.URITemplate;

/**
 * This type contains the configurations from a zip file.
 * The configurations file contained in the zip file must be in a conf/{service-name}.xml
 * directory. The exception is the defaults.xml which should be in the root of the zip
 * file.
 */
class ZipConfigurations extends AssociativeArrays.Base<String, Configuration> implements Configurations, Closeable {
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ZipConfigurations [confs=");
		builder.append(confs);
		builder.append("]");
		return builder.toString();
	}

	ZipConfigurations(InputStream content) throws IOException {
		zip = new ZipInputStream(content);
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			// Each entry is read from the shared zip stream positioned at that entry, so it must
			// be handled before the next getNextEntry call.
			InputStream entryContent = Closeables.ignoreClose(zip);
			String name = entry.getName();
			if (isValid(name)) {
				add(name, entryContent);
			} else {
				if (!handleNonConfigurationFile(name, entryContent)) {
					ignore(entryContent);
				}
			}
		}
	}

	@Override
	public void close() throws IOException {
		Closeables.close(zip);
	}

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

	protected boolean handleNonConfigurationFile(
			@SuppressWarnings("unused") String name, @SuppressWarnings("unused") InputStream content) {
		return false;
	}
	
	private void add(String path, InputStream content) throws IOException {
		String name = name(path);
		// A later entry with the same name replaces the earlier one.
		confs.put(name, new PropertiesConfiguration(content));
	}
	
	private void ignore(InputStream content) throws IOException {
		for (int c = content.read(); c != -1; c = content.read()) {
			// Do nothing.
		}
	}

	private boolean isValid(String name) {
		if (DEFAULTS_FILE.equals(name) || CONF_TEMPLATE.matches(name)) {
			return true;
		}
		return false;
	}

	/**
	 * For example, defaults.xml gives defaults, and conf/apex.xml gives apex through the
	 * template's name variable.
	 */
	private String name(String path) {
		if (DEFAULTS_FILE.equals(path)) {
			return "defaults";
		}
		Map<String,String> params = CONF_TEMPLATE.decode(path);
		return params.get("name");
	}
	
	/**
	 * Insertion order keeps iteration in archive entry order.
	 */
	private final Map<String,Configuration> confs = new LinkedHashMap<String,Configuration>();
	private final ZipInputStream zip;
	private static final URITemplate CONF_TEMPLATE = new URITemplate("conf/{name}.xml");
	private static final String DEFAULTS_FILE = "defaults.xml";
}
