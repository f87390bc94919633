package oracle.dbtools.migration.workbench.plugin.common;

import java.util.ArrayList;

/**
 * Nothing here assigns the fields, so every getter returns null unless a subclass sets them.
 */
public class TableInfo {	
	/**     Variable - private
	 *      name: m_srcName
	 *      Source table name
	*/
	private String m_srcName;
	
	/**     Variable - private
	 *      name: m_oraName
	 *      Target(Oracle) table name
	 */
	private String m_oraName;
	
	/**     Array List Collection of the respond Columns  
	 * 		Please view ColumnInfo class under this package.
	 */
	private ArrayList<ColumnInfo> m_columnInfo;
	
	/**
	 * GET Methods
	 */
	
	protected String getSrcName() {
		
		return m_srcName;
		
	}
	
	protected String getOraName() {
		
		return m_oraName;
		
	}
	
	/**
	 * Returns the live list itself, so changes made by callers show up in this object.
	 */
	public ArrayList<ColumnInfo> getColumnInfo() {
		
		return m_columnInfo;
		
	}

}
