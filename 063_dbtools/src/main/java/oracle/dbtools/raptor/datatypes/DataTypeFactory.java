package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.datatypes.TypeMetadata.Attribute;
import oracle.dbtools.raptor.datatypes.impl.DataParameterImpl;
import oracle.dbtools.raptor.datatypes.impl.DataTypeConnectionProviderImpl;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;

/**
 * Makes the data types: from type metadata (a result set's column, a type name as the database
 * writes it, or attributes read from the dictionary), and the parameters and bind contexts that
 * values of those types are bound with.
 */
public class DataTypeFactory {
    private static final DataTypeFactory INSTANCE = new DataTypeFactory();

    /** A type name with an optional "(length [CHAR|BYTE])" or "(precision, scale)" part. */
    private static final Pattern TYPE = Pattern.compile(
            "([^(]*)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(-?\\d+)\\s*)?(CHAR|BYTE)?\\s*\\))?\\s*(.*)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** The database's names of the types values are held in. */
    private static final String[] SUPPORTED_TYPES = { "VARCHAR2", "NVARCHAR2", "CHAR", "NCHAR", "NUMBER",
        "FLOAT", "BINARY_FLOAT", "BINARY_DOUBLE", "DATE", "TIMESTAMP", "TIMESTAMP WITH TIME ZONE",
        "TIMESTAMP WITH LOCAL TIME ZONE", "CLOB", "NCLOB", "BLOB", "RAW", "LONG RAW", "LONG" };

    protected DataTypeFactory() {
    }

    public static DataTypeFactory getInstance() {
        return INSTANCE;
    }

    /** A factory of the caller's own, apart from the shared one. */
    public static DataTypeFactory getLocalInstance() {
        return new DataTypeFactory();
    }

    /**
     * Connections for data types from a reference (the values' connection, opened on demand) and
     * a wrapper (the connection whose NLS settings format them).
     */
    public <C extends Connection> DataTypeConnectionProvider<C> getDataTypeConnectionProvider(
            final DataTypeConnectionReference<C> reference, final DataTypeConnectionWrapper<C> wrapper) {
        return new DataTypeConnectionProvider<C>() {
            public C peekDataTypeConnection() {
                return reference.peekConnection();
            }

            public C getDataTypeConnection() {
                return reference.getConnection();
            }

            public C getValidDataTypeConnection() {
                return reference.getValidConnection();
            }

            public void unlockDataTypeConnection() {
            }

            public C lockDataTypeConnection() {
                return getValidDataTypeConnection();
            }

            public C lockDataTypeConnection(boolean prompt) {
                return getValidDataTypeConnection();
            }

            public C getNLSConnection() {
                return wrapper.getConnection();
            }

            public C peekNLSConnection() {
                return wrapper.peekConnection();
            }

            public C getValidNLSConnection() {
                return wrapper.getConnection();
            }

            public void unlockNLSConnection() throws DataTypeConnectionException {
                wrapper.unlockConnection();
            }

            public C lockNLSConnection() throws DataTypeConnectionException {
                return wrapper.lockConnection();
            }

            public C lockNLSConnection(boolean prompt) throws DataTypeConnectionException {
                return wrapper.lockConnection(prompt);
            }

            public Class<C> getDataTypeConnnectionClass() {
                return reference.getConnectionClass();
            }

            public DataTypeFactory getDataTypeFactory() {
                return DataTypeFactory.this;
            }
        };
    }

    /** Connections for data types from the one given (values and NLS settings alike). */
    public <C extends Connection> DataTypeConnectionProvider<C> getDataTypeConnectionProvider(C connection) {
        return new DataTypeConnectionProviderImpl<C>(connection);
    }

    public DataType getDataType(Connection connection, TypeMetadata typeMetadata) {
        return new DataTypeImpl(typeMetadata);
    }

    public DataType getDataType(DataTypeConnectionProvider<?> connectionProvider, TypeMetadata typeMetadata) {
        return new DataTypeImpl(typeMetadata, connectionProvider);
    }

    /** Whether values of the type can be held (else callers show the driver's value). */
    public boolean isSupportedType(Connection connection, TypeMetadata typeMetadata) {
        return getDataType(connection, typeMetadata).isSupported();
    }

    /** Whether the parameter can be bound in the context: its type's values can be held. */
    public boolean isSupportedBinding(BindContext context, DataParameter parameter) {
        return parameter.getDataType() != null && parameter.getDataType().isSupported();
    }

    /** The types values can be held in, by the database's name for them, with their JDBC codes. */
    public Map<String, TypeMetadata> getSupportedTypeMetadata(Class<? extends Connection> connectionClass) {
        Map<String, TypeMetadata> result = new TreeMap<>();
        for (String name : SUPPORTED_TYPES) {
            TypeMetadata md = getTypeMetadata((Connection) null, name);
            DataType type = getDataType((Connection) null, md);
            if (type.isSupported()) {
                result.put(name, getTypeMetadata(md, Collections.<Attribute, Object>singletonMap(
                        Attribute.TYPE_CODE, type.getSqlDataType(ValueType.DATUM))));
            }
        }
        return result;
    }

    /** The metadata with the given attributes put over its own. */
    public static TypeMetadata getTypeMetadata(TypeMetadata typeMetadata, Map<Attribute, Object> attributeMap) {
        Map<Attribute, Object> attributes = new EnumMap<>(Attribute.class);
        for (Attribute attribute : Attribute.values()) {
            Object value = typeMetadata.get(attribute);
            if (value != null) {
                attributes.put(attribute, value);
            }
        }
        attributes.putAll(attributeMap);
        return new TypeMetadata(attributes);
    }

    public TypeMetadata getTypeMetadata(DataTypeConnectionProvider<?> connectionProvider, String dataType) {
        return getTypeMetadata(connectionProvider != null ? connectionProvider.peekDataTypeConnection() : null, dataType);
    }

    /** The metadata of a result set's column (1-based). */
    public TypeMetadata getTypeMetadata(ResultSetMetaData metadata, int column) {
        Map<Attribute, Object> attributes = new EnumMap<>(Attribute.class);
        try {
            attributes.put(Attribute.DATA_TYPE, metadata.getColumnTypeName(column));
            attributes.put(Attribute.TYPE_CODE, metadata.getColumnType(column));
            attributes.put(Attribute.DATA_PRECISION, metadata.getPrecision(column));
            attributes.put(Attribute.DATA_SCALE, metadata.getScale(column));
            attributes.put(Attribute.IMPL_CLASS, metadata.getColumnClassName(column));
        } catch (SQLException e) {
            throw new DataTypeException(e.getMessage(), e);
        }
        return new TypeMetadata(attributes);
    }

    /**
     * The metadata of a type as the database writes it, e.g. {@code NUMBER(10,2)},
     * {@code VARCHAR2(20 CHAR)}, {@code TIMESTAMP(6) WITH TIME ZONE}.
     */
    public TypeMetadata getTypeMetadata(Connection connection, String dataType) {
        Matcher m = TYPE.matcher(dataType.trim());
        m.matches();
        String name = (m.group(1) + " " + m.group(5)).trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
        Map<Attribute, Object> attributes = new EnumMap<>(Attribute.class);
        attributes.put(Attribute.DATA_TYPE, name);
        if (m.group(2) != null) {
            int size = Integer.parseInt(m.group(2));
            if (name.contains("CHAR") || name.equals("RAW")) {
                attributes.put(Attribute.DATA_LENGTH, size);
                attributes.put(Attribute.CHAR_LENGTH, size);
                attributes.put(Attribute.CHAR_USED, "CHAR".equalsIgnoreCase(m.group(4)) ? "C" : "B");
            } else if (name.startsWith("TIMESTAMP")) {
                attributes.put(Attribute.DATA_SCALE, size);
            } else {
                attributes.put(Attribute.DATA_PRECISION, size);
                attributes.put(Attribute.DATA_SCALE, m.group(3) != null ? Integer.parseInt(m.group(3)) : 0);
            }
        }
        return new TypeMetadata(attributes);
    }

    public TypeMetadata getTypeMetadata(Map<Attribute, Object> attributeMap) {
        return new TypeMetadata(attributeMap);
    }

    /** The metadata of the type of a JDBC type code ({@link java.sql.Types}), named as JDBC names it. */
    public TypeMetadata getTypeMetadata(DataTypeConnectionProvider<?> connectionProvider, int sqlType) {
        Map<Attribute, Object> attributes = new EnumMap<>(Attribute.class);
        attributes.put(Attribute.DATA_TYPE, java.sql.JDBCType.valueOf(sqlType).getName());
        attributes.put(Attribute.TYPE_CODE, sqlType);
        return new TypeMetadata(attributes);
    }

    /** A variable (a named parameter of a block) of the data type, bound in the mode. */
    public DataParameter getDataVariable(String name, DataType dataType, BindingMode mode) {
        return getDataParameter(name, dataType, mode);
    }

    public BindContext getBindContext(Class<? extends PreparedStatement> statementClass,
            DataTypeConnectionProvider<?> connectionProvider) {
        return new BindContext(statementClass, connectionProvider);
    }

    /** A bind context over the given connection. */
    public BindContext getBindContext(Class<? extends PreparedStatement> statementClass, Connection connection) {
        return getBindContext(statementClass, new DataTypeConnectionProviderImpl<Connection>(Connection.class, connection));
    }

    public DataParameter getDataParameter(String name, DataType dataType, BindingMode mode) {
        return new DataParameterImpl(name, dataType, mode);
    }
}
