package oracle.dbtools.migration.workbench.plugin.common;

/**
 * Plain holder pairing a source field's name and type with its Oracle name and type; every field
 * starts null and nothing here checks or derives them.
 */
public class ColumnInfo {
	
	public ColumnInfo() {

	}

	/**
	 * Original Field Name
	 */
	private String m_origName;
	/**
	 * Oracle Field Name.
	 */
	private String m_oraName;
	/**
	 * Original Field Type.
	 */
	private String m_origType;
	/**
	 * Oracle Field Type.
	 */
	private String m_oraType;

	/**
	 * Get the Original Field Name.
	 * 
	 * @return Original Field Name
	 */
	public String getOrigName() {
		return m_origName;
	}

	/**
	 * Set the Original Field Name.
	 * 
	 * @param name
	 *            Name of the Field
	 */
	public void setOrigName(String name) {
		m_origName = name;
	}

	/**
	 * Get the Migration Assistant Field Name.
	 * 
	 * @return Field Name
	 */
	public String getOraName() {
		return m_oraName;
	}

	/**
	 * Set the Migration Assistant Field Name.
	 * 
	 * @param name
	 *            Name of the Field
	 */
	public void setOraName(String name) {
		m_oraName = name;
	}

	/**
	 * Get the Source System Field Type.
	 * 
	 * @return Type of the Field in Source System
	 */
	protected String getOrigType() {
		// The two type getters are protected and no setter for either type exists here, so both
		// stay null unless set within the package or a subclass.
		return m_origType;
	}

	/**
	 * Get the Migration Assistant Field Type.
	 * 
	 * @return Type of the Field in Oracle
	 */
	protected String getOracleType() {
		return m_oraType;
	}

}
