package oracle.dbtools.cmdline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and sets the configuration folder of the web application (the context-param
 * {@code config.dir} of its {@code WEB-INF/web.xml}) and its way of login.
 */
final class WebXml {
	private WebXml() {
	}

	/**
	 * @return the value of the config.dir context-param, or null if there is none
	 */
	static String getConfigDir(final InputStream webXml) throws Exception {
		final Element value = configDir(parse(webXml), false);
		return value == null ? null : value.getTextContent().trim();
	}

	/**
	 * @param source label of the web.xml in error messages
	 * @return the web.xml with the config.dir context-param set to dir
	 */
	static InputStream setConfigDir(final String source, final InputStream webXml, final String dir) throws Exception {
		final Document doc = parse(webXml);
		if (doc.getDocumentElement() == null) {
			throw new IllegalStateException(CommandMessages.format("WEBXMLNOTFOUND", source));
		}
		configDir(doc, true).setTextContent(dir);
		return serialize(doc);
	}

	/**
	 * @param source label of the web.xml in error messages
	 * @return the web.xml whose login-config has the auth-method CLIENT-CERT (the identity is
	 *         asserted by the client's certificate, as an identity asserter in front of the
	 *         application presents it)
	 */
	static InputStream setClientCertLogin(final String source, final InputStream webXml) throws Exception {
		final Document doc = parse(webXml);
		final Element root = doc.getDocumentElement();
		if (root == null) {
			throw new IllegalStateException(CommandMessages.format("WEBXMLNOTFOUND", source));
		}
		Element login = child(root, "login-config");
		if (login == null) {
			login = doc.createElementNS(root.getNamespaceURI(), "login-config");
			root.appendChild(login);
		}
		Element method = child(login, "auth-method");
		if (method == null) {
			method = doc.createElementNS(root.getNamespaceURI(), "auth-method");
			login.insertBefore(method, login.getFirstChild());
		}
		method.setTextContent(CLIENT_CERT);
		return serialize(doc);
	}

	private static InputStream serialize(final Document doc) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static Element configDir(final Document doc, final boolean create) {
		final NodeList params = doc.getElementsByTagNameNS("*", "context-param");
		for (int i = 0; i < params.getLength(); i++) {
			final Element param = (Element) params.item(i);
			if (CONFIG_DIR.equals(text(param, "param-name"))) {
				return child(param, "param-value");
			}
		}
		if (!create) {
			return null;
		}
		final Element root = doc.getDocumentElement();
		final String ns = root.getNamespaceURI();
		final Element param = doc.createElementNS(ns, "context-param");
		final Element name = doc.createElementNS(ns, "param-name");
		name.setTextContent(CONFIG_DIR);
		final Element value = doc.createElementNS(ns, "param-value");
		param.appendChild(name);
		param.appendChild(value);
		root.insertBefore(param, root.getFirstChild());
		return value;
	}

	private static Element child(final Element parent, final String name) {
		final NodeList children = parent.getElementsByTagNameNS("*", name);
		return children.getLength() == 0 ? null : (Element) children.item(0);
	}

	private static Document parse(final InputStream webXml) throws Exception {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(webXml);
	}

	private static String text(final Element parent, final String name) {
		final Element child = child(parent, name);
		return child == null ? null : child.getTextContent().trim();
	}

	private static final String CLIENT_CERT = "CLIENT-CERT";
	private static final String CONFIG_DIR = "config.dir";
}
