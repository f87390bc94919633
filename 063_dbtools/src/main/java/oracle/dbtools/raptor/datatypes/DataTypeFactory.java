package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.datatypes.TypeMetadata.Attribute;
import oracle.dbtools.raptor.datatypes.impl.DataParameterImpl;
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

    protected DataTypeFactory() {
    }

    public static DataTypeFactory getInstance() {
        return INSTANCE;
    }

    public DataType getDataType(Connection connection, TypeMetadata typeMetadata) {
        return new DataTypeImpl(typeMetadata);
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

    public BindContext getBindContext(Class<? extends PreparedStatement> statementClass,
            DataTypeConnectionProvider<?> connectionProvider) {
        return new BindContext(statementClass, connectionProvider);
    }

    public DataParameter getDataParameter(String name, DataType dataType, BindingMode mode) {
        return new DataParameterImpl(name, dataType, mode);
    }
}
