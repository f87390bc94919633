/*
 * Stand-in for the maker's JDBC driver type OracleCallableStatement (not served by any registry):
 * a java.sql.CallableStatement with the Oracle-only members the project calls (the SQL value types
 * of oracle.sql, PL/SQL index-by tables) or its statements implement (the REST driver's callable
 * statement: binds by name and of the oracle.sql types, parameter definitions, returning
 * parameters).
 */
package oracle.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import oracle.sql.ARRAY;
import oracle.sql.BFILE;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.BLOB;
import oracle.sql.CHAR;
import oracle.sql.CLOB;
import oracle.sql.CustomDatum;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.ORAData;
import oracle.sql.RAW;
import oracle.sql.REF;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * Declares the callable statement of the driver with only some of the members the driver's own
 * interface has: the driver's interface also has getters of other oracle.sql types, such as
 * getCHAR, getDATE, getTIMESTAMP, getSTRUCT, getREF and getROWID, which this stub leaves out, so
 * code compiled against it can call only the members declared here.
 */
public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement {

    ARRAY getARRAY(int index) throws SQLException;

    BLOB getBLOB(int index) throws SQLException;

    BFILE getBFILE(int index) throws SQLException;

    OracleBfile getBfile(int index) throws SQLException;

    RAW getRAW(int index) throws SQLException;

    NUMBER getNUMBER(int index) throws SQLException;

    ResultSet getCursor(int index) throws SQLException;

    Datum getOracleObject(int index) throws SQLException;

    /** The CLOB out parameter: the driver's Clob as a CLOB. */
    default CLOB getCLOB(int index) throws SQLException {
        Clob clob = getClob(index);
        return clob == null || clob instanceof CLOB ? (CLOB) clob : new CLOB(clob);
    }

    /** The out parameter of an opaque type (XMLTYPE), as the driver returns it. */
    default OPAQUE getOPAQUE(int index) throws SQLException {
        return (OPAQUE) getObject(index);
    }

    void setPlsqlIndexTable(int index, Object values, int maxLength, int length, int elementType,
            int elementLength) throws SQLException;

    void registerIndexTableOutParameter(int index, int maxLength, int elementType, int elementLength)
            throws SQLException;

    Object getPlsqlIndexTable(int index) throws SQLException;


    OracleParameterMetaData OracleGetParameterMetaData() throws SQLException;
    void defineParameterType(int index, int type, int maxSize) throws SQLException;
    void defineParameterTypeBytes(int index, int type, int maxSize) throws SQLException;
    void defineParameterTypeChars(int index, int type, int maxSize) throws SQLException;
    int getExecuteBatch();
    ResultSet getReturnResultSet() throws SQLException;
    void registerReturnParameter(int index, int type) throws SQLException;
    void registerReturnParameter(int index, int type, int maxSize) throws SQLException;
    void registerReturnParameter(int index, int type, String typeName) throws SQLException;
    void setARRAYAtName(String name, ARRAY value) throws SQLException;
    void setArrayAtName(String name, Array value) throws SQLException;
    void setAsciiStreamAtName(String name, InputStream value) throws SQLException;
    void setAsciiStreamAtName(String name, InputStream value, int length) throws SQLException;
    void setAsciiStreamAtName(String name, InputStream value, long length) throws SQLException;
    void setBFILE(int index, BFILE value) throws SQLException;
    void setBFILEAtName(String name, BFILE value) throws SQLException;
    void setBLOB(int index, BLOB value) throws SQLException;
    void setBLOBAtName(String name, BLOB value) throws SQLException;
    void setBfileAtName(String name, BFILE value) throws SQLException;
    void setBinaryDouble(int index, double value) throws SQLException;
    void setBinaryDouble(int index, BINARY_DOUBLE value) throws SQLException;
    void setBinaryDoubleAtName(String name, double value) throws SQLException;
    void setBinaryDoubleAtName(String name, BINARY_DOUBLE value) throws SQLException;
    void setBinaryFloat(int index, float value) throws SQLException;
    void setBinaryFloat(int index, BINARY_FLOAT value) throws SQLException;
    void setBinaryFloatAtName(String name, float value) throws SQLException;
    void setBinaryFloatAtName(String name, BINARY_FLOAT value) throws SQLException;
    void setBinaryStreamAtName(String name, InputStream value) throws SQLException;
    void setBinaryStreamAtName(String name, InputStream value, int length) throws SQLException;
    void setBinaryStreamAtName(String name, InputStream value, long length) throws SQLException;
    void setBlobAtName(String name, InputStream value) throws SQLException;
    void setBlobAtName(String name, InputStream value, long length) throws SQLException;
    void setBooleanAtName(String name, boolean value) throws SQLException;
    void setByteAtName(String name, byte value) throws SQLException;
    void setBytesAtName(String name, byte[] value) throws SQLException;
    void setBytesForBlob(int index, byte[] value) throws SQLException;
    void setBytesForBlobAtName(String name, byte[] value) throws SQLException;
    void setCHAR(int index, CHAR value) throws SQLException;
    void setCHARAtName(String name, CHAR value) throws SQLException;
    void setCLOB(int index, CLOB value) throws SQLException;
    void setCharacterStreamAtName(String name, Reader value) throws SQLException;
    void setCharacterStreamAtName(String name, Reader value, long length) throws SQLException;
    void setCheckBindTypes(boolean enabled);
    void setClobAtName(String name, Clob value) throws SQLException;
    void setClobAtName(String name, Reader value) throws SQLException;
    void setClobAtName(String name, Reader value, long length) throws SQLException;
    void setCursor(int index, ResultSet value) throws SQLException;
    void setCursorAtName(String name, ResultSet value) throws SQLException;
    void setCustomDatum(int index, CustomDatum value) throws SQLException;
    void setCustomDatumAtName(String name, CustomDatum value) throws SQLException;
    void setDATEAtName(String name, DATE value) throws SQLException;
    void setDateAtName(String name, Date value) throws SQLException;
    void setDateAtName(String name, Date value, Calendar calendar) throws SQLException;
    void setDisableStmtCaching(boolean enabled);
    void setDoubleAtName(String name, double value) throws SQLException;
    void setFixedCHAR(int index, String value) throws SQLException;
    void setFixedCHARAtName(String name, String value) throws SQLException;
    void setFloatAtName(String name, float value) throws SQLException;
    void setINTERVALDS(int index, INTERVALDS value) throws SQLException;
    void setINTERVALDSAtName(String name, INTERVALDS value) throws SQLException;
    void setINTERVALYM(int index, INTERVALYM value) throws SQLException;
    void setINTERVALYMAtName(String name, INTERVALYM value) throws SQLException;
    void setIntAtName(String name, int value) throws SQLException;
    void setLongAtName(String name, long value) throws SQLException;
    void setNCharacterStreamAtName(String name, Reader value) throws SQLException;
    void setNCharacterStreamAtName(String name, Reader value, long length) throws SQLException;
    void setNClobAtName(String name, NClob value) throws SQLException;
    void setNClobAtName(String name, Reader value) throws SQLException;
    void setNClobAtName(String name, Reader value, long length) throws SQLException;
    void setNStringAtName(String name, String value) throws SQLException;
    void setNUMBERAtName(String name, NUMBER value) throws SQLException;
    void setNullAtName(String name, int value, String typeName) throws SQLException;
    void setOPAQUE(int index, OPAQUE value) throws SQLException;
    void setOPAQUEAtName(String name, OPAQUE value) throws SQLException;
    void setORAData(int index, ORAData value) throws SQLException;
    void setORADataAtName(String name, ORAData value) throws SQLException;
    void setObjectAtName(String name, Object value, int targetSqlType) throws SQLException;
    void setObjectAtName(String name, Object value, int targetSqlType, int scale) throws SQLException;
    void setOracleObject(int index, Datum value) throws SQLException;
    void setOracleObjectAtName(String name, Datum value) throws SQLException;
    void setRAW(int index, RAW value) throws SQLException;
    void setRAWAtName(String name, RAW value) throws SQLException;
    void setREF(int index, REF value) throws SQLException;
    void setREFAtName(String name, REF value) throws SQLException;
    void setROWID(int index, ROWID value) throws SQLException;
    void setROWIDAtName(String name, ROWID value) throws SQLException;
    void setRefAtName(String name, Ref value) throws SQLException;
    void setRefType(int index, REF value) throws SQLException;
    void setRefTypeAtName(String name, REF value) throws SQLException;
    void setRowIdAtName(String name, RowId value) throws SQLException;
    void setSQLXMLAtName(String name, SQLXML value) throws SQLException;
    void setSTRUCT(int index, STRUCT value) throws SQLException;
    void setSTRUCTAtName(String name, STRUCT value) throws SQLException;
    void setShortAtName(String name, short value) throws SQLException;
    void setStringForClobAtName(String name, String value) throws SQLException;
    void setStructDescriptor(int index, StructDescriptor value) throws SQLException;
    void setStructDescriptorAtName(String name, StructDescriptor value) throws SQLException;
    void setTIMESTAMPAtName(String name, TIMESTAMP value) throws SQLException;
    void setTIMESTAMPLTZ(int index, TIMESTAMPLTZ value) throws SQLException;
    void setTIMESTAMPLTZAtName(String name, TIMESTAMPLTZ value) throws SQLException;
    void setTIMESTAMPTZ(int index, TIMESTAMPTZ value) throws SQLException;
    void setTIMESTAMPTZAtName(String name, TIMESTAMPTZ value) throws SQLException;
    void setTimeAtName(String name, Time value) throws SQLException;
    void setTimeAtName(String name, Time value, Calendar calendar) throws SQLException;
    void setTimestampAtName(String name, Timestamp value) throws SQLException;
    void setTimestampAtName(String name, Timestamp value, Calendar calendar) throws SQLException;
    void setURLAtName(String name, URL value) throws SQLException;
    void setUnicodeStreamAtName(String name, InputStream value, int length) throws SQLException;
}
