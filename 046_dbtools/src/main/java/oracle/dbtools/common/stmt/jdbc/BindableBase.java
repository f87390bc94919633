package oracle.dbtools.common.stmt.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.jdbc.JDBCArrays;
import oracle.dbtools.common.jdbc.JDBCException;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBinder;
import oracle.dbtools.common.stmt.UnknownParameterType;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.jdbc.OracleTypes;

/**
 * Bindable base class for binding {@link Statement Statements} and contains the
 * common functionality of {@link BindableCall callable} and
 * {@link BindableQuery query} statements.
 * 
 */
public abstract class BindableBase extends StatementBinder {

	/**
	 * Create a bindable statement
	 * 
	 * @param preparedStatement
	 *            prepared statement for binding parameters
	 * @param stmt
	 *            statement to bind
	 */
	public BindableBase(PreparedStatement preparedStatement,
			Statement stmt) {
		// The prepared statement is owned by this binder from here on; close() closes it.
		super(stmt);
		this.preparedStatement = preparedStatement;
	}

	/**
	 * Close the underlying prepared statement.
	 * 
	 * @throws IOException
	 *             wrapped SQLException
	 */
	public void close() throws IOException {
		try {
			preparedStatement().close();
		} catch (SQLException e) {
			// Close is declared with IOException, so the JDBC failure is wrapped rather than
			// rethrown as is.
			throw JDBCException.wrap(e);
		}
	}

	/**
	 * Bind parameter for index.
	 * <p>
	 * This internal method does the actual binding to the underlying
	 * {@link PreparedStatement}.
	 * </p>
	 * 
	 * @param index
	 *            parameter index to bind
	 * @param param
	 *            information about the parameter with index
	 * @param value
	 *            actual value
	 * @throw SQLException SQL statement is bad.
	 * @see PreparedStatement#setObject(int, Object)
	 * @see #setNull(int, Parameter)
	 */

	@Override
	protected void bind(int index, Statement.Parameter param, Object value) throws SQLException 
	{
		try {
			// Parameters that are only outbound are not given a value here; the subclass registers
			// them instead.
			if (param.inbound()) {
				// String to Enum should assume to be a string.
				if (!Enum.class.isAssignableFrom(param.type())
						|| !(value instanceof String || value == null)) {
					// Any value is cast except a String or null for an Enum-typed parameter, which
					// is passed through unchanged.
					value = param.cast(value);
				}

				// BigInteger values are bound as BigDecimal
				if (BigInteger.class == param.type() && value != null) {
					// Only reached when the cast produced a BigInteger; a null value skips the
					// conversion and becomes an untyped null below.
					BigInteger bi = (BigInteger) value;
					value = new BigDecimal(bi);
				}

				// The order of these checks matters: null first, then streams and readers, then
				// arrays, DataValue, and finally the generic setObject.
				if (value == null) {
					setNull(index, param);
				} else if (value instanceof InputStream) {
					setStream(index, (InputStream) value);
				} else if (value instanceof Reader) {
					setReader(index, (Reader) value);
				} else if (value.getClass().isArray()) {
					setArray(index, value);
				} else if (value instanceof DataValue) {
					DataValue dv = (DataValue) value;
					if (dv.isNull()) {

						// Typed null using the data type's SQL type and name
						DataType dt =dv.getDataType();
						// A null DataValue is bound as a typed null with the data type's name, so
						// the driver gets both the SQL type and the type name.
						preparedStatement().setNull(index, sqlType(dt),dt.getDataTypeString());
					} else {
						
						// TODO extracting a datum from nulls?
						preparedStatement().setObject(index,
								dv.getTypedValue(ValueType.DATUM));
					}
				} else {
					preparedStatement().setObject(index, value);
				}
				// The value recorded is the converted one (after cast and BigInteger to
				// BigDecimal), and a later bind to the same index replaces it while keeping
				// insertion order.
				boundValues.put(index, value);
			}
		} catch (SQLException e) {
			// The value and the statement are logged before rethrowing so the failing bind can be
			// traced; the exception itself is not changed.
			LOG.info("Error occurred while binding parameter at index: "+ index + " for statment: "+stmt+"with value: "+value);
			LOG.info(e);
			throw e;
		}
	}

	/**
	 * Get prepared statement for binding parameters.
	 * 
	 * @return prepared statement
	 */
	protected PreparedStatement preparedStatement() {
		return preparedStatement;
	}

	/**
	 * Get SQL datatype for given type and value
	 * 
	 * @param type
	 *            type for indicating SQL type, replaced by the value's class
	 *            only when unknown
	 * @param value
	 *            actual value to determine type using
	 *            <code>value.getClass()</code>.
	 * @return SQL type for <code>type</code> or <code>value</code>
	 */
	protected int sqlType(Class<?> type, Object value) {

		// An unknown parameter type falls back to the value's runtime class, or to VARCHAR when
		// the value is null.
		if (type == UnknownParameterType.class) {
			if (value == null) {
				type = String.class;
			} else {
				type = value.getClass();
			}
		}

		return sqlType(type);
	}
	
	/**
	 * Get SQL datatype for given data type.
	 * 
	 * 
	 * @param datatype
	 *            used to indicate SQL type, cannot be null.
	 * @return SQL type for <code>type</code>
	 */
	protected int sqlType(DataType datatype) {
		// Uses the DATUM representation, the same one used when binding a non-null DataValue.
		return datatype.getSqlDataType(ValueType.DATUM);
	}
	
	/**
	 * Get SQL datatype for given type
	 * 
	 * @param type
	 *            type for indicating SQL type, cannot be null
	 * @return SQL type for <code>type</code>
	 * @throws IllegalArgumentException
	 *             if the <code>type</code> is not supported or unavailable as a
	 *             SQL type.
	 */
	public static int sqlType(Class<?> type) throws IllegalArgumentException {
		// The checks run in order; String is tested before the numeric check, and exact matches
		// are used for stream and reader while the rest accept subclasses.
		if (type == String.class) {
			return Types.VARCHAR;
		} else if (PrimitiveTypes.isNumeric(type)) {
			return Types.NUMERIC;
		} else if (type == InputStream.class) {
			return Types.BLOB;
		} else if (type == Reader.class) {
			return Types.CLOB;
		} else if (Timestamp.class.isAssignableFrom(type)) {
			return Types.TIMESTAMP;
		} else if (RowId.class.isAssignableFrom(type)) {
			return Types.ROWID;
		} else if (ResultSet.class.isAssignableFrom(type)) {
			// Oracle-specific cursor type, so a ResultSet-typed out parameter is registered as a
			// ref cursor.
			return OracleTypes.CURSOR;
		} else {
			// Any other class, including Object, is rejected, so an unsupported type fails at bind
			// time rather than at execution.
			throw new IllegalArgumentException(type.getName() + " is not supported");
		}
	}

	/**
	 * Set arrays to prepared statement for index.
	 * 
	 * @param index
	 *            binding index
	 * @param value
	 *            actual value to bind
	 * @throws SQLException
	 *             SQL exception
	 */
	private void setArray(int index, Object value) throws SQLException {
		if (value != null) {
			Class<?> type = value.getClass().getComponentType();
			if (type == String.class) {
				// Only String[] is supported; 4000 is passed as the element length limit.
				JDBCArrays.setStringArray(preparedStatement(), index, 4000,
						(String[]) value);
			} else {
				// setArray(int, Array)?
				throw new IllegalArgumentException(type.getName()
						+ "[] is not supported");
			}
		}
	}

	/**
	 * Set an actual null value to prepared statement for index.
	 * 
	 * @param index
	 *            binding index
	 * @param param
	 *            parameter to retrieve type information
	 * @throws SQLException
	 *             SQL exception
	 */
	private void setNull(int index, Statement.Parameter param)
			throws SQLException {
		// With an unknown parameter type and a null value this binds a VARCHAR null.
		preparedStatement().setNull(index, sqlType(param.type(), null));
	}

	/**
	 * Set a reader to prepared statement for index.
	 * 
	 * @param index
	 *            binding index
	 * @param in
	 *            reader
	 * @throws SQLException
	 *             SQL exception
	 */
	private void setReader(int index, Reader in) throws SQLException {
		preparedStatement().setCharacterStream(index, in);
	}

	/**
	 * Set an input stream to prepared statement for index.
	 * 
	 * @param index
	 *            binding index
	 * @param in
	 *            input stream
	 * @throws SQLException
	 *             SQL exception
	 */
	private void setStream(int index, InputStream in) throws SQLException {
		// Any InputStream is bound as a BLOB, never as a binary or ASCII stream.
		preparedStatement().setBlob(index, in);
	}

	/**
	 * Bound values.
	 */
	protected final Map<Integer, Object> boundValues = new LinkedHashMap<>();

	/** {@link PreparedStatement} for binding parameters. */
	private final PreparedStatement preparedStatement;

	/**
	 * This is the common util Log, not the plugin Log that subclasses are given.
	 */
	private static final Log LOG = Log.get(BindableBase.class);
	
}
