package oracle.dbtools.raptor.query;

/**
 * A named parameter of a query (a bind variable): its name, data type, prompt and tool tip, and
 * how it is written into a query's XML.
 */
public abstract class QueryParameter {
    private String m_name;
    private String m_type;
    private String m_prompt;
    private String m_tooltip;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    public String getPrompt() {
        return m_prompt;
    }

    public void setPrompt(String prompt) {
        m_prompt = prompt;
    }

    public String getTooltip() {
        return m_tooltip;
    }

    public void setTooltip(String tooltip) {
        m_tooltip = tooltip;
    }

    private boolean m_sortable;
    private boolean m_filterable;

    public boolean isSortable() {
        return m_sortable;
    }

    public void setSortable(boolean sortable) {
        m_sortable = sortable;
    }

    public boolean isFilterable() {
        return m_filterable;
    }

    public void setFilterable(boolean filterable) {
        m_filterable = filterable;
    }

    /** The parameter as an XML element, indented by the given level. */
    public abstract String toXML(int indent);

    /** Two spaces per level. */
    protected String getIndent(int indent) {
        return "  ".repeat(Math.max(0, indent));
    }

    /** The XML attributes shared by every kind of parameter. */
    protected String getBaseAttributes() {
        return m_type == null ? "" : " type=\"" + escape(m_type) + "\"";
    }

    /** The XML child elements shared by every kind of parameter. */
    protected String getBaseChildren(int indent) {
        StringBuilder sb = new StringBuilder();
        if (m_prompt != null) {
            sb.append(getIndent(indent)).append("<prompt><![CDATA[").append(m_prompt).append("]]></prompt>\n");
        }
        if (m_tooltip != null) {
            sb.append(getIndent(indent)).append("<tooltip><![CDATA[").append(m_tooltip).append("]]></tooltip>\n");
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
