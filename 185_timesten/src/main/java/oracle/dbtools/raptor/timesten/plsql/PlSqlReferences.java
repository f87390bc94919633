/*
 * Fills a Swing table with every object that depends on the current PL/SQL object, directly or
 * through a chain, the reverse of the dependencies tab. init clears its lists, then getReferences
 * queries public_dependency for rows whose referenced_object_id is the given id and recurses on
 * each new object_id. The sorted ids are then resolved in sys.all_objects into five-column rows.
 * The tab builds the model through initializeModel and reruns init on refresh, using the inherited
 * theDbObject for the connection and the base id.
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

public class PlSqlReferences extends BasicPlSqlTab
{
	private MyTableModel theModel;

	protected static Logger theLogger = Logger.getLogger(PlSqlReferences.class.getPackage().getName());

	@Override
	protected AbstractTableModel initializeModel() throws Exception
	{
		theModel = new MyTableModel();
		return theModel;
	}

	@Override
	protected void refreshData() throws Exception
	{
		// Without a model one is built, and its constructor runs init. Otherwise init reloads the
		// existing model in place.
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
		private String[] theColumnNames = { Messages.getString("TimesTen.plsql.col.objectId"), // 0
				Messages.getString("TimesTen.plsql.col.owner"), // 1
				Messages.getString("TimesTen.plsql.col.objectType"), // 2
				Messages.getString("TimesTen.plsql.col.objectName"), // 3
				Messages.getString("TimesTen.plsql.col.status") }; // 4

		/**
		 * Visited set for the walk. If 30 depends on base 10 and 40 depends on 30, the list ends
		 * as [30, 40], and an id seen again is not queried again.
		 */
		List<Integer> theReferenceObjects = new ArrayList<Integer>(32);

		/**
		 * Loading happens at construction. A SQL error is logged and rethrown to initializeModel's
		 * caller.
		 */
		private MyTableModel() throws Exception
		{
			try
			{
				init();
			}
			catch (SQLException e)
			{
				theLogger.log(Level.SEVERE, "PlSqlReferences init of model failed " + e.toString());
				throw e;
			}
		}

		/**
		 * Each level opens and closes its own Statement. Recursion stops only when a query returns
		 * no ids that are not yet in the list.
		 */
		private void getReferences(String objectId) throws SQLException
		{
			Statement theStmt = null;
			ResultSet theResultSet = null;
			try
			{
				theStmt = theDbObject.getConnection().createStatement();
				String sql = "SELECT distinct object_id, referenced_object_id FROM public_dependency"
						+ " where referenced_object_id = " + objectId;
				theResultSet = theStmt.executeQuery(sql);
				while (theResultSet.next())
				{
					// Column 1 is object_id, the object that references objectId.
					int theId = theResultSet.getInt(1);
					if (!theReferenceObjects.contains(theId))
					{
						theReferenceObjects.add(theId);
						//Get the objects that depend on this object
						getReferences(Integer.toString(theId));
					}
				}
				theResultSet.close();
			}
			catch (SQLException e)
			{
				// The failure is logged and passed on, so init fails rather than show a partial
				// reference list.
				theLogger.log(Level.SEVERE, "PL/SQL Dependencies getting Dependencies failed", e);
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
				// Clearing both lists keeps repeated refreshes from adding duplicates.
				theRows.clear();
				theReferenceObjects.clear();
				//Get all the objects that depend on this object and then the objects that depend on those and so on
				getReferences(theBaseObjectId);
				// Sorted so rows are listed by ascending object id.
				Collections.sort(theReferenceObjects);
				theStmt = theDbObject.getConnection().createStatement();
				//Now we have all the object id get names and types
				for (Integer theId : theReferenceObjects)
				{
					// One Statement serves every lookup. Ids owned by SYS, SYSTEM or PUBLIC, and
					// DUAL, produce no row and are left out of the table.
					ResultSet theInfoSet = theStmt.executeQuery("SELECT OBJECT_ID, owner, object_type, object_name, status from sys.all_objects "
							+ " where OBJECT_ID = " + theId
							+ " and owner NOT IN ('SYS', 'SYSTEM', 'PUBLIC') and object_name <> 'DUAL'");
					int theCount = 0;
					while (theInfoSet.next())
					{
						Object[] theRow = new Object[theColumnNames.length];
						// The select list order matches theColumnNames, and JDBC column i fills
						// array slot i - 1.
						for (int i = 1; i <= theColumnNames.length; ++i)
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
				theLogger.log(Level.SEVERE, "PL/Sql getting references failed" + e.toString(), e);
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
			return theColumnNames.length;
		}

		@Override
		public final int getRowCount()
		{
			return theRows.size();
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			if (row <= theRows.size() && column <= theColumnNames.length)
			{
				return theRows.get(row)[column];
			}
			return null;
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		@Override
		public final String getColumnName(int column)
		{
			return theColumnNames[column];
		}

	}
}
