/*
 * Extends the Oracle table editor for TimesTen with a Distribution panel bound to the
 * TIMESTENELEMENT property. It makes sure the table objects it creates or prepares carry that
 * property and a TTPrimaryKeyIndexType property. getTitles lists the Distribution page only on a
 * grid database. Before doing so it fills the element with distribution state, including whether
 * the table is empty, which is checked by a direct query on the provider's JDBC connection.
 */
package oracle.dbtools.raptor.timesten.panels;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.OracleTypeModeImpl;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.ttdbobjects.TTPrimaryKeyIndexType;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.panels.Navigable;
import oracle.ideimpl.db.ora.TablePanelLibrary;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.DBUtil;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.Table;
import oracle.javatools.db.property.PropertyManager;

public class TTLatestTablePanelLibrary extends TablePanelLibrary {
	/* Timesten property */
	private static final String DISTRIBUTION = Messages.getString("TTTablePanelLibary.distribution");
	/**
	 * #TABLE# is replaced by the quoted table name; the query returns a row only when the table
	 * holds at least one row.
	 */
	private static final String EMPTY_TABLE_QUERY = "SELECT 1 FROM DUAL WHERE EXISTS (SELECT 'X' FROM #TABLE#)";

	public TTLatestTablePanelLibrary() {
		// Add the Distribution panel
		addPanel(DISTRIBUTION, PartitionTablePanel.class, TimesTenHelpID.CREATE_TABLE.toString(), "TIMESTENELEMENT");
	}

	@Override

	protected List<String> getTitles(Table table, DBObjectProvider provider, boolean creating) {
		List<String> titles = super.getTitles(table, provider, creating);
		addElementIfSupported(table, provider, creating, titles);
		return titles;
	}

	public Navigable[] getDefaultPanels(boolean create) {
		return null;
	}

	protected List<String> getSimpleTitles() {
		return null;
	}

	@Override
	protected Table newDBObject(DBObjectProvider provider, Schema schema, DBObject selected) {
		Table table = super.newDBObject(provider, schema, selected);
		// Add other properties of Timesten table
		TimestenElement element = (TimestenElement) table.getProperty("TIMESTENELEMENT");
		TTPrimaryKeyIndexType primaryIndex = (TTPrimaryKeyIndexType) table.getProperty("TTPrimaryKeyIndexType");
		if (element == null) {
			element = new TimestenElement();
			table.setProperty("TIMESTENELEMENT", element);
			element.setParent(table);
		}
		if (primaryIndex == null) {
			primaryIndex = new TTPrimaryKeyIndexType();
			table.setProperty("TTPrimaryKeyIndexType", primaryIndex);
			primaryIndex.setParent(table);
		}
		return table;
	}

	/**
	 * Prepare the object for the editor, making sure the TimesTen properties are built
	 */
	@Override
	public void prepareObjectForEditor(DBEditorConfig config, List<Navigable> panels) throws DBException {
		super.prepareObjectForEditor(config, panels);
		PropertyManager pm = config.getProvider().getPropertyManager();
		// The element is built only where the property manager supports it for tables. The index
		// type property is built in every case because the table header panel reads it
		// unconditionally.
		if (pm.supportsProperty("TABLE", "TIMESTENELEMENT")) {
			// Get timesten related properties
			DBUtil.ensureObjectBuilt(config.getUpdatedObject(), "TIMESTENELEMENT");
		}
		DBUtil.ensureObjectBuilt(config.getUpdatedObject(), "TTPrimaryKeyIndexType");
	}

	static void addElementIfSupported(Table table, DBObjectProvider provider, boolean creating, List<String> titles) {

		if (provider instanceof OracleTypeModeImpl) {
			OracleTypeModeImpl oracleTypeModeImpl = (OracleTypeModeImpl) provider;
			Connection connection = oracleTypeModeImpl.getConnection();
			if (TimesTenPlugInDatabaseImpl.isGridDatabase(connection)) {
				PropertyManager propMan = provider.getPropertyManager();
				boolean supportsProperty = propMan != null
						? propMan.supportsProperty(table.getClass(), "TIMESTENELEMENT") : true;
				if (supportsProperty) {
					// The page is listed when not creating, when the provider is not a Database,
					// or when the table already has the element.
					if (!creating || !(provider instanceof Database)
							|| table.getProperty("TIMESTENELEMENT") != null) {
						titles.add(DISTRIBUTION);
						TimestenElement element = (TimestenElement) table
								.getProperty("TIMESTENELEMENT");
						// The element is read without a null check, so it must exist on these
						// paths. When creating is false, the partition type is forced to HASH.
						// Otherwise the element records the table name and allows distribution
						// editing only for an empty table. It also saves the current partition
						// type, plus its hash columns or foreign key, as the original values.
						if (!creating) {
							element.setTimestenPartitionType(TimestenElement.TTPartitionType.HASH);
						} else {

							element.setTable(table.getName());
							element.setEnableDistEdition(isEmptyTable(connection, table.getName()));
							element.setOriginalPartitionType(element.getTimestenPartitionType());
							if (element.getTimestenPartitionType() == TimestenElement.TTPartitionType.HASH
									&& element.getHashColumnCount() > 0)
								element.setOriginalColumnHash(element.getColumnHash());
							else if (element.getTimestenPartitionType() == TimestenElement.TTPartitionType.REFERENCE) {
								element.setOriginalFK(element.getForeignKey());
							}
							element.setTableAction(TimestenElement.TableAction.EDITION_SAME_DIST);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean canEditObject(Table table, DBObjectProvider provider) {
		return true;
	}

	private static boolean isEmptyTable(Connection conn, String tableName) {
		Statement st = null;
		boolean retValue = false;
		try {
			st = conn.createStatement();
			// Quote the name so it can only be read as an identifier
			String quotedName = "\"" + tableName.replace("\"", "\"\"") + "\"";
			// For a table named EMP the statement becomes SELECT 1 FROM DUAL WHERE EXISTS (SELECT
			// 'X' FROM "EMP"); as a quoted identifier, the name must match its stored case
			// exactly.
			ResultSet rs = st.executeQuery(EMPTY_TABLE_QUERY.replace("#TABLE#", quotedName));
			if (rs.next() == false) {
				retValue = true;
			}
		} catch (SQLException ex) {
			// A failed query is logged and the table is treated as not empty, which keeps
			// distribution editing off.
			Logger.getLogger(TTLatestTablePanelLibrary.class.getName()).warning("Error while determining if table "
					+ tableName + " is empty: " + ex.getMessage());
		} finally {
			if (st != null) {
				try {
					// The statement is closed even after a failure, and closing it also closes its
					// result set; any error while closing is ignored.
					st.close();
				} catch (SQLException ex) {
				}
			}
		}
		return retValue;
	}

}
