/*
 * Holds the metadata of one column: name, type, precision, scale, format, comment, nullability,
 * default value, and its id and name within a source select. Plain getters and setters store the
 * values, except that setName also fills the default name once, and refreshData copies most fields
 * from another Column.
 */
package oracle.dbtools.data.model;

public class Column {

    /**
     * Keeps the first non-null name passed to setName; later renames leave it unchanged.
     */
    private	 	String	m_defaultName;
    private 	String	m_name;
    /**
     * Starts as an empty string rather than null, so getSourceColumnName returns "" until it is
     * set.
     */
    private 	String 	sourceColumnName= "";
    private 	String 	m_type;
    private		int		m_precision;
    private		int		m_scale;
    private 	String 	m_format;
    private		String	m_comment;
    private		boolean	m_nullable;
    /**
     * Stays -1 until setSourceColID is called.
     */
    private 	int 	sourceColID=-1;		// the column id within the select statement
    private 	String 	defaultString;		//column default
	
	public String getComment() {
		return m_comment;
	}
	public void setComment(String comment) {
		m_comment = comment;
	}
	
    public String getName()
    {
        return m_name;
    }
    
    public String getDefaultName()
    {
    	return m_defaultName;
    }

    public void setName(String name)
    {
        m_name = name;
        // Only filled while still null, so after setName("A") then setName("B"), getName gives "B"
        // and getDefaultName gives "A".
        if (m_defaultName == null)
        	m_defaultName = name;
    }
    public String getType()
    {
        return m_type;
    }

    public void setType(String type)
    {
        m_type = type;
    }

    public int getPrecision()
    {
        return m_precision;
    }

    public void setPrecision(int precision)
    {
        m_precision = precision;
    }

    public int getScale()
    {
        return m_scale;
    }

    public void setScale(int scale)
    {
        m_scale = scale;
    }
    
    public String getFormat() {
        return m_format;
    }

    public void setFormat(String format) {
        this.m_format = format;
    }
    
    public boolean isNullable() {
		return m_nullable;
	}
	public void setNullable(boolean nullable) {
		m_nullable = nullable;
	}
	
	public int getSourceColID() {
		return sourceColID;
	}
	public void setSourceColID(int id) {
		sourceColID = id;
	}
	
	public String getDefault() {
		return defaultString;
	}
	public void setDefault(String defaultid) {
		defaultString = defaultid;
	}
  
	public String getSourceColumnName() {
		return sourceColumnName;
	}
	public void setSourceColumnName(String name) {
		sourceColumnName = name;
	}
    /**
     * A null argument changes nothing. The source column id and source column name are not copied,
     * and the default name only changes if it is still null.
     */
    public void refreshData(Column column){
        if(column != null){
           this.setName(column.getName());
           this.setType(column.getType());
           this.setScale(column.getScale());
           this.setPrecision(column.getPrecision());
           this.setNullable(column.isNullable());
           this.setDefault(column.getDefault());
           this.setFormat(column.getFormat());
           this.setComment(column.getComment());
           this.setFormat(column.getFormat());
        }
    }
    
}
