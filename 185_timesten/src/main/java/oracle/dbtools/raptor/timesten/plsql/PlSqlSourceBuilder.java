/*
 * Rebuilds the CREATE OR REPLACE text of a stored PL/SQL unit from the data dictionary for
 * subclassing builders. Both protected overloads pass owner, name and type to a private method
 * that runs a bound query on SYS.ALL_SOURCE. That method writes a header and a line separator,
 * then appends each TEXT row in LINE order. Errors are logged rather than thrown, so callers
 * always get a string.
 */
package oracle.dbtools.raptor.timesten.plsql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.javatools.db.AbstractBuildableObject;
import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.AbstractDBObjectProvider;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.execute.QueryWrapper;
import oracle.javatools.db.plsql.PlSqlSchemaObject;
import oracle.javatools.db.plsql.Procedure;

public abstract class PlSqlSourceBuilder extends AbstractDBObjectBuilder<AbstractBuildableObject>
{
	/**
	 * The three placeholders bind owner, name and type in that order. ORDER BY LINE keeps the
	 * source in line order.
	 */
	private static final String SOURCE_QUERY = "SELECT TEXT FROM SYS.ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE";
	private static Logger theLogger = Logger.getLogger((PlSqlSourceBuilder.class).getPackage().getName());

	public PlSqlSourceBuilder(AbstractDBObjectProvider provider, String accessor)
	{
		super(provider, accessor);
	}

	protected String buildSourceImpl(PlSqlSchemaObject schemaObject)
	{
		return buildSourceImpl(schemaObject.getSchema().getName(), schemaObject.getName(), schemaObject.getType());
	}

	protected String buildSourceImpl(Procedure procedure) throws DBException
	{
		return buildSourceImpl(procedure.getSchema().getName(), procedure.getName(), procedure.getType());
	}

	private String buildSourceImpl(String owner, String name, String type)
	{
		List<String> binds = new ArrayList<String>();
		binds.add(owner);
		binds.add(name);
		binds.add(type);
		// The provider must be a Database, since it is cast for the query wrapper.
		QueryWrapper wrapper = new QueryWrapper((Database) getProvider(), SOURCE_QUERY, binds);
		// The buffer is final so the anonymous runnable can append to it.
		final StringBuffer sb = new StringBuffer(256);
		sb.append("CREATE OR REPLACE ");
		QueryWrapper.QueryRunnable runnable = new QueryWrapper.QueryRunnable()
		{
			public void processResultSet(ResultSet rset) throws DBException
			{
				try
				{
					sb.append(TimesTenUtil.getLineSeparator());
					while (rset.next())
					{
						// Rows are appended as they are, with nothing added between them.
						sb.append(rset.getString(1));
					}
				}
				catch (SQLException e)
				{
					theLogger.log(Level.SEVERE, e.getLocalizedMessage(), e);
					// Drop any rows already read so only the header is returned.
					sb.setLength(0);
					sb.append("CREATE OR REPLACE ");
				}
			}
		};
		try
		{
			wrapper.executeQuery(runnable);
		}
		catch (DBException e)
		{
			// Errors are logged and not rethrown, so the caller gets header-only text
			// with no exception.
			theLogger.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		return sb.toString();

	}

	/**
	 * Always returns true.
	 */
	protected boolean canBuildComponents()
	{
		return true;
	}
}
