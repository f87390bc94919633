package oracle.dbtools.raptor.datatypes.impl;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeException;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler;
import oracle.dbtools.raptor.datatypes.util.StringValue;
import oracle.dbtools.raptor.datatypes.values.NamedDataValue;
import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.sql.Datum;

/**
 * A value held with its data type: the driver's value (or the values it is made of), shown as
 * text on demand.
 */
public class DataValueImpl implements DataValue {
    private final DataTypeImpl datatype;
    private final Object value;

    public DataValueImpl(DataTypeImpl datatype) {
        this(datatype, (Object) null);
    }

    public DataValueImpl(DataTypeImpl datatype, Object value) {
        this.datatype = datatype;
        this.value = value;
    }

    public DataValueImpl(DataTypeImpl datatype, Collection<DataValue> internalValue) {
        this(datatype, (Object) internalValue);
    }

    @Override
    public DataType getDataType() {
        return datatype;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public Object getTypedValue(ValueType valueType) {
        return valueType == ValueType.STRING ? getStringValue().toString() : valueType == ValueType.DATUM ? datum() : value;
    }

    /** A date's or time stamp's text as typed ({@code yyyy-mm-dd [hh:mm:ss[.f]]}, or a date in the session's format) or its date as its time stamp, as the driver binds the type; else the value held. */
    private Object datum() {
        int type = datatype.getSqlDataType(ValueType.DATUM);
        if (value instanceof String && (type == java.sql.Types.TIMESTAMP || type == java.sql.Types.DATE || type == java.sql.Types.TIMESTAMP_WITH_TIMEZONE)) {
            String text = ((String) value).trim();
            try {
                java.sql.Timestamp read = text.length() <= 10 ? new java.sql.Timestamp(java.sql.Date.valueOf(text).getTime()) : java.sql.Timestamp.valueOf(text);
                if (read.toLocalDateTime().getDayOfMonth() != Integer.parseInt(text.split("[- ]")[2])) {
                    throw new IllegalArgumentException(text); // a day the month has not (2023-02-29) is not rolled on (to 1 March)
                }
                return read;
            } catch (IllegalArgumentException e) {
                try { // as the grid shows a date (31-JAN-24): the session's date format, its type's NLS connection's
                    Object read = NLSProvider.getProvider(datatype.connectionProvider.peekNLSConnection()).getFormat(java.sql.Types.DATE, FormatType.PREFERRED).parseObject(text);
                    return read instanceof Datum ? ((Datum) read).timestampValue() : value;
                } catch (Exception another) {
                    return value; // another form: the database reads it
                }
            }
        }
        if (value instanceof String && (type == java.sql.Types.NUMERIC || type == java.sql.Types.DECIMAL || type == java.sql.Types.INTEGER)) {
            try {
                return new java.math.BigDecimal(((String) value).trim()); // a number typed as text bound as a number (an overload of the number's taken)
            } catch (NumberFormatException e) {
                return value;
            }
        }
        if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp) && (type == java.sql.Types.TIMESTAMP || type == java.sql.Types.DATE)) {
            return new java.sql.Timestamp(((java.util.Date) value).getTime()); // a date read (a function's value) bound as the type's time stamp too
        }
        return value;
    }

    @Override
    public boolean isSupported() {
        return datatype.isSupported();
    }

    /**
     * A table's members are marshalled in turn, unnamed; any other value is its text (in the form the
     * handler asks for).
     */
    @Override
    public void marshal(DataValueMarshalHandler hd, String name) {
        hd.startDataValue(datatype, name, isNull());
        if (!isNull()) {
            if (datatype.getStructureType() == StructureType.TABLE && value instanceof Collection) {
                for (Object member : (Collection<?>) value) {
                    hd.marshal((DataValue) member, null);
                }
            } else {
                hd.bodyDataValue(datatype, name, customStringValue(hd.getStringType(), 0).toString());
            }
        }
        hd.endDataValue(datatype, name, isNull());
    }

    @Override
    public void marshal(DataValueMarshalHandler hd) {
        marshal(hd, null);
    }

    @Override
    public StringValue getStringValue() {
        return customStringValue(StringType.DEFAULT, 0);
    }

    @Override
    public CharSequence getStringValue(int length) throws DataTypeException {
        return customStringValue(StringType.DEFAULT, length);
    }

    /** The value as text, cut to maxLen characters (0 or less: all); a null value is null text. */
    protected StringValue customStringValue(StringType stringType, int maxLen) {
        String text;
        try {
            if (value == null) {
                return new StringValue();
            } else if (value instanceof Datum) {
                text = ((Datum) value).stringValue();
            } else if (value instanceof Collection) {
                text = ((Collection<?>) value).stream().map(String::valueOf)
                        .collect(Collectors.joining(", ", "(", ")"));
            } else {
                text = String.valueOf(value);
            }
        } catch (SQLException e) {
            throw new DataTypeException(e.getMessage(), e);
        }
        if (maxLen > 0 && text.length() > maxLen) {
            return new StringValue(text.substring(0, maxLen), text.length());
        }
        return new StringValue(text);
    }

    protected boolean customEquals(Object obj) {
        if (!(obj instanceof DataValueImpl)) {
            return false;
        }
        Object mine = compared(), theirs = ((DataValueImpl) obj).compared(); // a date typed and read, a query's datum and a text
        return Objects.equals(value, ((DataValueImpl) obj).value) || ("".equals(value) || value == null) // the database's '' is null
                && ("".equals(((DataValueImpl) obj).value) || ((DataValueImpl) obj).value == null) || sameNumber((DataValueImpl) obj) || Objects.equals(mine, theirs)
                || mine instanceof java.util.Date && theirs instanceof java.util.Date
                && ((java.util.Date) mine).getTime() == ((java.util.Date) theirs).getTime();
    }

    /** The value as two values are compared: a driver's datum (a query's) as its JDBC value, a date's text as its time stamp. */
    private Object compared() {
        try {
            return value instanceof Datum ? ((Datum) value).toJdbc() : datum();
        } catch (SQLException e) {
            return value;
        }
    }

    /** Two values of a number type of the same number (10 given as text, 10.0 read from the driver). */
    private boolean sameNumber(DataValueImpl other) {
        int type = datatype.getSqlDataType(ValueType.DATUM);
        if (value == null || other.value == null || type != java.sql.Types.NUMERIC && type != java.sql.Types.DECIMAL
                && type != java.sql.Types.INTEGER && type != java.sql.Types.BIGINT && type != java.sql.Types.DOUBLE
                && type != java.sql.Types.REAL) {
            return false;
        }
        try {
            return new java.math.BigDecimal(getStringValue().toString().trim())
                    .compareTo(new java.math.BigDecimal(other.getStringValue().toString().trim())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || customEquals(obj instanceof NamedDataValue ? ((NamedDataValue) obj).getValue() : obj); // as NamedDataValue's, both ways
    }

    @Override
    public int hashCode() {
        return 0; // values of different forms compare equal (a number's or date's text and the driver's value, '' and null)
    }

    @Override
    public String toString() {
        return String.valueOf(getStringValue());
    }
}
