/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.OracleParameterMetaData (not served by any
 * registry): the parameters' metadata, which the REST callable statement names; no project code
 * calls its members.
 */
package oracle.jdbc;

public interface OracleParameterMetaData {
}
