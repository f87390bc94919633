/*
 * Locates url-mapping.xml in the injected configuration folder and reads or writes its pool
 * entries. read parses the given text with DOM and turns every element named pool, in any
 * namespace, into a PoolMapping of its attributes, keeping the entries in document order. write
 * rebuilds the whole file from its entries, putting each one on its own line under the fixed
 * namespace.
 */
package oracle.dbtools.url.mapping.file;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The pool configuration file of the configuration folder, {@code url-mapping.xml}: a
 * {@code <pool-config xmlns="http://xmlns.oracle.com/apex/pool-config">} holding one
 * {@code <pool name=".." base-path|base-url|uri-pattern=".." .../>} a routing rule.
 */
@Provides
public class PoolConfigs {
	@Inject
	PoolConfigs(@Named("conf-folder") Path folder) {
		// The path is fixed when the object is built; the file need not exist yet, and exists()
		// checks for it.
		this.file = folder.resolve(FILE_NAME);
	}

	public boolean exists() {
		return Files.isRegularFile(file);
	}

	public Path file() {
		return file;
	}

	/**
	 * @return the {@code <pool>} entries of the file's text
	 */
	public Iterable<PoolMapping> read(Reader content) throws IOException {
		final List<PoolMapping> mappings = new ArrayList<>();
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Entity expansion is off and any DOCTYPE makes parsing fail, so the text cannot bring
			// in external or nested entities.
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			final NodeList pools = factory.newDocumentBuilder().parse(new InputSource(content))
					.getElementsByTagNameNS("*", "pool");
			for (int i = 0; i < pools.getLength(); i++) {
				final NamedNodeMap attributes = ((Element) pools.item(i)).getAttributes();
				final Map<String, String> values = new LinkedHashMap<>();
				for (int a = 0; a < attributes.getLength(); a++) {
					values.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
				}
				mappings.add(new PoolMapping(values));
			}
		} catch (ParserConfigurationException | SAXException e) {
			// Parser setup errors and malformed XML both surface as IllegalArgumentException,
			// while read failures stay IOException.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return mappings;
	}

	/**
	 * Replaces the file with the given entries.
	 */
	public void write(Iterable<PoolMapping> mappings) throws IOException {
		// An existing file is truncated when it is opened, so its old entries are gone even if
		// writing stops partway.
		try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pool-config xmlns=\"" + NAMESPACE + "\">\n");
			for (PoolMapping mapping : mappings) {
				out.write("   <pool");
				for (Map.Entry<String, String> attribute : mapping.attributes().entrySet()) {
					// Each value is escaped and written in double quotes, and each name is written
					// as held.
					out.write(" " + attribute.getKey() + "=\"" + escape(attribute.getValue()) + "\"");
				}
				out.write("/>\n");
			}
			out.write("</pool-config>\n");
		}
	}

	private static String escape(String value) {
		// The ampersand is replaced first so the entities added after it are not escaped again;
		// for example, a<b becomes a&amp;lt;b only if this order is reversed, and as written it
		// becomes a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private final Path file;

	private static final String FILE_NAME = "url-mapping.xml";
	private static final String NAMESPACE = "http://xmlns.oracle.com/apex/pool-config";
}
