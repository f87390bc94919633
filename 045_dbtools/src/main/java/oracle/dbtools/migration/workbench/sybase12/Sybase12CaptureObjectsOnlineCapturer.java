/*
 * Supplies the SQL that captures a Sybase 12 schema from a live server. It uses plain queries
 * against sysobjects, sysusers, syscolumns, systypes and syscomments, plus sp_helpindex,
 * sp_helpkey and sp_helpconstraint calls. The constructor marks the capturer as online and keeps
 * the storer and connection in inherited fields. Queries carry ? parameters or ${schema} and
 * ${table} placeholders.
 */
package oracle.dbtools.migration.workbench.sybase12;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * 
 *  Sybase's object capture logic 
 *
 */
public class Sybase12CaptureObjectsOnlineCapturer extends Sybase12AbstractCapturer {

	public Sybase12CaptureObjectsOnlineCapturer(MigrationStorer storer, Connection sourceConnection) {
		m_online = true;
		setStorer(storer);
		m_sourceConnection = sourceConnection;
	}

	@Override
	protected String getCAPTURE_CATALOGS_QUERY() {
		// db_name() returns the database the connection is currently using, so no parameter is
		// needed.
		return "select db_name() CATALOG_NAME";
	}

	@Override
	protected String getCAPTURE_SCHEMAS_QUERY() {
		// Users with suid above zero that own at least one object, highest suid first.
		return "select name SCHEMA_NAME from sysusers where suid>0 and uid in (select distinct uid from sysobjects) order by suid desc";
	}

	@Override
	protected String getCAPTURE_TABLES_QUERY() {
		return "select a.name TABLE_NAME from  sysobjects a, sysusers b where type='U' and a.uid=b.uid and b.name='${schema}'";
	}

	@Override
	protected String getCAPTURE_COLUMNSDESCRIPTION_QUERY() {
		// One row per column in colid order; each column joins the type row with the same
		// usertype, so user-defined types report their own name.
		return "select syscolumns.name , systypes.name ,syscolumns.length,syscolumns.prec ,syscolumns.scale,syscolumns.status,syscolumns.cdefault,syscolumns.usertype,syscolumns.type from syscolumns,systypes where syscolumns.id=(select id from sysobjects a, sysusers b where a.name ='${table}' and a.uid=b.uid and b.name='${schema}')and syscolumns.usertype=systypes.usertype order by colid";
	}

	@Override
	protected String getCAPTURE_INDEXESDESCRIPTION_QUERY() {
		// Unlike the key and constraint calls, the ${table} placeholder is not quoted here, so the
		// name is passed as a bare procedure argument.
		return "sp_helpindex ${table}";
	}

	@Override
	protected String getCAPTURE_STORED_PROGRAMS_INNER_QUERY() {
		return "SELECT a.name, c.text  FROM  sysobjects a, syscomments c WHERE a.id = ? and a.id=c.id order by colid";
	}

	@Override
	protected String getCAPTURE_STORED_PROGRAMS_OUTER_QUERY() {
		// Here procedures match only 'P', without the padded 'P ' the offline query also accepts.
		return "SELECT a.name, a.type,a.id  FROM sysusers b, sysobjects a WHERE ( a.type = 'P' OR a.type = 'FN' OR a.type = 'TF' OR a.type = 'IF' OR a.type = 'SF') and a.uid=b.uid  AND b.name = '${schema}'";
	}

	
	@Override
	protected String getCAPTURE_VIEW_OUTER_QUERY() {
		// sysquerymetrics is left out of the view list by name.
		return "select a.name,a.id from sysobjects a, sysusers b where a.type='V' and a.name <> 'sysquerymetrics' and a.uid=b.uid and b.name='${schema}'";
	}

	@Override
	protected String getCAPTURE_VIEW_INNER_QUERY() {
		return "select c.text from sysobjects a, syscomments c where a.id=c.id and a.id=? order by colid";
	}

	@Override
	protected String getCAPTURE_TRIGGER_OUTER_QUERY() {
		// First parameter is the owner name, second the table name; triggers whose deltrig equals
		// that table's id are returned.
		return "SELECT a.name, a.id  FROM   sysobjects a, sysusers c "
                + "WHERE  a.type = 'TR'    AND a.uid = c.uid AND c.name = ? and "
                + " a.deltrig = (select d.id from sysobjects d where d.name = ? and d.uid = c.uid )";
	}

	@Override
	protected String getCAPTURE_TRIGGER_INNER_QUERY() {
		// One parameter, the trigger id; text rows in colid order rebuild the trigger source.
		return " select text from syscomments where id =? order by colid";
	}

	@Override
	protected String getCAPTURE_PRIMARY_AND_FOREIGN_KEY_QUERY() {
		return "sp_helpkey  '${table}' ";
	}

	@Override
	protected String getCAPTURE_CONSTRAINTS_QUERY() {
		return "sp_helpconstraint '${table}'";
	}
	
	@Override
	protected String getCAPTURE_COLUMNDEFAULT_QUERY() {
		return "select text from syscomments where id = ? order by colid";
	}
	
	@Override
	protected String getCAPTURE_COLUMN_USER_TYPE() {
		return " select name from systypes where usertype < 100 and type = ? and name not in ('longsysname', 'sysname', 'nchar', 'nvarchar')";
	}

	@Override
	protected String getUSER_DEFINED_TYPES_QUERY() {
		// No user-defined type query is supplied online, so null is returned.
		return null;
	}

	@Override
	public void setStorer(MigrationStorer storer) {
		m_storer = storer;
	}
}
