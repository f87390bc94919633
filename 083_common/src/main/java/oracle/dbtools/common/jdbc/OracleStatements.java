/*
 * Two queries on dual: one reads the container name and session user, the other only the session
 * user.
 */
package oracle.dbtools.common.jdbc;

public interface OracleStatements {
	static final String MULTI_TENANT_DESCRIPTOR_QUERY = 
			"select sys_context('userenv', 'con_name') con_name, sys_context('userenv', 'session_user') user_name from dual";
	static final String NON_CONTAINER_DESCRIPTOR_QUERY =
			"select sys_context('userenv', 'session_user') user_name from dual";
}
