/*
 * Stand-in for the maker's JDBC driver type OracleType (not served by any registry): the SQL types
 * as java.sql.SQLType values, with the type codes of OracleTypes.
 */
package oracle.jdbc;

import java.sql.SQLType;

public enum OracleType implements SQLType {

    VARCHAR2("VARCHAR2", OracleTypes.VARCHAR),
    NUMBER("NUMBER", OracleTypes.NUMERIC),
    DATE("DATE", OracleTypes.DATE),
    RAW("RAW", OracleTypes.RAW),
    BLOB("BLOB", OracleTypes.BLOB),
    CLOB("CLOB", OracleTypes.CLOB),
    JSON("JSON", OracleTypes.JSON);

    private final String name;
    private final int code;

    OracleType(String name, int code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVendor() {
        return "oracle.jdbc";
    }

    @Override
    public Integer getVendorTypeNumber() {
        return code;
    }
}
