package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;
import java.util.ListIterator;

import oracle.dbtools.metadata.persistence.DBObjectId;

/**
 * Represents the list of objects selected for migration from a capturable
 * provider.
 * 
 */
public class MigrationObjectFilter {

	/**
	 * The filter-type codes are fixed ints. Each accessor below checks the current type before
	 * reading or writing the matching field.
	 */
	public static final int FILTERTYPE_ALL = 0;

	public static final int FILTERTYPE_NAMELIST = 1;

	public static final int FILTERTYPE_WHERECLAUSE = 2;

	public static final int FILTERTYPE_OBJECTIDLIST = 3;

	private String m_objectType;

	private ArrayList<String> m_objectNames;

	private String m_whereClause;

	private ArrayList<DBObjectId> m_objectIdList;

	private int m_filterType;

	private String m_databaseListString;

	/**
	 * Only the constructor for a type creates that type's list. m_objectNames exists only for
	 * NAMELIST and m_objectIdList only for OBJECTIDLIST, so the type guards also keep those lists
	 * from being used while null.
	 */
	protected MigrationObjectFilter(int filterType, String objectType) {
		super();
		setFilterType(filterType);
		setObjectType(objectType);
	}

	/**
	 * All Constructor
	 * 
	 * @param objectType
	 *            Object Type of the collection of objects
	 */
	public MigrationObjectFilter(String objectType) {
		this(FILTERTYPE_ALL, objectType);
	}

	/**
	 * Named List Constructor
	 * 
	 * @param objectType
	 *            Object Type of the collection of objects
	 * @param names
	 *            a String array containing the object Names
	 */
	public MigrationObjectFilter(String objectType, String[] names) {
		this(FILTERTYPE_NAMELIST, objectType);
		// The list must exist before addObjectName runs, or the loop would hit a null list.
		m_objectNames = new ArrayList<String>();

		// Iterates the array directly, so a null names array throws NullPointerException.
		// Duplicate names are kept, in order.
		for (String name : names) {
			addObjectName(name);
		}

	}

	/**
	 * Where Clause Constructor
	 * 
	 * @param whereClause
	 *            where clause to identify the objects matching the filter
	 * 
	 * @param objectType
	 *            The object type of the collection
	 */
	public MigrationObjectFilter(String objectType, String whereClause) {
		this(FILTERTYPE_WHERECLAUSE, objectType);
		setWhereClause(whereClause);
	}

	/**
	 * DBObjectId List Constructor
	 * 
	 * @param ids
	 *            ObjectIds in the collection
	 * @param objectType
	 *            The object type of the collection
	 */
	public MigrationObjectFilter(String objectType, DBObjectId[] ids) {
		this(FILTERTYPE_OBJECTIDLIST, objectType);

		// Created before the loop for the same reason as the name list.
		m_objectIdList = new ArrayList<DBObjectId>();

		for (DBObjectId id : ids) {
			addObjectId(id);
		}

	}

	public int getFilterType() {
		return m_filterType;
	}

	protected void setFilterType(int filterType) {
		m_filterType = filterType;
	}

	/**
	 * @return the objectNames
	 */
	public String[] getObjectNames() {
		// Throws rather than returning null, so the caller must check getFilterType first.
		if (getFilterType() != FILTERTYPE_NAMELIST) {
			throw new IllegalStateException(Messages.getString("MigrationObjectFilter.0"));
		}

		return m_objectNames.toArray(new String[m_objectNames.size()]);
	}

	/**
	 * @return the objectIds
	 */
	public DBObjectId[] getObjectIds() {
		if (getFilterType() != FILTERTYPE_OBJECTIDLIST) {
			throw new IllegalStateException(Messages.getString("MigrationObjectFilter.1"));
		}

		return m_objectIdList.toArray(new DBObjectId[m_objectIdList.size()]);
	}

	/**
	 * @return the objectType
	 */
	public String getObjectType() {
		return m_objectType;
	}

	/**
	 * Sets the object type (which should be one of the MD_* table names)
	 * 
	 * @param objectType
	 *            the objectType to set
	 */
	protected void setObjectType(String objectType) {
		m_objectType = objectType;
	}

	/**
	 * @return the whereClause
	 */
	public String getWhereClause() {
		if (getFilterType() != FILTERTYPE_WHERECLAUSE) {
			throw new IllegalStateException(Messages.getString("MigrationObjectFilter.2"));
		}

		return m_whereClause;
	}

	/**
	 * An ALL filter is promoted to WHERECLAUSE the first time a clause is set. NAMELIST and
	 * OBJECTIDLIST filters throw, because they cannot change type.
	 */
	public void setWhereClause(String whereClause) {
		if (getFilterType() != FILTERTYPE_WHERECLAUSE) {
			if (getFilterType() == FILTERTYPE_ALL) {
				setFilterType(FILTERTYPE_WHERECLAUSE);
			} else {
				throw new IllegalStateException(Messages.getString("MigrationObjectFilter.3"));
			}
		}
		m_whereClause = whereClause;
	}

	public void addObjectName(String objectName) {
		if (getFilterType() != FILTERTYPE_NAMELIST) {
			throw new IllegalStateException(Messages.getString("MigrationObjectFilter.4"));
		}
		m_objectNames.add(objectName);
	}

	public void addObjectId(DBObjectId id) {
		if (getFilterType() != FILTERTYPE_OBJECTIDLIST) {
			throw new IllegalStateException(Messages.getString("MigrationObjectFilter.5"));
		}
		m_objectIdList.add(id);
	}

	/**
	 * Builds an IN list of quoted names. For example, names a and O'Neil give IN ('a', 'O''Neil').
	 */
	private String getQuotedNameList() {
		// An empty list yields an empty string rather than an empty IN list.
		if (m_objectNames.size() == 0) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("IN (");

		ListIterator iterator = m_objectNames.listIterator();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			if (name.length() > 0) {
				if (buffer.length() > "IN (".length()) {
					buffer.append(", ");
				}
				buffer.append('\'');
				// double embedded quotes so the name stays a single SQL literal
				buffer.append(name.replace("'", "''"));
				buffer.append('\'');
			}
		}
		buffer.append(')');

		return buffer.toString();
	}

	/**
	 * Ids are appended unquoted, as returned by getId. For example, ids 7 and 9 give IN (7, 9).
	 */
	private String getObjectIdInClause() {
		if (m_objectIdList.size() == 0) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("IN (");

		ListIterator iterator = m_objectIdList.listIterator();
		while (iterator.hasNext()) {
			buffer.append(((DBObjectId) iterator.next()).getId());
			if (iterator.hasNext()) {
				buffer.append(", ");
			}
		}
		buffer.append(')');

		return buffer.toString();
	}

	/**
	 * ALL returns the always-true condition 1=1 and ignores the column name. Every other type
	 * produces the column name, a space, and then the clause or IN list.
	 */
	private String toWhereCondition(String columnName) {

		if (getFilterType() == FILTERTYPE_ALL) {
			return "1=1";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(columnName);
		buffer.append(' ');

		if (getFilterType() == FILTERTYPE_WHERECLAUSE) {
			buffer.append(getWhereClause());
		} else if (getFilterType() == FILTERTYPE_NAMELIST) {
			buffer.append(getQuotedNameList());
		} else {
			buffer.append(getObjectIdInClause());
		}
		return buffer.toString();
	}

	/**
	 * Builds a String with the where clause represented by this Filter.
	 * 
	 * @param columnName
	 *            String with the name of the column to be used in the where
	 *            clause.
	 * 
	 * @return A string that represents the actual where clause. This will
	 *         contain "WHERE " followed by a where condition represented by
	 *         this filter
	 */
	public String toWhereClause(String columnName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("WHERE ");

		buffer.append(toWhereCondition(columnName));
		return buffer.toString();
	}

	/**
	 * Builds a String with a SQL condition represented by this Filter.
	 * 
	 * @param name
	 *            String with the name of the column to be used in the where
	 *            clause if the filter is by names.
	 * 
	 * @param id
	 *            String with the name of the column to be used in the where
	 *            clause if the filter is by ids.
	 * 
	 * @return A string that represents the actual where clause. This will
	 *         contain a sql condition.
	 */
	public String toConditionClause(String name, String id) {
		// Uses the id column only for OBJECTIDLIST filters. Name lists and where clauses are
		// applied to the name column.
		if (getFilterType() == FILTERTYPE_OBJECTIDLIST) {
			return toWhereCondition(id);
		} else {
			return toWhereCondition(name);
		}
	}

	/**
	 * Looks up the filter's object type in S_REPOINFO. If the type is not listed, both lookups
	 * return null and this throws instead of building a condition.
	 */
	public String toWhereConditionForMigrationRepository() {

		String name = findNameField();
		String id = findIdField();

		if (name != null && id != null) {
			return toConditionClause(name, id);
		} else {
			throw new IllegalStateException(Messages.getString("MigrationObjectFilter.14")); //$NON-NLS-1$
		}
	}

	/**
	 * Maps each MD_* object type to its name and id columns. Entries that give only a table
	 * default to NAME and ID, and entries that give a name column still default the id to ID. For
	 * example, MD_TABLES becomes TABLE_NAME and ID.
	 */
	private static final MigrationRepoMeta[] S_REPOINFO = new MigrationRepoMeta[] {
			new MigrationRepoMeta("MD_CATALOGS", "CATALOG_NAME"), //$NON-NLS-1$
			new MigrationRepoMeta("MD_COLUMNS", "COLUMN_NAME"), //$NON-NLS-1$
			new MigrationRepoMeta("MD_CONSTRAINTS"), new MigrationRepoMeta("MD_GROUPS", "GROUP_NAME"),
			new MigrationRepoMeta("MD_INDEXES", "INDEX_NAME"), new MigrationRepoMeta("MD_OTHER_OBJECTS"),
			new MigrationRepoMeta("MD_PACKAGES"), new MigrationRepoMeta("MD_PRIVILEGES", "PRIVILEGE_NAME"),
			new MigrationRepoMeta("MD_SCHEMAS"), new MigrationRepoMeta("MD_SEQUENCES"),
			new MigrationRepoMeta("MD_STORED_PROGRAMS"), new MigrationRepoMeta("MD_SYNONYMS"),
			new MigrationRepoMeta("MD_TABLES", "TABLE_NAME"), new MigrationRepoMeta("MD_TABLESPACES", "TABLESPACE_NAME"),
			new MigrationRepoMeta("MD_TRIGGERS", "TRIGGER_NAME"),
			new MigrationRepoMeta("MD_USER_DEFINED_DATA_TYPES", "DATA_TYPE_NAME"), new MigrationRepoMeta("MD_USERS", "USERNAME"),
			new MigrationRepoMeta("MD_VIEWS", "VIEW_NAME")

	};

	private static class MigrationRepoMeta {
		public String m_tableName;
		public String m_nameField;
		public String m_idField;

		/**
		 * @param tableName
		 * @param nameField
		 * @param idField
		 */
		public MigrationRepoMeta(String tableName, String nameField, String idField) {
			super();
			m_tableName = tableName;
			m_nameField = nameField;
			m_idField = idField;
		}

		/**
		 * @param tableName
		 * @param nameField
		 */
		public MigrationRepoMeta(String tableName, String nameField) {
			this(tableName, nameField, "ID"); //$NON-NLS-1$
		}

		/**
		 * @param tableName
		 */
		public MigrationRepoMeta(String tableName) {
			this(tableName, "NAME"); //$NON-NLS-1$
		}

	}

	/**
	 * The first entry whose table name equals the object type wins. The match is exact and
	 * case-sensitive.
	 */
	private String findNameField() {
		for (MigrationRepoMeta column : S_REPOINFO) {
			if (column.m_tableName.equals(getObjectType())) {
				return column.m_nameField;
			}
		}
		return null;
	}

	private String findIdField() {
		for (MigrationRepoMeta column : S_REPOINFO) {
			if (column.m_tableName.equals(getObjectType())) {
				return column.m_idField;
			}
		}
		return null;
	}

	public void setSelectedDatabaseListString(String listString) {
		m_databaseListString = listString;
	}

	public String getSelectedDatabaseListString() {
		return m_databaseListString;
	}

}
