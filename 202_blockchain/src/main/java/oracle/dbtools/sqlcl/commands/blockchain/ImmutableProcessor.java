/*
 * Deletes expired rows from an immutable or blockchain table and reports how many were removed,
 * optionally storing that count in a client bind variable. The query text is loaded from an XML
 * resource, and the table-name and before-timestamp option values are collected as ordered inputs.
 * An optional output bind name is checked and rewritten in the shared static BICStubs.outputBinds
 * map. The statement runs only while LockManager holds the connection lock, and the statement is
 * closed and the lock released in nested finally blocks.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.query.Bind;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleType;
import oracle.sql.NUMBER;

public class ImmutableProcessor {
	/**
	 * Throws BICException when the output bind name is invalid and wraps every SQLException from
	 * executing or closing the statement.
	 */
	public static void delExpRows(BICModel model, ParsedCommand parsedCommand) throws BICException, SQLException {
		String query = BICStubs.getQuery("DELETE_EXPIRED_ROWS", model.getConnection(),
				"oracle/dbtools/sqlcl/commands/blockchain/immutableQueries.xml");

        LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id,Object>();

		LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
		LinkedHashSet<Id> OutVar = new LinkedHashSet<Id>();

		InVar.add(BICOptions.tableName_immutable_req.getId());
		InVar.add(BICOptions.beforeTimestamp.getId());

		OutVar.add(BICOptions.deleted_rows_count.getId());

		// The returned map keeps insertion order, which matters because its values are later bound
		// by position.
		binds = BICStubs.collectOptionValue(model, parsedCommand, binds, InVar, OutVar);
		
		// The first word of the command decides which kind of table the query targets
		String queryType[] = model.getCommand().getSql().toUpperCase().split(" ");
		String type = null;
		
		// For example, a command starting "im ..." selects IMMUTABLE and "bl ..." selects
		// BLOCKCHAIN; any other first word leaves type null.
		if ((queryType[0].equalsIgnoreCase("immutable_table") || queryType[0].equalsIgnoreCase("im"))) {
			type = "IMMUTABLE";
		} else if (queryType[0].equalsIgnoreCase("blockchain_table") || queryType[0].equalsIgnoreCase("bl")) {
			type = "BLOCKCHAIN";
		}

		if (parsedCommand.getOptionValue(BICOptions.deleted_rows_count.getId()) != null) {
			// A name such as ":cnt" is stored back as "cnt" so that later lookups can upper-case
			// it directly. A name given without the colon is rejected.
			if (BICStubs.outputBinds.get(BICOptions.deleted_rows_count.getId()) != null
					&& BICStubs.outputBinds.get(BICOptions.deleted_rows_count.getId()).startsWith(":")) {
				BICStubs.outputBinds.put(BICOptions.deleted_rows_count.getId(), BICStubs.outputBinds.get(BICOptions.deleted_rows_count.getId()).substring(1));
			} else if (BICStubs.outputBinds.get(BICOptions.deleted_rows_count.getId()) != null
					&& !BICStubs.outputBinds.get(BICOptions.deleted_rows_count.getId()).startsWith(":")) {
				throw new BICException(String.format(Messages.getString("BICEXP." + "" + "INVALID_BIND_VARIABLE"),
						parsedCommand.getOptionValue(BICOptions.deleted_rows_count.getId()).toString(), BICOptions.deleted_rows_count.getName()));
			}
			// The variable must already exist in the context; ":cnt" is checked as "CNT" after
			// dropping the first character.
			if (!model.getContext().getVarMap()
					.containsKey(parsedCommand.getOptionValue(BICOptions.deleted_rows_count.getId()).toString().substring(1).toUpperCase())) {
				throw new BICException(String.format(Messages.getString("BICEXP." + "" + "INVALID_BIND_VARIABLE"),
						parsedCommand.getOptionValue(BICOptions.deleted_rows_count.getId()).toString(), BICOptions.deleted_rows_count.getName()));
			}
		}

		if (query != null) {
			// Fills the query's format placeholder with the table kind chosen above.
			query = String.format(query, type);
		}

		OracleCallableStatement returnStatement = null;
		// If the lock is not obtained, nothing is executed and no message is written.
		if (LockManager.lock(model.getConnection())) {
			try {
				returnStatement = ((OracleCallableStatement) model.getConnection().prepareCall(query));
				returnStatement = (OracleCallableStatement) BICStubs.bind(model, returnStatement, new ArrayList<>(binds.values()));
				// The out parameter sits after all the inputs, so with two bound values it is
				// position 3.
				returnStatement.registerOutParameter((binds.size() + 1), OracleType.NUMBER);
				returnStatement.executeUpdate();

				NUMBER num_of_rows_deleted = returnStatement.getNUMBER((binds.size() + 1));

				// An empty before-timestamp is replaced by the current time only for the message
				// below, because the statement has already run.
				if(binds.get(BICOptions.beforeTimestamp.getId()).equals("")) {
                	binds.put(BICOptions.beforeTimestamp.getId(), OffsetDateTime.now());
                }
				
				model.getContext().writeln("Command executed successfully.");
				model.getContext().writeln("Deleted " + num_of_rows_deleted.stringValue() + " expired rows from '"
						+ binds.get(BICOptions.schema.getId()) + "."
						+ binds.get(BICOptions.tableName_immutable_req.getId()) + "' " + type.toLowerCase()
						+ " table before '" + binds.get(BICOptions.beforeTimestamp.getId()).toString() + "' timestamp.");

				// Copies the deleted-row count into the client variable under its colon-stripped,
				// upper-cased name.
				if (BICStubs.outputBinds.get(BICOptions.deleted_rows_count.getId()) != null) {
					Bind rows_deleted = model.getContext().getVarMap()
							.get(BICStubs.outputBinds.get(BICOptions.deleted_rows_count.getId()).toUpperCase());
					rows_deleted.setValue(num_of_rows_deleted.stringValue());
					model.getContext().getVarMap()
							.put(BICStubs.outputBinds.get(BICOptions.deleted_rows_count.getId()).toUpperCase(), rows_deleted);
				}
			} catch (SQLException e) {
				throw new BICException(String.format(e.getMessage()));
			} finally {
				try {
					if (returnStatement != null) {
						returnStatement.close();
					}
				} catch (SQLException e) {
					throw new BICException(String.format(e.getMessage()));
				} finally {
					// The unlock sits in the innermost finally, so it still runs when closing the
					// statement fails.
					LockManager.unlock(model.getConnection());
				}
			}
		}
	}
}
