/*
 * Supplies the SQL that captures a Sybase 12 schema from an offline copy of its system catalog.
 * Each query reads SYB12_-prefixed tables and uses their db_uid and db_type columns where the live
 * catalog has uid and type. The constructor marks the capturer as not online and stores the storer
 * and connection in fields inherited from Sybase12AbstractCapturer. Queries carry either ?
 * parameters or ${schema} and ${table} placeholders; the placeholders sit inside single quotes, so
 * whatever replaces them becomes a string literal.
 */
package oracle.dbtools.migration.workbench.sybase12;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.MigrationStorer;

public class Sybase12CaptureObjectsOfflineCapturer extends Sybase12AbstractCapturer{
	
	public Sybase12CaptureObjectsOfflineCapturer(MigrationStorer storer, Connection sourceConnection) {
		m_online = false;
		setStorer(storer);
		m_sourceConnection = sourceConnection;
	}
	
	@Override
	protected String getCAPTURE_CATALOGS_QUERY() {
		// One parameter, a database id; returns the name recorded for that database.
		return "select NAME from SYB12_SYSDATABASES where DBID=?";
	}

	@Override
	protected String getCAPTURE_COLUMNSDESCRIPTION_QUERY() {
    // Returns one row per column of the table found by name and owner, in colid order. Each column
    // is paired with the type row of the same usertype, so a column of a user-defined type reports
    // that type's name.
    return "select syb12_syscolumns.name , " + 
    		"syb12_systypes.name " + 
    		",syb12_syscolumns.length,syb12_syscolumns.prec " + 
    		",syb12_syscolumns.scale,syb12_syscolumns.status," + 
    		"syb12_syscolumns.cdefault,syb12_syscolumns.usertype," + 
    		"syb12_syscolumns.db_type from syb12_syscolumns,syb12_systypes " + 
    		"where syb12_syscolumns.id=(select id from syb12_sysobjects a, syb12_sysusers b " + 
    		"where a.name ='${table}' and a.db_uid=b.db_uid and b.name='${schema}')" + 
    		"and syb12_syscolumns.usertype=syb12_systypes.usertype order by colid";
	}

	@Override
	protected String getCAPTURE_INDEXESDESCRIPTION_QUERY() {
    // Reads index name, description and key list straight from the stored index table, for the
    // table found by name and owner.
    return "select  syb12_sysindexes.index_name, syb12_sysindexes.index_desc," + 
    		"syb12_sysindexes.index_keys from syb12_sysindexes where syb12_sysindexes.table_id = " + 
    		"(select id from syb12_sysobjects a, syb12_sysusers b " + 
    		"where a.name ='${table}' and a.db_uid=b.db_uid and b.name='${schema}')";
	}

	@Override
	protected String getCAPTURE_PRIMARY_AND_FOREIGN_KEY_QUERY() {
		// No key query exists for the offline source, so null is returned.
		return null;
	}

	@Override
	protected String getCAPTURE_SCHEMAS_QUERY() {
		// Lists users with SUID above zero that own at least one object, highest SUID first.
		return "select name SCHEMA_NAME from SYB12_SYSUSERS where SUID>0 and DB_UID in " + 
				"(select distinct DB_UID from SYB12_SYSOBJECTS) order by SUID desc";
	}

	@Override
	protected String getCAPTURE_STORED_PROGRAMS_INNER_QUERY() {
		// One parameter, the object id from the outer query; text rows come in colid order so
		// that, joined together, they rebuild the program source.
		return "SELECT a.name, c.text  FROM  syb12_sysobjects a, syb12_syscomments c "
				+ "WHERE a.id = ? and a.id=c.id order by colid ";
	}

	@Override
	protected String getCAPTURE_STORED_PROGRAMS_OUTER_QUERY() {
		// Returns name, type code and id for each program of the schema; procedures are matched
		// both as 'P ' and as 'P', while the other codes are compared exactly.
		return "SELECT a.name, a.db_type,a.id  FROM syb12_sysusers b, syb12_sysobjects a "
				+ "WHERE ( a.db_type = 'P ' OR a.db_type = 'P' OR a.db_type = 'FN' OR a.db_type = 'TF' OR a.db_type = 'IF' OR a.db_type = 'SF') "
				+ "and a.db_uid=b.db_uid  AND b.name = '${schema}'";
	}

	@Override
	protected String getCAPTURE_TABLES_QUERY() {
		// Only rows whose db_type equals 'U ', with its trailing space, are taken as tables.
		return "select a.name TABLE_NAME from  syb12_sysobjects a, syb12_sysusers b "
				+ "where a.db_type='U ' and a.db_uid=b.db_uid and b.name='${schema}'";
	}

	@Override
	protected String getCAPTURE_TRIGGER_INNER_QUERY() {
		// One parameter, the trigger id returned by the outer trigger query.
		return " select text from syb12_syscomments where id =? order by colid";
	}

	@Override
	protected String getCAPTURE_TRIGGER_OUTER_QUERY() {
		// First parameter is the owner name, second the table name; a trigger is returned when its
		// deltrig equals the id of that table under the same owner.
		return "SELECT a.name, a.id  FROM   syb12_sysobjects a, syb12_sysusers c "
                + "WHERE  a.db_type = 'TR'    AND a.db_uid = c.db_uid AND c.name = ? and "
                + " a.deltrig = (select d.id from syb12_sysobjects d where d.name = ? and d.db_uid = c.db_uid)";
	}

	@Override
	protected String getCAPTURE_VIEW_INNER_QUERY() {
		return "select c.text from syb12_sysobjects a, syb12_syscomments c where a.id=c.id and a.id=? order by colid";
	}

	@Override
	protected String getCAPTURE_VIEW_OUTER_QUERY() {
		// The view type is matched as 'V ' with the trailing space, as with tables.
		return "select a.name,a.id from syb12_sysobjects a, syb12_sysusers b "
				+ "where a.db_type='V ' and a.db_uid=b.db_uid and b.name='${schema}'";
	}

	@Override
	protected String getCAPTURE_CONSTRAINTS_QUERY() {
		// Returns the name and stored definition of each constraint on the table found by name and
		// owner.
		return "select constraint_name,db_definition from syb12_sysconstraints where table_id=(select id from syb12_sysobjects a, syb12_sysusers b where a.name ='${table}' and a.db_uid=b.db_uid and b.name='${schema}')";
	}
	@Override
	protected String getCAPTURE_COLUMNDEFAULT_QUERY() {
		return "select text from syb12_syscomments where id = ? order by colid";
	}
	@Override
	protected String getCAPTURE_COLUMN_USER_TYPE() {
		// One parameter, a db_type code; returns system type names (usertype below 100) for it,
		// leaving out longsysname, sysname, nchar and nvarchar.
		return " select name from syb12_systypes where usertype < 100 and db_type = ? and name not in ('longsysname', 'sysname', 'nchar', 'nvarchar')";
	}
	
	@Override
	protected String getUSER_DEFINED_TYPES_QUERY() {
		// For each db_type the CTE keeps the smallest usertype; each user-defined type (usertype
		// 100 or more) is paired with the row holding that smallest usertype, and keeps its own
		// precision, scale and length. Example: usertypes 2, 18 and 101 share a db_type, so type
		// 101 reports the name of usertype 2.
		return "WITH lowestType AS ( SELECT DISTINCT db_type ,MIN(usertype) usertypex FROM syb12_systypes x GROUP BY db_type)"
						+ "  SELECT  y.NAME UDTNAME, x.NAME,  y.prec , y.scale, y.length FROM syb12_systypes y, syb12_systypes x, lowestType l"
						+ " WHERE y.db_type = l.db_type AND x.usertype = l.usertypex AND y.usertype >= 100";
	}
}
