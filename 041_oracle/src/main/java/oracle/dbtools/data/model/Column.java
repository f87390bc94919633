/*
 * Holds the description of one table column: name, type, precision, scale, format, nullability,
 * default text, comment, and a link to a source column by name and numeric id. GenericTable fills
 * it from database metadata or dictionary rows, and refreshData copies another instance onto it.
 * Table looks columns up by trimmed name and by source column name. The first name assigned is
 * kept as the default name, so it stays available after later renames.
 */
package oracle.dbtools.data.model;

public class Column {

    /**
     * Set by setName only while still null, so it keeps the first non-null name ever given.
     */
    private String m_defaultName;
    private String m_name; 
    /**
     * Empty until set, so getSourceColumnName returns "" rather than null for a column that was
     * never linked to a source.
     */
    private String sourceColumnName = "";
    private String m_type;
    private int m_precision;
    private int m_scale;
    private String m_format;
    private String m_comment;
    private boolean m_nullable;
    /**
     * -1 means no source column id has been assigned.
     */
    private int sourceColID = -1;
    private String defaultString;
    public Column() {
    }
    
    public String getComment(){
        return m_comment;
    }    
    
    public void setComment(String comment){
        m_comment =comment;
    }

    public String getName() {
        return m_name;
    }
    
    public String getDefaultName() {
        return m_defaultName;
    }

    /**
     * setName("A") followed by setName("B") leaves the name B and the default name A.
     */
    public void setName(final String m_name) {
        this.m_name = m_name;
        if (m_defaultName == null) {
            m_defaultName =m_name;
        }
    }

    public String getType() {
        return m_type;
    }

    public void setType(final String m_type) {
        this.m_type = m_type;
    }

    public int getPrecision() {
        return this.m_precision;
    }

    public void setPrecision(int m_precision) {
        this.m_precision = m_precision;
    }

    public int getScale() {
        return this.m_scale;
    }

    public void setScale(int m_scale) {
        this.m_scale = m_scale;
    }

    public String getFormat() {
        return this.m_format;
    }

    public void setFormat(String m_format) {
        this.m_format = m_format;
    }



    public boolean isNullable() {
        return m_nullable;
    }

    public void setNullable(boolean m_nullable) {
        this.m_nullable = m_nullable;
    }

    public int getSourceColID() {
        return this.sourceColID;
    }

    public void setSourceColID(int sourceColID) {
        this.sourceColID = sourceColID;
    }

    public String getDefault() {
        return this.defaultString;
    }

    public void setDefault(String defaultString) {
        this.defaultString = defaultString;
    }

    public String getSourceColumnName() {
        return this.sourceColumnName;
    }

    public void setSourceColumnName(String sourceColumnName) {
        this.sourceColumnName = sourceColumnName;
    }
    
    /**
     * A null child is ignored. Source name and source id are not copied, so this column keeps its
     * link to the source. Because setName is used, the default name is taken from child only when
     * this column had none yet.
     */
    public void refreshData(final Column child) {
        if (child != null) {
            setName(child.getName());
            setType(child.getType());
            setScale(child.getScale());
            setPrecision(child.getPrecision());
            setNullable(child.isNullable());
            setDefault(child.getDefault());
            setFormat(child.getFormat());
            setComment(child.getComment());
            setFormat(child.getFormat());
        }
    }



}
