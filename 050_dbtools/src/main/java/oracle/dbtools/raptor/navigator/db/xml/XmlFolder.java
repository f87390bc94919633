package oracle.dbtools.raptor.navigator.db.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * A folder of an extension's navigator definition under a connection
 * ({@code sqldev.nav:/CONN/CATALOG/SCHEMA/TYPE/}). A definition (an XML resource an extension
 * registers) names its root folders: each {@code folder} element has a {@code type}, a
 * {@code label} key of the definition's {@code resources} bundle, and either folders of its own or
 * a {@code query} whose first column lists the schema's objects of the type (its one parameter is
 * the schema). A root folder with {@code connType="Oracle"} shows under Oracle connections only,
 * one with {@code connType="TimesTen"} under the in-memory database's.
 * It is a folder of its type's objects, as the object actions find it. A definition's
 * {@code connectionType} elements register the {@link ConnectionTypeDetails} of a connection type;
 * its {@code query} elements with an {@code id} are shared queries ({@code QueryCache.getQuery}); its
 * {@code catalogs} and {@code schemas} elements ({@code connType}: a kind of connection a
 * recognizer tells) hold the {@code query} that lists them for that kind, its columns the
 * properties of each, its {@code :NAME} parameters the listing item's properties. A root folder
 * of such a kind shows under that kind's schemas: its query's {@code :NAME} parameters are the
 * schema's properties, and its {@code NAME} column lists the objects (its columns their properties;
 * a {@code REF} column, where there is one, names each in the URL). A folder's other attributes
 * (a semantic network's {@code NETWORK_OWNER}) are properties of it, of the folders under it and of
 * the objects they list, with each object's columns. A folder's {@code node} element makes each
 * object it lists a folder of its own (a semantic network), of the node's folders: its columns are
 * properties of it and of what is under it, and its URL's query names them ({@code ?NETWORK_OWNER=..}),
 * which the URLs under it keep; a {@code #NAME#} in a query under it is its property (a table's
 * name, which a statement can't take as a parameter).
 */
public class XmlFolder extends ObjectFolder {
    private static final List<Element> s_roots = new CopyOnWriteArrayList<Element>();
    private static final java.util.Map<String, String> s_queries = new java.util.concurrent.ConcurrentHashMap<String, String>();

    private final Element m_definition;
    /** The schema a kind's folder lists the objects of (its query's parameters), else null. */
    private DBItemInstance m_item;
    /** The properties of the listed object this folder is or is under (a network's row), else empty. */
    private java.util.Map<String, Object> m_properties = new java.util.HashMap<String, Object>();

    public XmlFolder(URL url, Element definition) {
        super(url);
        m_definition = definition;
    }

    /** Reads a definition's root folders; they show under each connection opened after. */
    public static void register(URL definition) throws IOException {
        try (InputStream in = definition.openStream()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            s_roots.addAll(folders(root));
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "connectionType".equals(n.getNodeName())) {
                    ConnectionTypeDetails.register(((Element) n).getAttribute("type"),
                            (ConnectionTypeDetails) Class.forName(((Element) n).getAttribute("class")).getDeclaredConstructor().newInstance());
                } else if (n instanceof Element && "query".equals(n.getNodeName())) {
                    oracle.dbtools.raptor.query.QueryUtils.getQuery(n); // a shared query, read by its id (QueryCache.getQuery)
                } else if (n instanceof Element && ("catalogs".equals(n.getNodeName()) || "schemas".equals(n.getNodeName()))) {
                    s_queries.put(n.getNodeName() + "/" + ((Element) n).getAttribute("connType"), //$NON-NLS-1$
                            ((Element) n).getElementsByTagName("query").item(0).getTextContent().trim()); //$NON-NLS-1$
                }
            }
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException | ReflectiveOperationException e) {
            throw new IOException(definition + ": " + e.getMessage(), e);
        }
    }

    /** The query that lists the items ({@code catalogs}, {@code schemas}) of a kind of connection, or null. */
    public static String getQuery(String items, String connType) {
        return connType == null ? null : s_queries.get(items + "/" + connType); //$NON-NLS-1$
    }

    /** The registered root folders for a connection's node (its URL) and schema. */
    public static List<XmlFolder> getRootFolders(URL connection, String schema) {
        String name = DBURLFormatHelper.getConnectionName(connection);
        List<XmlFolder> out = new ArrayList<XmlFolder>();
        for (Element e : s_roots) {
            String kind = e.getAttribute("connType");
            if (kind.isEmpty() || "Oracle".equals(kind) && Connections.getInstance().isOracle(name)
                    || "TimesTen".equals(kind) && Connections.getInstance().isTimesTen(name)) {
                out.add(new XmlFolder(DBURLFormatHelper.getURL(connection.getProtocol(), name, null, schema, e.getAttribute("type")), e));
            }
        }
        return out;
    }

    /** The root folders of the schema's kind of connection ({@code ConnectionType}) under its folder (url). */
    public static List<XmlFolder> getRootFolders(URL url, DBItemInstance schema) {
        List<XmlFolder> out = new ArrayList<XmlFolder>();
        for (Element e : s_roots) {
            if (e.getAttribute("connType").equals(schema.getProperty("ConnectionType"))) { //$NON-NLS-1$ //$NON-NLS-2$
                out.add(child(url, e, schema));
            }
        }
        return out;
    }

    private static XmlFolder child(URL url, Element e, DBItemInstance schema) {
        URL folder = DBURLFormatHelper.getURL(url.getProtocol(), DBURLFormatHelper.getConnectionName(url),
                DBURLFormatHelper.getCatalog(url), DBURLFormatHelper.getSchema(url), e.getAttribute("type")); //$NON-NLS-1$
        try {
            folder = url.getQuery() == null ? folder : new URL(folder, "?" + url.getQuery()); // the listed object's, kept
        } catch (java.net.MalformedURLException ex) {
            throw new IllegalArgumentException(ex);
        }
        XmlFolder f = new XmlFolder(folder, e);
        f.m_item = schema;
        return f;
    }

    private static List<Element> folders(Element parent) {
        List<Element> out = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "folder".equals(n.getNodeName())) {
                out.add((Element) n);
            }
        }
        return out;
    }

    public String getType() {
        return DBURLFormatHelper.getBaseType(getURL());
    }

    /** The attributes of the folder's definition and of the folders it is under, but its type, label, connType and resources. */
    public java.util.Map<String, Object> getProperties() {
        java.util.Map<String, Object> out = new java.util.HashMap<String, Object>(m_properties);
        for (Node n = m_definition; n instanceof Element; n = n.getParentNode()) {
            org.w3c.dom.NamedNodeMap attributes = n.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.item(i).getNodeName();
                if (!java.util.Set.of("type", "label", "connType", "resources").contains(name)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    out.putIfAbsent(name, attributes.item(i).getNodeValue());
                }
            }
        }
        return out;
    }

    @Override
    public String getShortLabel() {
        String key = m_definition.getAttribute("label");
        if (key.isEmpty() && DBURLFormatHelper.getName(getURL()) != null) { // a listed object's folder (a node)
            return DBURLFormatHelper.getName(getURL());
        }
        for (Node n = m_definition; n instanceof Element; n = n.getParentNode()) {
            String bundle = ((Element) n).getAttribute("resources");
            if (!bundle.isEmpty()) {
                try {
                    return ResourceBundle.getBundle(bundle).getString(key);
                } catch (MissingResourceException e) {
                    break;
                }
            }
        }
        return key.isEmpty() ? getType() : key;
    }

    @Override
    public String getLongLabel() {
        return DBURLFormatHelper.getSchema(getURL()) + " " + getShortLabel();
    }

    /** Lists the sub-folders, or the objects the folder's query gives; a refused query is reported to the caller. */
    @Override
    protected void openImpl() throws IOException {
        URL url = getURL();
        List<oracle.ide.model.Element> children = new ArrayList<oracle.ide.model.Element>();
        for (Element e : folders(m_definition)) {
            XmlFolder f = child(url, e, m_item);
            f.m_properties = m_properties;
            children.add(f);
        }
        Node query = m_definition.getFirstChild();
        while (query != null && !"query".equals(query.getNodeName())) {
            query = query.getNextSibling();
        }
        Node folderNode = m_definition.getFirstChild(); // the objects are folders of its folders
        while (folderNode != null && !"node".equals(folderNode.getNodeName())) {
            folderNode = folderNode.getNextSibling();
        }
        if (query != null && m_item != null) {
            try {
                for (java.util.Map<String, Object> row : m_item.queryChildren(query.getTextContent().trim())) {
                    Object ref = row.containsKey("REF") ? row.get("REF") : row.get("NAME"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    oracle.ide.model.Node node = DatabaseNavigatorElementFactory.getObjectNode(DBURLFormatHelper.getURL(url, String.valueOf(ref)));
                    if (node instanceof ObjectNode) {
                        ((ObjectNode) node).setNodeInstance(new oracle.dbtools.raptor.navigator.db.model.DBObjectInstance(row));
                    }
                    children.add(node);
                }
            } catch (SQLException | oracle.dbtools.raptor.navigator.model.AbortException e) {
                throw new IOException(getShortLabel() + ": " + e.getMessage(), e);
            }
        } else if (query != null) {
            Connections conns = Connections.getInstance();
            Connection conn;
            try {
                conn = conns.getConnection(DBURLFormatHelper.getConnectionName(url));
            } catch (DBException e) {
                throw new IOException(e.getMessage(), e);
            }
            if (!conns.lockForScreen(conn)) {
                throw new IOException(getShortLabel() + ": the connection is busy"); //$NON-NLS-1$
            }
            java.util.Map<String, Object> properties = getProperties();
            String sql = java.util.regex.Pattern.compile("#(\\w+)#").matcher(query.getTextContent().trim()).replaceAll(m -> // $NON-NLS-1$
                    java.util.regex.Matcher.quoteReplacement(properties.containsKey(m.group(1)) ? String.valueOf(properties.get(m.group(1))) : m.group()));
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                if (sql.indexOf('?') >= 0) {
                    ps.setString(1, DBURLFormatHelper.getSchema(url));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        java.util.Map<String, Object> row = getProperties();
                        StringBuilder names = new StringBuilder(); // the object's columns, in a node's URL
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            String label = rs.getMetaData().getColumnLabel(i).toUpperCase(java.util.Locale.ROOT);
                            row.put(label, rs.getObject(i));
                            if (rs.getObject(i) != null) {
                                names.append(names.length() == 0 ? "?" : "&").append(label).append('=')
                                        .append(java.net.URLEncoder.encode(rs.getString(i), java.nio.charset.StandardCharsets.UTF_8));
                            }
                        }
                        if (folderNode != null) {
                            URL object = DBURLFormatHelper.getURL(url, rs.getString(1));
                            XmlFolder f = new XmlFolder(new URL(object, object.getPath().substring(object.getPath().lastIndexOf('/') + 1) + names), (Element) folderNode);
                            f.m_properties = row;
                            children.add(f);
                            continue;
                        }
                        oracle.ide.model.Node node = DatabaseNavigatorElementFactory.getObjectNode(DBURLFormatHelper.getURL(url, rs.getString(1)));
                        if (node instanceof ObjectNode && row.size() > 1) { // what the object's actions read of it
                            ((ObjectNode) node).setNodeInstance(new oracle.dbtools.raptor.navigator.db.model.DBObjectInstance(row));
                        }
                        children.add(node);
                    }
                }
            } catch (SQLException e) {
                throw new IOException(getShortLabel() + ": " + e.getMessage(), e);
            } finally {
                conns.unlock(conn);
            }
        }
        synchronized (_children) {
            _children.clear();
            _children.addAll(children);
        }
    }
}
