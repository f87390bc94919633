/*
 * Fills a Swing table with every object the current PL/SQL object depends on, directly or through
 * a chain. init clears its lists, then getDependents walks public_dependency from the base object
 * id, following referenced_object_id recursively and keeping each id once. The sorted ids are then
 * looked up one by one in sys.all_objects to build five-column rows. The tab creates the model
 * through initializeModel and reruns init on refresh, and the inherited theDbObject supplies both
 * the connection and the base object id.
 */
package oracle.dbtools.raptor.timesten.plsql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;

public class PlSqlDependencies extends BasicPlSqlTab
{
	private MyTableModel theModel;
	protected static Logger theLogger = Logger.getLogger(PlSqlDependencies.class.getPackage().getName());

	@Override
	protected AbstractTableModel initializeModel() throws Exception
	{
		theModel = new MyTableModel();
		return theModel;
	}

	@Override
	protected void refreshData() throws Exception
	{
		// The first call builds the model, whose constructor runs init. Later calls rerun init on
		// the same instance.
		if (theModel == null)
		{
			theModel = new MyTableModel();
		}
		else
		{
			theModel.init();
		}
	}

	private class MyTableModel extends AbstractTableModel
	{
		private List<Object[]> theRows = new ArrayList<Object[]>(32);
		private String[] theDependencyInfoColumnNames = { Messages.getString("TimesTen.plsql.col.objectId"), // 0
				Messages.getString("TimesTen.plsql.col.owner"), // 1
				Messages.getString("TimesTen.plsql.col.objectType"), // 2
				Messages.getString("TimesTen.plsql.col.objectName"), // 3
				Messages.getString("TimesTen.plsql.col.status") }; // 4

		/**
		 * Ids reached so far, which also serves as the visited set that ends the recursion. For
		 * example, if base 10 depends on 20 and 20 depends on 10, the list becomes [20, 10]. The
		 * walk then stops because 20 is already present, so the base id itself can appear in the
		 * list.
		 */
		List<Integer> theDependentObjects = new ArrayList<Integer>(32);

		
		

		/**
		 * init runs at construction so the model holds data at once. A SQL failure is logged and
		 * rethrown, which makes initializeModel fail.
		 */
		private MyTableModel() throws Exception
		{
			try
			{
				init();
			}
			catch (SQLException e)
			{
				theLogger.log(Level.SEVERE, "PL/SQL Dependencies init failed " + e.toString());
				throw e;
			}
		}

		/**
		 * Depth-first walk that issues one query per newly found id. Each call opens its own
		 * Statement and closes it in finally, so a deep chain holds one open statement per level.
		 */
		private void getDependents(String objectId) throws SQLException
		{
			Statement theStmt = null;
			ResultSet theResultSet = null;
			try
			{
				theStmt = theDbObject.getConnection().createStatement();
				String sql = "SELECT distinct object_id, referenced_object_id FROM public_dependency where object_id = " + objectId;
				theResultSet = theStmt.executeQuery(sql);
				while (theResultSet.next())
				{
					// Column 2 is referenced_object_id, the object that objectId depends on.
					int theId = theResultSet.getInt(2);
					if (!theDependentObjects.contains(theId))
					{
						theDependentObjects.add(theId);
						//Get next generation of dependencies
						getDependents(Integer.toString(theId));
					}
				}
				theResultSet.close();
			}
			catch (SQLException e)
			{
				// The error is logged and passed up, so a failed level stops the walk instead of
				// leaving a partial list.
				theLogger.log(Level.SEVERE, "Getting dependents failed", e);
				throw e;
			}
			finally
			{
				try
				{
					if (theStmt != null)
					{
						theStmt.close();
					}
				}
				catch (SQLException e)
				{
				}
			}

		}

		private void init() throws SQLException
		{
			Statement theStmt = null;
			try
			{
				String theBaseObjectId = theDbObject.getObjectId();
				// Both lists are cleared first so a refresh does not pile new rows onto old ones.
				theRows.clear();
				theDependentObjects.clear();
				//Get all the dependencies for this object then the dependencies of those object and so on
				getDependents(theBaseObjectId);
				// Sorting makes the rows appear in ascending object id order.
				Collections.sort(theDependentObjects);
				theStmt = theDbObject.getConnection().createStatement();
				//Now we have all the object id get names and types
				for (Integer theId : theDependentObjects)
				{
					// The query reuses one Statement for every id. Objects owned by SYS, SYSTEM or
					// PUBLIC, and DUAL, return no row, so the table can have fewer rows than
					// collected ids.
					ResultSet theInfoSet = theStmt.executeQuery("SELECT OBJECT_ID, owner, object_type, object_name, status from sys.all_objects "
							+ " where OBJECT_ID = " + theId
							+ " and owner NOT IN ('SYS', 'SYSTEM', 'PUBLIC') and object_name <> 'DUAL'");
					int theCount = 0;
					while (theInfoSet.next())
					{
						Object[] theRow = new Object[theDependencyInfoColumnNames.length];
						// JDBC columns are 1-based while the row array is 0-based, and the select
						// list order matches the column names.
						for (int i = 1; i <= theDependencyInfoColumnNames.length; ++i)
						{
							theRow[i - 1] = theInfoSet.getString(i);
						}
						theRows.add(theRow);
						++theCount;
					}
					theInfoSet.close();

				}
 
			}
			catch (SQLException e)
			{
				theLogger.log(Level.SEVERE, "PL/SQL Dependencies SELECT failed " + e.toString(), e);
				throw e;
			}
			finally
			{
				try
				{
					if (theStmt != null)
					{
						theStmt.close();
					}
				}
				catch (SQLException e)
				{
				}
			}
		}

		@Override
		public final int getColumnCount()
		{
			return theDependencyInfoColumnNames.length;
		}

		@Override
		public final int getRowCount()
		{
			return theRows.size();
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			if (row > theRows.size() || column > theDependencyInfoColumnNames.length)
			{
				return null;
			}
			Object[] theRow = theRows.get(row);
			return theRow[column];
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		@Override
		public final String getColumnName(int column)
		{
			return theDependencyInfoColumnNames[column];
		}

	}
}
