/*
 * Describes one result column for a grid, holding its name, type, alignment, formatting, flags and
 * cell handlers, and writes it out as XML. Alignment, formatting and prefs are fixed by the
 * constructor, while everything else can change through setters. toXML puts the set values into
 * attributes, escaping them through attr, and writes the name and type into CDATA elements. The
 * no-argument constructor leaves every text null and every flag false.
 */
package oracle.dbtools.raptor.query;

/**
 * A column of a query's result as the query's XML describes it: name, type, alignment, format
 * and how a grid shows and edits it.
 */
public class Column {
    private String m_name;
    /**
     * These three are set only by the constructor and cannot change afterwards.
     */
    private final String m_alignment;
    private final String m_formatting;
    private final String m_prefs;
    private String m_type;
    private String m_id;
    private boolean m_sortable;
    private boolean m_filterable;
    private boolean m_defaultFilter;
    private boolean m_editable;
    private boolean m_hidden;
    private String m_cellEditor;
    private String m_cellRenderer;
    private String m_cellPopup;
    /**
     * Kept for callers only; it is not written by toXML.
     */
    private ClassLoader m_classLoader;

    public Column(String name, String alignment, String formatting, String prefs) {
        m_name = name;
        m_alignment = alignment;
        m_formatting = formatting;
        m_prefs = prefs;
    }

    /** A column known by name only (set afterwards), as a grid's query object lists it. */
    public Column() {
        this(null, null, null, null);
    }

    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }
    public String getAlignment() { return m_alignment; }
    public String getFormatting() { return m_formatting; }
    public String getPrefs() { return m_prefs; }
    public String getType() { return m_type; }
    public void setType(String type) { m_type = type; }
    public String getID() { return m_id; }
    public void setID(String id) { m_id = id; }
    public boolean isSortable() { return m_sortable; }
    public void setSortable(boolean b) { m_sortable = b; }
    public boolean isFilterable() { return m_filterable; }
    public void setFilterable(boolean b) { m_filterable = b; }
    public boolean isDefaultFilter() { return m_defaultFilter; }
    public void setDefaultFilter(boolean b) { m_defaultFilter = b; }
    public boolean isEditable() { return m_editable; }
    public void setEditable(boolean b) { m_editable = b; }
    public boolean isHidden() { return m_hidden; }
    public void setHidden(boolean b) { m_hidden = b; }
    public String getCellEditor() { return m_cellEditor; }
    public void setCellEditor(String s) { m_cellEditor = s; }
    public String getCellRenderer() { return m_cellRenderer; }
    public void setCellRenderer(String s) { m_cellRenderer = s; }
    public String getCellPopup() { return m_cellPopup; }
    public void setCellPopup(String s) { m_cellPopup = s; }
    public ClassLoader getClassLoader() { return m_classLoader; }
    public void setClassLoader(ClassLoader cl) { m_classLoader = cl; }

    /**
     * The column as a "column" element, as QueryUtils reads it back: the attributes, then the
     * name and type elements.
     */
    public String toXML(int indent) {
        // Two spaces per level, and a negative indent counts as none; for example, indent 2 gives
        // four spaces.
        String pad = "  ".repeat(Math.max(0, indent));
        StringBuilder sb = new StringBuilder(pad).append("<column");
        // A text attribute that is null is left out, whereas the five flags below are always
        // written as true or false.
        attr(sb, "id", m_id);
        attr(sb, "align", m_alignment);
        // The formatting value is written under the valign name and the prefs under colFormat.
        attr(sb, "valign", m_formatting);
        attr(sb, "colFormat", m_prefs);
        attr(sb, "sortable", String.valueOf(m_sortable));
        attr(sb, "filterable", String.valueOf(m_filterable));
        attr(sb, "defaultFilter", String.valueOf(m_defaultFilter));
        attr(sb, "isEditable", String.valueOf(m_editable));
        attr(sb, "hidden", String.valueOf(m_hidden));
        attr(sb, "cellEditor", m_cellEditor);
        attr(sb, "cellRenderer", m_cellRenderer);
        attr(sb, "cellPopup", m_cellPopup);
        // The name goes in CDATA without escaping, and a null name is appended as the text "null".
        sb.append(">\n").append(pad).append("  <colName><![CDATA[").append(m_name).append("]]></colName>\n");
        // The type element is written only when a type has been set.
        if (m_type != null) {
            sb.append(pad).append("  <type><![CDATA[").append(m_type).append("]]></type>\n");
        }
        return sb.append(pad).append("</column>\n").toString();
    }

    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) {
            // The ampersand is replaced first so that the entities added afterwards are not
            // escaped again; for example, a"b&c becomes a&quot;b&amp;c.
            sb.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
        }
    }
}
