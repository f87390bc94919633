/*
 * Runs the two table maintenance actions: deleting expired rows and adding interval partitioning.
 * Each method loads its SQL text from immutableQueries.xml and chooses IMMUTABLE or BLOCKCHAIN
 * from the first word of the command. It fills that type into the query, then gathers option
 * values in a fixed order through BICStubs.collectOptionValue. delExpRows runs under LockManager
 * with an OUT bind for the deleted-row count. addIntPartitioning runs through DBUtil and checks
 * its last exception afterwards.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleType;
import oracle.sql.NUMBER;

/**
 * Utility class for deleting expired rows and adding interval partitioning.
 */
public class ImmutableProcessor {

	/**
	 * Deletes expired rows from the IMMUTABLE or BLOCKCHAIN tables.
	 * 
	 * @param model         The model object containing necessary information.
	 * @param parsedCommand The parsed command object.
	 * @throws BICException If an error occurs during deletion.
	 * @throws SQLException If closing the statement fails.
	 */
	public static void delExpRows(BICModel model, ParsedCommand parsedCommand) throws BICException, SQLException {

		// The query may be null for this connection; that is checked only after the type has been
		// chosen.
		String query = BICStubs.getQuery("DELETE_EXPIRED_ROWS", model.getConnection(),
				"oracle/dbtools/sqlcl/commands/blockchain/immutableQueries.xml");
		// The first word is matched against immutable_table/im or blockchain_table/bl. Any other
		// word leaves type and tableNameID null.
		String[] queryType = model.getCommand().getSql().toUpperCase().split(" ");

		String type = null;
		Id tableNameID = null;

		if (queryType[0].equalsIgnoreCase(ImmutableCommand.COMMAND)
				|| (queryType[0].equalsIgnoreCase(ImmutableCommand.COMMAND_S))) {
			type = "IMMUTABLE";
			tableNameID = BICOptions.tableName_immutable_req.getId();
		} else if (queryType[0].equalsIgnoreCase("blockchain_table")
				|| (queryType[0].equalsIgnoreCase("bl"))) {
			type = "BLOCKCHAIN";
			tableNameID = BICOptions.tableName_blockchain_req.getId();
		}

		if (query == null) {
			throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_DB_VERSION"),
					"DELETE_EXPIRED_ROWS", model.getDbVersion()));
		}
		// Puts the chosen table type into the query text before any values are bound.
		query = String.format(query, type);
		// Fetch and store value for bind variables
		LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
		// Insertion order matters here: the collected values are later bound by position in map
		// order, table name first, then the before-timestamp.
		LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
		LinkedHashSet<Id> OutBinds = new LinkedHashSet<Id>();
		InVar.add(tableNameID);
		InVar.add(BICOptions.beforeTimestamp.getId());
		// The deleted-row count option is passed as an output bind, not an input.
		OutBinds.add(BICOptions.deleted_rows_count.getId());

		binds = BICStubs.collectOptionValue(model, parsedCommand, binds, InVar, OutBinds, null);
		OracleCallableStatement returnStatement = null;
		// If the lock cannot be taken, nothing runs and no message is written; the method just
		// returns.
		if (LockManager.lock(model.getConnection())) {
			try {
				returnStatement = (OracleCallableStatement) BICStubs
						.bind(model.getConnection().prepareCall(query), new ArrayList<Object>(binds.values()));
				// The OUT parameter sits one past the collected values. With three values bound at
				// positions 1–3, the count is registered and read at position 4.
				returnStatement.registerOutParameter(binds.size() + 1, OracleType.NUMBER);
				returnStatement.executeUpdate();
				NUMBER num_of_rows_deleted = returnStatement.getNUMBER(binds.size() + 1);

				// An empty before-timestamp is replaced with the current time after execution, so
				// it only changes the message text, not what was deleted.
				if (binds.get(BICOptions.beforeTimestamp.getId()).equals("")) {
					binds.put(BICOptions.beforeTimestamp.getId(), OffsetDateTime.now());
				}
				model.getContext().writeln("Command executed successfully.");
				model.getContext().writeln("Deleted " + num_of_rows_deleted.stringValue()
						+ " expired rows from '" + binds.get(BICOptions.schema.getId()) + "."
						+ binds.get(tableNameID) + "' " + (type != null ? type.toLowerCase() : null)
						+ " table before '" + binds.get(BICOptions.beforeTimestamp.getId()).toString()
						+ "' timestamp.");
				// Publishes the deleted-row count as a string through the deleted_rows_count bind
				// variable.
				BICStubs.populateBindVariableStringValue(model, BICOptions.deleted_rows_count,
						num_of_rows_deleted.stringValue());
			} catch (SQLException e) {
				// Database errors reach callers as BICException.
				throw new BICException(String.format(e.getMessage()));
			} finally {
				// The statement is closed and the connection unlocked whether execution succeeded
				// or failed.
				if (returnStatement != null) {
					returnStatement.close();
				}
				LockManager.unlock(model.getConnection());
			}
		}

	}

	/**
	 * Adds interval partitioning to the IMMUTABLE or BLOCKCHAIN tables.
	 * 
	 * @param model         The model object containing necessary information.
	 * @param parsedCommand The parsed command object.
	 * @throws BICException If an error occurs during partitioning.
	 */
	public static void addIntPartitioning(BICModel model, ParsedCommand parsedCommand) throws BICException {
		// Here the null-query check comes before type detection, so an unsupported database fails
		// before the command word is examined.
		String query = BICStubs.getQuery("ADD_INTERVAL_PARTITIONING", model.getConnection(),
				"oracle/dbtools/sqlcl/commands/blockchain/immutableQueries.xml");
		if (query == null) {
			throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_DB_VERSION"),
					"ADD_INTERVAL_PARTITIONING' or 'addIntPartition", model.getDbVersion()));
		}
		String[] queryType = model.getCommand().getSql().toUpperCase().split(" ");
		String type = null;
		Id tableNameID = null;
		if (queryType[0].equalsIgnoreCase(ImmutableCommand.COMMAND)
				|| (queryType[0].equalsIgnoreCase(ImmutableCommand.COMMAND_S))) {
			type = "IMMUTABLE";
			tableNameID = BICOptions.tableName_immutable_req.getId();
		} else if (queryType[0].equalsIgnoreCase("blockchain_table")
				|| (queryType[0].equalsIgnoreCase("bl"))) {
			type = "BLOCKCHAIN";
			tableNameID = BICOptions.tableName_blockchain_req.getId();
		}

		query = String.format(query, type);
		// Fetch and store value for bind variables
		LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
		// Bound positionally in this order: table name, interval number, interval frequency, first
		// high timestamp.
		LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
		InVar.add(tableNameID);
		InVar.add(BICOptions.interval_number.getId());
		InVar.add(BICOptions.interval_frequency.getId());
		InVar.add(BICOptions.first_high_timestamp_immutable.getId());
		// There are no output binds for this action.
		binds = BICStubs.collectOptionValue(model, parsedCommand, binds, InVar, null, null);

		// Execute parsed pl/sql block
		DBUtil dBUtil = DBUtil.getInstance(model.getConnection());
		// No lock is taken here. execute does not throw on failure; the error is read back from
		// getLastException and rethrown as BICException.
		dBUtil.execute(query, new ArrayList<Object>(binds.values()));
		SQLException e = dBUtil.getLastException();
		if (e != null) {
			throw new BICException(String.format(e.getMessage()));
		}
		model.getContext().writeln("Command executed successfully.");
		// The success message shows only the table name value, without the schema.
		model.getContext().writeln("Table '" + binds.get(tableNameID) + "' partitioned successfully.");
	}
}
