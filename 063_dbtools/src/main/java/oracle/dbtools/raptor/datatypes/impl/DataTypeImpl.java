/*
 * Maps a type's metadata onto a JDBC type code and the behaviour built on it. getSqlDataType
 * prefers a numeric TYPE_CODE and otherwise parses the type name. Support, collection structure
 * and enumeration are derived from that code or from the plain name. Values are wrapped in
 * DataValueImpl, and every parameter binds through a new CallableStatementBinding.
 */
package oracle.dbtools.raptor.datatypes.impl;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;

/**
 * A data type described by its type metadata: its SQL type code comes from the metadata's JDBC
 * type code, or else from the database's name for the type.
 */
public class DataTypeImpl implements DataType {
    private final TypeMetadata typeMetadata;
    final DataTypeConnectionProvider<?> connectionProvider; // the one the type was made for (its NLS connection reads a date's text), or null

    public DataTypeImpl(TypeMetadata typeMetadata) {
        this(typeMetadata, null);
    }

    public DataTypeImpl(TypeMetadata typeMetadata, DataTypeConnectionProvider<?> connectionProvider) {
        this.typeMetadata = typeMetadata;
        this.connectionProvider = connectionProvider;
    }

    @Override
    public TypeMetadata getTypeMetadata() {
        return typeMetadata;
    }

    /** A collection type's values are tables; the metadata names no record members, so no record. */
    @Override
    public StructureType getStructureType() {
        // A TYPE_CODE of Types.ARRAY, or a name that resolves to ARRAY, gives TABLE; every other
        // code is SCALAR.
        return getSqlDataType(ValueType.DATUM) == Types.ARRAY ? StructureType.TABLE : StructureType.SCALAR;
    }

    @Override
    public List<String> getComponentNames() {
        return Collections.emptyList();
    }

    @Override
    public int getSqlDataType(ValueType valueType) {
        // Text is always bound as VARCHAR, whatever the metadata says.
        if (valueType == ValueType.STRING) {
            return Types.VARCHAR;
        }
        // A numeric TYPE_CODE wins over the name; a non-numeric value is ignored and the name is
        // parsed instead.
        Object code = typeMetadata.get(TypeMetadata.Attribute.TYPE_CODE);
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return sqlType(typeMetadata.get_data_type());
    }

    /** The SQL type code of a type the database names (Oracle's names first, then JDBC's). */
    private static int sqlType(String name) {
        if (name == null) {
            return Types.OTHER;
        }
        // Parenthesised sizes become spaces and runs of spaces collapse, so "TIMESTAMP(6) WITH
        // TIME ZONE" becomes "TIMESTAMP WITH TIME ZONE" and "VARCHAR2(30)" becomes "VARCHAR2".
        String n = name.replaceAll("\\([^)]*\\)", " ").trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
        if (n.startsWith("TIMESTAMP")) {
            // Any name ending "TIME ZONE", including "TIMESTAMP WITH LOCAL TIME ZONE", gives
            // TIMESTAMP_WITH_TIMEZONE.
            return n.endsWith("TIME ZONE") ? Types.TIMESTAMP_WITH_TIMEZONE : Types.TIMESTAMP;
        }
        switch (n) {
        case "VARCHAR2": case "NVARCHAR2": case "VARCHAR": return Types.VARCHAR;
        case "CHAR": case "NCHAR": return Types.CHAR;
        case "NUMBER": case "FLOAT": case "NUMERIC": return Types.NUMERIC;
        case "BINARY_FLOAT": return Types.REAL;
        case "INT": case "SMALLINT": case "BINARY_INTEGER": case "PLS_INTEGER": case "SIMPLE_INTEGER": case "NATURAL": case "NATURALN": case "POSITIVE": case "POSITIVEN":
            return Types.INTEGER; // PL/SQL's integers
        case "BINARY_DOUBLE": return Types.DOUBLE;
        // DATE reports TIMESTAMP, which is the code DataValueImpl checks before it turns date text
        // into a java.sql.Timestamp.
        case "DATE": return Types.TIMESTAMP;
        case "CLOB": case "NCLOB": return Types.CLOB;
        case "BLOB": return Types.BLOB;
        case "RAW": case "LONG RAW": return Types.VARBINARY;
        case "LONG": return Types.LONGVARCHAR;
        default:
            try {
                // Other names are looked up as JDBCType constants with underscores for spaces, so
                // "BIGINT" gives Types.BIGINT. An unknown name gives OTHER, which isSupported
                // rejects.
                return JDBCType.valueOf(n.replace(' ', '_')).getVendorTypeNumber();
            } catch (IllegalArgumentException e) {
                return Types.OTHER;
            }
        }
    }

    @Override
    public String getDataTypeString() {
        return typeMetadata.get_data_type();
    }

    @Override
    public String getPlainDataTypeString() {
        String type = getDataTypeString();
        // "NUMBER(10,2)" gives "NUMBER"; a null type name stays null.
        int paren = type == null ? -1 : type.indexOf('(');
        return paren < 0 ? type : type.substring(0, paren).trim();
    }

    @Override
    public DataValue getDataValue(Object value) {
        return new DataValueImpl(this, value);
    }

    @Override
    public boolean isSupported() {
        // A metadata TYPE_CODE equal to Types.OTHER also makes the type unsupported.
        return getSqlDataType(ValueType.DATUM) != Types.OTHER;
    }

    @Override
    public String toString() {
        return getDataTypeString();
    }

    @Override
    public String getBaseDataTypeString() {
        String base = typeMetadata.get_base_type();
        return base != null ? base : getPlainDataTypeString();
    }

    @Override
    public boolean isEnumeration() {
        // Matching is on the plain name, ignoring case, so any sized spelling of either name
        // counts.
        return "BOOLEAN".equalsIgnoreCase(getPlainDataTypeString()) || "PL/SQL BOOLEAN".equalsIgnoreCase(getPlainDataTypeString());
    }

    @Override
    public List<DataValue> getEnumerationValues() {
        // Returns a new list each call: TRUE then FALSE for an enumeration, otherwise empty.
        List<DataValue> values = new java.util.ArrayList<DataValue>();
        if (isEnumeration()) {
            values.add(getDataValue(Boolean.TRUE));
            values.add(getDataValue(Boolean.FALSE));
        }
        return values;
    }

    @Override
    public BindingStrategy getBind(BindContext context, DataParameter parameter) {
        return new CallableStatementBinding(context, parameter);
    }
}
