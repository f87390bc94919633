/*
 * Holds a unique key's name and its columns in the order they were added. The list is created on
 * the first addFKey call, so getColumnNames needs at least one such call first, while toString
 * reports "No keys specified" until then.
 */
package oracle.dbtools.migration.workbench.plugin.postgresql;

import java.util.ArrayList;

public class PostgreSQLUniqueKeyDetails {
	private String m_name;
	private ArrayList<String> m_keys;
	
	public PostgreSQLUniqueKeyDetails() {}
	
	public PostgreSQLUniqueKeyDetails(String name) {
		setName(name);
	}
	
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}

	public void addFKey(String key) {
		if (null == m_keys) {
			m_keys = new ArrayList<String>();
		}
		m_keys.add(key);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PostgreSQLUniqueKeyDetails:");
		sb.append("Name = " + getName());
		if (null != m_keys) {
			sb.append(" Keys: [");
			for (String key : m_keys) {
				sb.append(key);
				sb.append(" ");
			}
			sb.append("]");
		} else {
			sb.append("No keys specified");
		}
		return sb.toString();
	}
	
	
	public String[] getColumnNames() {
		return m_keys.toArray(new String[m_keys.size()]);
	}
}
