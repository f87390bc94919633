package oracle.dbtools.common.stmt.jdbc;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.common.jdbc.BlobInputStream;
import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * Callable statement binding.
 * 
 * 
 */
public class BindableCallImpl extends BindableBase implements BindableCall
{

	/**
	 * Create a bindable callable statement
	 * 
	 * @param preparedStatement
	 *            prepared or callable statement for binding parameters
	 * @param stmt
	 *            statement to bind
	 */
	public BindableCallImpl(Log log,
			PreparedStatement preparedStatement, Statement stmt, Maps maps) {
		// The prepared statement must be a CallableStatement when any parameter is outbound, since
		// call() casts it.
		super(preparedStatement, stmt);
		this.log = log;
		this.maps = maps;
	}

	@Override
	public void close() {
		try {
			super.close();
		} catch (java.io.IOException e) {
			throw oracle.dbtools.common.jdbc.JDBCException.wrap(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SQLException
	 *             generated column check
	 */
	@Override
	public BindableCall batch() throws SQLException {
		// Batching is refused when generated columns are requested, because their keys are read
		// only after a single executeUpdate.
		if (NullOrEmpty.nullOrEmpty(stmt.generatedColumns())) {
			preparedStatement().addBatch();
			batch = true;
		} else {
			// TODO SQLException or IOException?
			throw new SQLException("not permitted with auto generated columns");
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SQLException
	 *             SQL exceptions
	 */
	@Override
	public BindableCallResults execute() throws SQLException {
		// beforeExecute runs first so every parameter is bound before execution.
		super.beforeExecute();

		int rowsAffectedCount = 0;
		ImmutableMap.Builder<String, Object> params = maps.builder();

		// After a batch the row count stays 0 and the result map is empty; executeBatch counts are
		// discarded.
		if (batch) {
			preparedStatement().executeBatch();
		} else {
			try {
				rowsAffectedCount = preparedStatement().executeUpdate();
				// Outbound values are read before generated keys; if a name occurs in both, both
				// are added to the same builder.
				bindOutboundParameters(params);
				bindGeneratedColumns(params);
			} catch (SQLException e) {
				log.info("Error occurred during execution of: " + stmt
						+ "with values: " + boundValues);
				log.info(e);
				throw e;
			}
		}

		ImmutableMap<String, Object> results = params.build();
		return new BindableCallResultsImpl(rowsAffectedCount, results);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Registers output parameters if the {@link Statement} is declaring outgoing
	 * parameters indicated by {@link Statement.Parameter} instances.
	 * </p>
	 * 
	 * @throws SQLException
	 *             when unable to register
	 */
	@Override
	protected void bind(int index, Statement.Parameter param, Object value)
			throws SQLException {
		super.bind(index, param, value);
		// The value is bound first by the base class, then the same index is registered for
		// output, so IN OUT parameters get both.
		if (param.outbound()) {

			// handled at runtime and used in bindOutboundParameters

			// Optimization of looking up {@link Statement.Parameter#datatype()}
			outbounds.add(param.name(), index);
			DataType datatype = param.datatype();
			outbounds.add(index, datatype);
			if (datatype != null) {
				// With a known data type the registration also passes the type name, which named
				// or object types need.
				call().registerOutParameter(index, sqlType(datatype), datatype.getDataTypeString());
			} else {
				call().registerOutParameter(index, sqlType(param.type(), value));
			}
		}
	}

	/**
	 * Bind generated columns values.
	 * 
	 * @throws SQLException
	 *             generated columns optional based on query execution.
	 */
	private void bindGeneratedColumns(
			ImmutableMap.Builder<String, Object> params) throws SQLException {
		Iterable<String> generatedColumns = stmt.generatedColumns();
		int size = Iterables.size(generatedColumns);
		// Nothing is read when no generated columns were requested.
		if (size > 0) {
			ResultSet rs = null;
			try {
				rs = preparedStatement().getGeneratedKeys();
				Iterator<String> iter = generatedColumns.iterator();
				// Ensure run-time availability even if not requested.
				if (rs != null && rs.next()) {
					// Assumes the result set has at least as many columns as requested names,
					// matched by position starting at column 1.
					for (int i = 0; i < size; i++) {
						String key = iter.next();
						Object value = rs.getObject(i + 1);
						params.add(key, value);
					}
				}
			} finally {
				// Closed in finally so the key result set is released even when reading fails.
				Closeables.close(rs);
			}
		}
	}

	/**
	 * Bind output parameters if requested and results as outgoing parameters.
	 * 
	 * @throws SQLException
	 *             when unable to bind
	 */
	private void bindOutboundParameters(
			ImmutableMap.Builder<String, Object> params) throws SQLException 
	{
		for (Statement.Parameter p : stmt.outbound()) {
			// A null value is added when no index was registered under that name.
			Object value = outbounds.value(call(), p.name());
			params.add(p.name(), value);
		}
	}

	/**
	 * Callable statement.
	 * 
	 * @return Callable statement for registering or retrieving out parameters.
	 * @see #preparedStatement()
	 */
	private CallableStatement call() {
		PreparedStatement stmt = preparedStatement();
		// Throws ClassCastException when the statement was prepared with generated columns, since
		// that uses prepareStatement rather than prepareCall.
		return (CallableStatement) stmt;
	}

	/**
	 * Massage values coming from database.
	 * 
	 * @param stmt
	 *            callable statement
	 * @param index
	 *            column index
	 * @return massaged values
	 * @throws SQLException
	 *             wrapping value getters.
	 */
	private static Object massageValues(CallableStatement stmt, int index)
			throws SQLException {
		Object value = stmt.getObject(index);
		return massageValues(value, stmt, index);
	}

	/**
	 * Massage values coming from database.
	 * 
	 * @param stmt
	 *            callable statement
	 * @param index
	 *            column index
	 * @param datatype
	 *            data type
	 * @return massaged values
	 * @throws SQLException
	 *             wrapping value getters.
	 */
	private static Object massageValues(CallableStatement stmt, int index,
			DataType datatype) throws SQLException {
		try {
			// Requires the Oracle driver's callable statement; any failure, including a failed
			// cast, falls back to the plain getObject path.
			Object value = ((OracleCallableStatement) stmt).getOracleObject(index);
			return massageValues(value, stmt, index, datatype);
		} catch (Exception e) {
			return massageValues(stmt, index);
		}
	}

	/**
	 * Massage values.
	 * 
	 * @param value
	 *            value read from database
	 * @param stmt
	 *            callable statement for extracting values
	 * @param column
	 *            column index for massaging the value accordingly.
	 * @return massaged value
	 * @throws SQLException
	 *             wrapping value getters.
	 */
	private static Object massageValues(Object value, CallableStatement stmt,
			int column) throws SQLException {
		// LOBs are wrapped as a stream or reader, and Oracle timestamp objects are reread as
		// java.sql.Timestamp; anything else is returned unchanged.
		if (Blob.class.isInstance(value)) {
			// Stream instead of byte[]
			value = new BlobInputStream((Blob) value);
		} else if (Clob.class.isInstance(value)) {
			// Reader
			value = new ClobReader((Clob) value);
		} else if (TIMESTAMP.class.isInstance(value)) {
			// corresponds to Types.TIMESTAMP
			value = stmt.getTimestamp(column);
		} else if (TIMESTAMPTZ.class.isInstance(value)) {
			// corresponds to Types.TIMESTAMPTZ
			value = stmt.getTimestamp(column);
		} else if (TIMESTAMPLTZ.class.isInstance(value)) {
			// corresponds to Types.TIMESTAMPLTZ (extended data type)
			value = stmt.getTimestamp(column);
		}

		// TODO intervals & XMLTYPE?
		return value;
	}

	/**
	 * Massage values based on datatype.
	 * 
	 * @param value
	 *            value read from database
	 * @param stmt
	 *            callable statement for extracting values
	 * @param column
	 *            column index for massaging the value accordingly.
	 * @return massaged value
	 * @throws SQLException
	 *             wrapping value getters.
	 */
	private static Object massageValues(Object value, CallableStatement stmt,
			int column, DataType datatype) throws SQLException {
		try {
			if( datatype != null ) {
				// A data type that fails to convert falls through to the generic conversion
				// instead of failing the call.
				return datatype.getDataValue(value);
			}
		} catch (Exception e)
		{
			// fall back to the generic conversion below
		}
		return massageValues(value, stmt, column);
	}
	
	/** Batch indication. */
	private boolean batch = false;

	/** Log. */
	private final Log log;

	/** Map utilities. */
	private final Maps maps;
	
	class OutboundParameters {

		void add(String name, int index) {
			// Appends to the existing index list so repeated names keep every position in bind
			// order.
			List<Integer> indexes = this.indexes.get(name);
			if (indexes == null) {
				indexes = new ArrayList<>();
			}
			indexes.add(index);
			this.indexes.put(name, indexes);
		}

		/**
		 * A null data type is stored too, which routes that index to the untyped path.
		 */
		void add(int index, DataType dataTypes) {
			this.dataTypes.put(index, dataTypes);
		}

		Object value(CallableStatement stmt, String name)
				throws SQLException {

			Object value = null;

			List<Integer> indexes = this.indexes.get(name);
			if (indexes != null) {
				for (int index : indexes) {
					DataType datatype = this.dataTypes.get(index);
					Object candidate = null;
					if( datatype!=null )
					{
						candidate = massageValues(stmt, index, datatype);
					} else {
						candidate = massageValues(stmt, index);
					}
					// The last non-null value across repeated indexes wins; if all are null the
					// result is null.
					if (candidate != null) {
						value = candidate;
					}
				}
			}

			return value;
		}

		private final Map<String, List<Integer>> indexes = new HashMap<>();
		private final Map<Integer, DataType> dataTypes = new HashMap<>();

	}

	/** Outbound arguments. */
	private final OutboundParameters outbounds = new OutboundParameters();
}
