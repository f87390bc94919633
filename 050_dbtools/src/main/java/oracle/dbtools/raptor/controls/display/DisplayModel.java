package oracle.dbtools.raptor.controls.display;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.support.MetaXMLReference;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;

import org.w3c.dom.Node;

/**
 * What a display (a report, or a tab of an object viewer) shows: its name, its style (how the rows
 * are shown, see {@link DisplayRegistry}), its queries (one per database version, the connection
 * picks), the binds they take, and its child displays (details of the selected row).
 * <p>
 * Read from a {@code <display>} element: attributes {@code id}, {@code type}, {@code style},
 * {@code enable}, {@code objectType}; children {@code <name>}, {@code <description>},
 * {@code <tooltip>}, the {@code <query>} elements, the extra settings of its style (a chart's
 * {@code TYPE}, ...: the elements of {@code <CustomValues>}) and the child {@code <display>} elements.
 */
public class DisplayModel {
    private String _name;
    private String _description;
    private String _enable;
    private String _tooltip;
    private String _style = "Table";
    private String _type;
    private String _id;
    private String _objectType;
    private String _path;
    private String _connName;
    private Connection _connection;
    private List<Query> _queries = new ArrayList<Query>();
    private Map _queriesBindMap;
    private ArrayList<DisplayModel> _children = new ArrayList<DisplayModel>();
    private DisplayModel _parent;
    private List<ObjectAction> _actions = new ArrayList<ObjectAction>();
    private Map<String, String> _extValues = new HashMap<String, String>();
    private Object _customValue;
    private ClassLoader _cl;
    private Map<String, Object> _extAttributes = new HashMap<String, Object>();

    public DisplayModel() {
    }

    public DisplayModel(String name, String description, String enable, String tooltip) {
        _name = name;
        _description = description;
        _enable = enable;
        _tooltip = tooltip;
    }

    /** The model of a {@code <display>} element; texts are translated through xliff when given. */
    public static DisplayModel getDisplayModel(MetaXMLReference ref, XLIFFHelper xliff) {
        Node node = ref.getNode();
        DisplayModel model = new DisplayModel(text(XMLHelper.getNodeValue(node, "name"), xliff),
            text(XMLHelper.getNodeValue(node, "description"), xliff), XMLHelper.getAttributeNode(node, "enable"),
            text(XMLHelper.getNodeValue(node, "tooltip"), xliff));
        model._cl = ref.getReferenceClassLoader();
        model._id = XMLHelper.getAttributeNode(node, "id");
        model._type = XMLHelper.getAttributeNode(node, "type");
        model._objectType = XMLHelper.getAttributeNode(node, "objectType");
        org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
            model._extAttributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        String style = XMLHelper.getAttributeNode(node, "style");
        if (style != null) {
            model._style = style;
        }
        model._queries = QueryUtils.getQueries(node, model._cl);
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && "CustomValues".equals(child.getNodeName())) {
                for (Node v = child.getFirstChild(); v != null; v = v.getNextSibling()) {
                    if (v.getNodeType() == Node.ELEMENT_NODE) {
                        model._extValues.put(v.getNodeName(), v.getTextContent().trim());
                    }
                }
            }
            if (child.getNodeType() == Node.ELEMENT_NODE && "display".equals(child.getNodeName())) {
                DisplayModel c = getDisplayModel(MetaXMLReference.createXMLReference(ref, child), xliff);
                c._parent = model;
                model._children.add(c);
            }
        }
        if (model._id != null) {
            DisplayModelCache.putDisplayModel(model);
        }
        return model;
    }

    private static String text(String s, XLIFFHelper xliff) {
        return s == null || xliff == null ? s : xliff.getTranslation(s);
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public String getToolTip() {
        return _tooltip;
    }

    public String getStyle() {
        return _style;
    }

    public void setStyle(String style) {
        _style = style;
    }

    public String getType() {
        return _type;
    }

    public String getID() {
        return _id;
    }

    public void setID(String id) {
        _id = id;
    }

    public String getObjectType() {
        return _objectType;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }

    public String getConnName() {
        return _connName;
    }

    public void setConnName(String connName) {
        _connName = connName;
    }

    public Connection getConnection() {
        return _connection;
    }

    public void setConnection(Connection connection) {
        _connection = connection;
    }

    public List<Query> getQueries() {
        return _queries;
    }

    public void setQueries(List<Query> queries) {
        _queries = queries;
    }

    /** The first query, or null when there is none. */
    public Query getQuery() {
        return _queries == null || _queries.isEmpty() ? null : _queries.get(0);
    }

    /** The query for the connection's database (its version and features), or null. */
    public Query getQuery(Connection conn) {
        if (conn == null || _queries == null || _queries.isEmpty()) {
            return getQuery();
        }
        return QueryUtils.getQuery(_queries, conn);
    }

    public Map getQueriesBindMap() {
        return _queriesBindMap;
    }

    public void setQueriesBindMap(Map binds) {
        _queriesBindMap = binds;
    }

    public boolean hasChildren() {
        return !_children.isEmpty();
    }

    public ArrayList<DisplayModel> getChildren() {
        return _children;
    }

    public void setChildren(ArrayList<DisplayModel> children) {
        _children = children;
        for (DisplayModel c : children) {
            c._parent = this;
        }
    }

    public DisplayModel getParent() {
        return _parent;
    }

    public void setParent(DisplayModel parent) {
        _parent = parent;
    }

    /** The attributes of the display's element ({@code connType}, {@code requiredLic}, ...). */
    public Map<String, Object> getExtAttributes() {
        return _extAttributes;
    }

    /** The display as a {@code <display>} element, as {@link #getDisplayModel} reads it. */
    public String toXML(int indent) {
        String pad = "  ".repeat(indent);
        StringBuilder sb = new StringBuilder(pad).append("<display");
        Map<String, Object> attrs = new java.util.LinkedHashMap<String, Object>(_extAttributes);
        attrs.put("id", _id);
        attrs.put("type", _type);
        attrs.put("style", _style);
        attrs.put("enable", _enable);
        attrs.put("objectType", _objectType);
        for (Map.Entry<String, Object> a : attrs.entrySet()) {
            if (a.getValue() != null) {
                sb.append(' ').append(a.getKey()).append("=\"").append(escape(String.valueOf(a.getValue()))).append('"');
            }
        }
        sb.append(">\n");
        element(sb, pad, "name", _name);
        element(sb, pad, "description", _description);
        element(sb, pad, "tooltip", _tooltip);
        for (Query q : _queries) {
            String sql = q.getSql() == null ? "" : q.getSql(); // written with its binds' prompts, defaults and tooltips
            sb.append(q.toXML(indent + 1).replace("<![CDATA[" + sql + "]]></sql>", "<![CDATA[" + sql.replace("]]>", "]]]]><![CDATA[>") + "]]></sql>"));
        }
        if (_extValues != null && !_extValues.isEmpty()) {
            sb.append(pad).append("  <CustomValues>\n");
            for (Map.Entry<String, String> v : _extValues.entrySet()) {
                element(sb, pad + "  ", v.getKey(), v.getValue());
            }
            sb.append(pad).append("  </CustomValues>\n");
        }
        for (DisplayModel c : _children) {
            sb.append(c.toXML(indent + 1));
        }
        return sb.append(pad).append("</display>\n").toString();
    }

    private static void element(StringBuilder sb, String pad, String name, String text) {
        if (text != null) {
            sb.append(pad).append("  <").append(name).append("><![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>"))
                .append("]]></").append(name).append(">\n");
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    public List<ObjectAction> getActions() {
        return _actions;
    }

    public void setActions(List<ObjectAction> actions) {
        _actions = actions;
    }

    /** Extra settings of the display ({@code ToolbarExtra}, {@link DisplayPanel#NO_RUN}, ...). */
    public Map<String, String> getExtValues() {
        return _extValues;
    }

    public void setExtValues(Map<String, String> values) {
        _extValues = values;
    }

    public Icon getIcon() {
        return null;
    }

    public void setCustomValue(Object value) {
        _customValue = value;
    }

    /** The class loader of the extension that defined the display. */
    public ClassLoader getCl() {
        return _cl;
    }
}
