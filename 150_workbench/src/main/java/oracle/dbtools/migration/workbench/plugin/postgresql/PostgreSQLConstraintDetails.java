/*
 * Holds one parsed table constraint: its name, the referenced table, a free-text rule and two
 * ordered column lists, one for the constraint's own columns and one for the columns it
 * references. Both lists start as null and are created on the first add, so toString prints a "No
 * ... specified" note for any list that was never filled.
 */
package oracle.dbtools.migration.workbench.plugin.postgresql;

import java.util.ArrayList;

public class PostgreSQLConstraintDetails {
	private String m_name;
	private String m_referencedTableName;
	private ArrayList<String> m_referencedKeys;
	private ArrayList<String> m_keys;
	private String m_rule;
	
	public PostgreSQLConstraintDetails() {}
	
	public PostgreSQLConstraintDetails(String name) {
		setName(name);
	}
	
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}
	public String getReferencedTableName() {
		return m_referencedTableName;
	}
	public void setReferencedTableName(String referencedTableName) {
		m_referencedTableName = referencedTableName;
	}
	public String getRule() {
		return m_rule;
	}
	public void setRule(String rule) {
		m_rule = rule;
	}
	
	/**
	 * Columns keep the order they were added in, and duplicates are kept.
	 */
	public void addReferencedKey(String key) {
		if (null == m_referencedKeys) {
			m_referencedKeys = new ArrayList<String>();
		}
		m_referencedKeys.add(key);
	}
	public void addFKey(String key) {
		if (null == m_keys) {
			m_keys = new ArrayList<String>();
		}
		m_keys.add(key);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PostgreSQLConstraintDetails:");
		sb.append("Name = " + getName());
		sb.append(" Referenced Table = " + getReferencedTableName());
		sb.append(" Rule = " + getRule());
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
		if (null != m_referencedKeys) {
			sb.append(" Referenced keys: [");
			for (String key : m_referencedKeys) {
				sb.append(key);
				sb.append(" ");
			}
			sb.append("]");
		} else {
			sb.append("No referenced keys specified");
		}
		return sb.toString();
	}
	
	/**
	 * Precondition: addReferencedKey must have been called at least once, because the list is
	 * still null before that; getColumnNames below has the same rule with addFKey.
	 */
	public String[] getReferencedColumnNames() {
		return m_referencedKeys.toArray(new String[m_referencedKeys.size()]);
	}
	
	public String[] getColumnNames() {
		return m_keys.toArray(new String[m_keys.size()]);
	}
}
