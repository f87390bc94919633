package oracle.dbtools.unit_test.runner;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.PLSQLBlockComponent;
import oracle.dbtools.raptor.datatypes.PLSQLBoundBlockBuilder;
import oracle.dbtools.raptor.datatypes.strategies.callablestatement.CallableBindingWrapper;
import oracle.dbtools.raptor.datatypes.values.NamedDataValue;
import oracle.dbtools.unit_test.editor.DynamicValueQuery;
import oracle.dbtools.unit_test.testObjects.UtTestImplArgs;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

/**
 * Iterates the runs of one test: one run per row of the dynamic query when a query is set,
 * otherwise exactly one run with no dynamic data. Call open() before iterating and close()
 * afterwards to release the statement.
 */
public class UtRunnerImplIterator implements Iterator  {
	
	// Constant for naming return variable
	public static final String RETURN_NAME = "RETURNS";

	// Utility Members
	private static Logger LOGGER = Logger.getLogger(UtRunnerImplIterator.class.getName());
	
	// Link to connection used to create binds
	protected DataTypeConnectionProvider provider;

	// UT Hook Target
	private String qualifiedName;

	/// Dynamic Query that provides bind values arguments (inputs)
	protected String dynamicQuery;
	
	// UT Test Block bind holder
	private LinkedList<BindingStrategy> binds;
	
	// UT Test Block Builder (generated at getSQL())
	PLSQLBoundBlockBuilder builder;
	
	// Lazy SQL reserve for routing (invalidated on Binds changed)
	private String sql;

	// Result Set Support (Instantiated on open())
	protected OraclePreparedStatement stmt;
	protected OracleResultSet rs;
	protected int colCount;
	
	// Code Coverage Manager
	protected CoverageManager coverageManager;
	
	// Iterated values (single iterator may point to multiple runners)
	protected UtRunnerImplObject runner;
	
	// Set when hasNext() has already advanced the result set
	protected boolean lookAhead;

	// Construct a new Runner implementation
	public UtRunnerImplIterator(final DataTypeConnectionProvider provider, final String qualifiedName, final String dynamicQuery) {
		this.provider = provider;
		this.qualifiedName = qualifiedName;
		this.dynamicQuery = dynamicQuery;
		binds = new LinkedList<BindingStrategy>();
		lookAhead = false;
	}

	// Getters & Setters
	// 	Iterator maintains environment for Binds
	public DataTypeConnectionProvider getProvider() {
		return provider;
	}
	
	// Used by Runner and Routing to hook code & execute
	public String getSql() {
		// Reads the builder first so that a cached SQL string comes back with the builder that
		// produced it; both fields are replaced together only when the cache is empty.
		PLSQLBoundBlockBuilder builder = this.builder;
		// Not cached
		String sql = this.sql;
		if (sql == null) {
			builder = new PLSQLBoundBlockBuilder();
			sql = generateSql(builder);
			this.builder = builder;
			this.sql = sql;
		}
		return sql;
	}
	
	public void addBind(final BindingStrategy bind) {
		// invalidate cached SQL
		sql = null;
		// Binds keep their insertion order, which is the order their builders are added to the
		// generated block.
		binds.add(bind);
	}
	
	// Get Values used by parser
	public List<String> getBindTokenList() {
		// Valid only after getSql() has built the block; before that the builder field is null.
		return builder.getBindTokenList();
	}
	
	// Support custom builder only used in overrides
	protected String generateSql(final PLSQLBoundBlockBuilder builder) {
		// Initialise Builder from BindingStrategy members
		for (final BindingStrategy bind : binds) {
			builder.addBuilder(bind.getBuilder());
		}
		// Add main code
		builder.addComponent(PLSQLBlockComponent.Call, qualifiedName);
		// Finalise
		final String sql = builder.generateSql();
		return sql;
	}

	// Open Result Set from Dynamic Query
	public void open() throws SQLException {
		if (dynamicQuery != null) {
			// Any previous statement is not closed here, so open() should follow close() when
			// re-opening.
			stmt = openDynamicQueryStatement();
			rs = (OracleResultSet)stmt.executeQuery();
			colCount = rs.getMetaData().getColumnCount();
			lookAhead = false;
		} else {
			// Without a query, close() releases any earlier result set, and hasNext() then offers
			// exactly one runner.
			close();
		}
		// Resetting the runner lets the single non-dynamic run be produced again after each
		// open().
		runner = null;
	}

	@Override
	public boolean hasNext() {
		try {
			if (rs == null) {
				// Ensure only 1 runner
				lookAhead = false;
				// Without a result set, there is one run until next() has created a runner, then
				// none.
				return (runner == null);
			}
			// Support multiple calls
			if (!lookAhead) {
				// Advances the cursor at most once between next() calls, so repeated hasNext()
				// calls do not skip rows.
				lookAhead = rs.next();
			}
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
			// A SQL error ends the iteration instead of throwing, because Iterator methods cannot
			// throw SQLException.
			lookAhead = false;
		}
		return lookAhead;
	}

	@Override
	public UtRunnerObject next() {
		UtRunnerObject runnerObject = null;
		try {
			if (rs != null) {
				// Life cycle maintained by ResultSet
				boolean next = lookAhead;
				if (!lookAhead) {
					// Lets next() work without a preceding hasNext() by advancing the cursor
					// itself.
					next = rs.next();
				} else {
					lookAhead = false;
				}
				if (next) {
					// Add in Row Values
					final Map<String, Object> bindValues = new HashMap<String, Object>();
					// Column labels are the keys, so a later duplicate label is overwritten by an
					// earlier column because the loop runs from the last column down to the first.
					for (int colNum = colCount; colNum > 0; colNum--) {
						try {
							bindValues.put(rs.getMetaData().getColumnLabel(colNum), rs.getOracleObject(colNum));
						} catch (SQLException e) {
							// Falls back to the generic JDBC object when the Oracle-specific read
							// fails for this column.
							bindValues.put(rs.getMetaData().getColumnLabel(colNum), rs.getObject(colNum));
						}
					}
					runnerObject = runner = new UtRunnerImplObject(bindValues);
				}
			} else if (runner == null) {
				// Assume closed
				runnerObject = runner = new UtRunnerImplObject();
			}
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
			lookAhead = false;
		}
		// Returns null, not NoSuchElementException, when no row or run remains.
		return runnerObject;
	}

	// Close Result Set
	public void close() {
		// Release Dynamic resources
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
			}
			rs = null;
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
			}
			stmt = null;
		}
		lookAhead = false;
	}

	public boolean isDynamic() {
		// Returns true when no query is set, the reverse of UtRunnerImplObject.isDynamic().
		return dynamicQuery == null;
	}

	public String getDynamicQuery() {
		return dynamicQuery;
	}

	protected OraclePreparedStatement openDynamicQueryStatement() throws SQLException {
		if (dynamicQuery != null) {
			final String queryFromXml = DynamicValueQuery.getQueryFromXml(dynamicQuery);
			return (OraclePreparedStatement) provider.getDataTypeConnection().prepareStatement(queryFromXml);
		}
		// Without a query there is no statement to prepare.
		return null;
	}
	
	@Override
	public void remove() {
		// Not Supported
	}
	
	public void setCoverageManager(final CoverageManager coverageManager) {
		this.coverageManager = coverageManager;
	}

	public CoverageManager getCoverageManager() {
		return coverageManager;
	}

	/**
	 * One run: holds the column values of one query row, or null for the single non-dynamic run.
	 */
	protected class UtRunnerImplObject implements UtRunnerObject {
		/// Dynamic Data
		protected Map<String, Object> dynamicData;
		protected Map<String, DataValue> dynamicCache;

		protected UtRunnerImplObject() {
		}

		protected UtRunnerImplObject(final Map<String, Object> dynamicData) {
			this.dynamicData = dynamicData;
		}

		@Override
		public DataTypeConnectionProvider getProvider() {
			return UtRunnerImplIterator.this.getProvider();
		}

		@Override
		public String getSql() {
			return UtRunnerImplIterator.this.getSql();
		}
		
		@Override
		public CoverageManager getCoverageManager() {
			return UtRunnerImplIterator.this.getCoverageManager();
		}

		@Override
		public BindingStrategy[] getBinds() {
			// Copies the shared bind list, so the wrappers built below never change the iterator's
			// binds.
			final BindingStrategy[] strategies = binds.toArray(new BindingStrategy[binds.size()]);
			if (dynamicData != null) {
				final BindingStrategy[] result = new BindingStrategy[strategies.length];
				int resultIndex = -1;
				for (final BindingStrategy strategy : strategies) {
					// Do not cache these strategies - force DataValue recreation
					strategy.uncacheValues();
					
					// Extract original Argument Object and create Dynamic version
					final UtRunnerImplArgs argument = (UtRunnerImplArgs) strategy.getParameter();
					final Map<UtTestImplArgs.ValueSelector, DataValue> dynamicValues = getDynamicDataValues(argument);
					final UtRunnerDynamicImplArgs dynamicArgument = new UtRunnerDynamicImplArgs(argument, dynamicValues);
					
					// Use Dynamic Argument Object for new Binding Strategy
					final BindingStrategy dynamicStrategy = new CallableBindingWrapper(strategy, dynamicArgument);
					result[++resultIndex] = dynamicStrategy;
				}
				return result;
			}
			return strategies;
		}
		
		@Override
		public boolean isDynamic() {
			return dynamicData != null;
		}

		protected Map<UtTestImplArgs.ValueSelector, DataValue> getDynamicDataValues(final UtRunnerImplArgs argument) {
			final Map<UtTestImplArgs.ValueSelector, DataValue> result = new HashMap<UtTestImplArgs.ValueSelector, DataValue>();
			if (dynamicData != null) {
				final BindingMode mode = argument.getMode();
				final DataType dataType = argument.getDataType();
				
				// Input Dynamic Values
				if (BindingMode.IN == mode || BindingMode.IN_OUT == mode) {
					// Only IN_OUT inputs get a LOB copy, because the call writes to the bound
					// value and the row value must stay unchanged.
					mapDynamicValueByName(result, dataType, UtTestImplArgs.ValueSelector.input, argument.getName(), BindingMode.IN_OUT == mode);
				}
				
				// Result Dynamic Values
				if (BindingMode.IN != mode) {
					// OUT and IN_OUT arguments, and the return value, may also take an expected
					// result from the row.
					mapDynamicValueByName(result, dataType, UtTestImplArgs.ValueSelector.result, argument.getName(), false);
				}
			}
			
			return result;
		}
		
		protected void mapDynamicValueByName(final Map<UtTestImplArgs.ValueSelector, DataValue> map, final DataType dataType, final UtTestImplArgs.ValueSelector selector, final String name, final boolean safeCopy) {
			final DataValue dynamicDataValue = getDynamicValueByName(dataType, selector, name, safeCopy);
			if (dynamicDataValue != null) {
				// Map to selector for later selection (named value)
				final DataValue namedValue = NamedDataValue.getNamedDataValue(name, dynamicDataValue);
				if (namedValue != null) {
					map.put(selector, namedValue);
				}
			}
		}

		protected DataValue getDynamicValueByName(final DataType dataType, final UtTestImplArgs.ValueSelector selector, final String originalName, final boolean safeCopy) {
			// A null argument name stands for the function return value and is looked up as
			// RETURNS.
			final String name = originalName == null? RETURN_NAME: originalName;
			
			// Dynamic Expected Result (post set)
			final String queryKey = selector == UtTestImplArgs.ValueSelector.result ? name + "$" : name;
			
			DataValue value = null;
			// A missing column yields null, so the argument keeps its static value; a column that
			// holds SQL NULL is still mapped.
			if (dynamicData.containsKey(queryKey)) {
				Object object = dynamicData.get(queryKey);
				if (safeCopy) {
					final String typeName = dataType.getDataTypeString();
					if ("CLOB".equals(typeName) || "BLOB".equals(typeName)) {
						object = copyLob(typeName, object);
					}
				}
				value = dataType.getDataValue(object);
			}
			return value;
		}

		// Copy LOB in the database (safe copy); falls back to the source on error
		private Object copyLob(final String typeName, final Object source) {
			Object object;
			try {
				// Creates a temporary LOB copy in the session, so changes made by the call do not
				// reach the source LOB.
				final String sql = new StringBuilder(300)
						.append("declare")
						.append("     source ").append(typeName).append(";")
						.append("     copy ").append(typeName).append(";")
						.append(" begin")
						.append("     source := ?;")
						.append("     dbms_lob.createtemporary(copy, true);")
						.append("     dbms_lob.copy(copy, source, dbms_lob.getlength(source));")
						.append("     ? := copy;")
						.append(" end;")
						.toString();
				final CallableStatement cs = provider.getDataTypeConnection().prepareCall(sql);
				try {
					cs.setObject(1, source);
					cs.registerOutParameter(2, "CLOB".equals(typeName)? Types.CLOB: Types.BLOB);
					cs.execute();
					object = cs.getObject(2);
				} finally {
					cs.close();
				}
			} catch (final SQLException e) {
				LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
				// On failure the caller gets the source LOB itself, which loses the copy
				// protection.
				object = source;
			}
			return object;
		}
	}
}
