/*
 * Stand-in for the maker's JDBC driver class oracle.jdbc.driver.OracleDriver (not served by any
 * registry): the older name of oracle.jdbc.OracleDriver.
 */
package oracle.jdbc.driver;

public class OracleDriver extends oracle.jdbc.OracleDriver {
}
