/*
 * Supplies the SQL Server 7 query text for online capture of object privileges and role
 * membership, overriding two hooks of SQLServer7AbstractCapturerPrivilegeExtra. Each query embeds
 * the database name in brackets and leaves one ? to bind.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

public class SQLServer7OnlineCapturerPrivilegeExtra extends SQLServer7AbstractCapturerPrivilegeExtra {
	
	public SQLServer7OnlineCapturerPrivilegeExtra(){}
	
	@Override
	protected String capturePrivilegesString(String databaseName){
		
		// Selects distinct privilege rows for the user name bound to ?. CASE turns codes into
		// labels, for example protecttype 205 into GRANT and action 193 into SELECT. Objects where
		// IsMsShipped is not 0 are left out.
		return "use ["+databaseName+"] select DISTINCT  case a.protecttype when 204 then 'GRANT_W_GRANT' when 205 then 'GRANT' " +
				" when 206 then 'DENY' END, case a.action when 26 then 'REFERENCES' " +
				" when 193 then 'SELECT' when 195 then 'INSERT' " +
				" when 196 then 'DELETE' when 197 then 'UPDATE' when 198 then 'CREATE TABLE' " +
				" when 203 then 'CREATE DATABASE' " +
				" when 207 then 'CREATE VIEW' " +
				" when 222 then 'CREATE PROCEDURE' " +
				" when 224 then 'EXECUTE' " +
				" when 228 then 'BACKUP DATABASE' when 233 then 'CREATE DEFAULT' when 235 then 'BACKUP LOG' " +
				" when 236 then 'CREATE RULE' END , " +
				" a.id, c.type, b.name, d.name, c.name, e.name, a.columns from ["+
				databaseName+"]..sysprotects a, ["+
				databaseName+"]..sysusers b,  ["+
				databaseName+"]..sysobjects c , ["+
				databaseName+"]..sysusers d,  ["+
				databaseName+"]..sysusers e where  a.action != 26  and b.name= ?  and a.uid= b.uid and d.uid = a.grantor and e.uid = c.uid and c.id = a.id and  OBJECTPROPERTY(a.id, 'IsMsShipped') = 0";
		
	}
	
	@Override
	protected String captureRoleMembershipString(String databaseName){
		
		// Returns the member names of the role whose name is bound to ?.
		return "SELECT b.name  FROM ["+ 
				databaseName+"]..sysmembers a, ["+
				databaseName+"]..sysusers b,  ["+
				databaseName+"]..sysusers c  WHERE a.memberuid = b.uid  AND a.groupuid = c.uid and c.name=? ";
	}
	
	
}
