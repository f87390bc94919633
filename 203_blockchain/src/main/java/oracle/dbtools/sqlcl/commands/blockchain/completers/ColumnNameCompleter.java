package oracle.dbtools.sqlcl.commands.blockchain.completers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.sqlcl.commands.blockchain.BICException;
import oracle.dbtools.sqlcl.commands.blockchain.BICOptions;
import oracle.dbtools.sqlcl.commands.blockchain.BICStubs;
import oracle.dbtools.sqlcl.commands.blockchain.Messages;

/**
 * The ColumnNameCompleter class implements the SemanticCompleter interface and provides
 * auto-completion functionality for column names.
 * It retrieves the column names from the ALL_TAB_COLUMNS table based on the specified table name and schema name.
 */
public class ColumnNameCompleter implements SemanticCompleter {

	/**
	 * Provides auto-completion suggestions for column names based on the given prefix.
	 *
	 * @param prefix The prefix used for auto-completion.
	 * @param ctx The ScriptRunnerContext object for the SQL command.
	 * @param transformedOptionsMap A map of transformed options.
	 * @return A list of CompletionItem objects representing the auto-completion suggestions.
	 */
	@Override
	public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx,
			Map<String, Object> transformedOptionsMap) {
		LinkedList<CompletionItem> ret = new LinkedList<CompletionItem>();
		if (!prefix.startsWith("\":") && !prefix.startsWith(":")) {
			// Columns are suggested only after the blockchain table name option has been given;
			// otherwise the list stays empty.
			if (transformedOptionsMap.containsKey(BICOptions.tableName_blockchain_req.getId().toString())) {
				int dotIndex = BICStubs.findUnquotedPeriod((String) transformedOptionsMap
						.get(BICOptions.tableName_blockchain_req.getId().toString()));
				String schemaName = null;
				String tableName = null;
				try {
					// With no unquoted period, the table is looked up in the connection's current
					// schema.
					if (dotIndex == -1) {
						tableName = toDictionaryName((String) transformedOptionsMap
								.get(BICOptions.tableName_blockchain_req.getId().toString()));
						schemaName = ctx.getCurrentConnection().getSchema();

					} else {
						String tempSchema = (String) transformedOptionsMap
								.get(BICOptions.tableName_blockchain_req.getId().toString());
						String tempTable = (String) transformedOptionsMap
								.get(BICOptions.tableName_blockchain_req.getId().toString());
						// A part wrapped in double quotes has them stripped since the dictionary
						// stores names without them; other parts are uppercased. For
						// "\"My\".T" with dotIndex 4, the schema is My and the table is T.
						schemaName = toDictionaryName(tempSchema.substring(0, dotIndex));
						tableName = toDictionaryName(tempTable.substring(dotIndex + 1));
					}
					// Names are passed as bind values, so they must match the dictionary's stored
					// case exactly.
					try (PreparedStatement stmt = ctx.getCurrentConnection().prepareStatement(
							"select column_name from ALL_TAB_COLUMNS where table_name = ? and owner = ?")) {
						stmt.setString(1, tableName);
						stmt.setString(2, schemaName);
						try (ResultSet rs = stmt.executeQuery()) {
							while (rs.next()) {
								ret.add(new CompletionItem(rs.getString(1), CompletionItem.Type.USER));
							}
						}
					}
				} catch (Throwable e) {
					BICException e1 = new BICException(String.format(Messages.getString("BICEXP.COMPLETER_ERROR"),
							e.getMessage()));
					ctx.writeln(e1.getMessage());
				}
			}
		} else {
			List<String> list = new ArrayList<String>(ctx.getVarMap().keySet());
			for (String l : list) {
				ret.add(new CompletionItem("\":" + l + "\"", CompletionItem.Type.USER));
			}
		}
		return ret;
	}

	private static final Pattern SPECIAL_CHARACTERS_PATTERN = Pattern.compile("[~!@#$%^&*()_+{}|:\"<>?\\[\\]\\\\;',./\\-]");

	private static final Pattern LOWERCASE_PATTERN = Pattern.compile("[a-z]");

	private static final Pattern UPPERCASE_PATTERN = Pattern.compile("[A-Z]");

	private static String toDictionaryName(String part) {
		if (part.length() > 1 && part.startsWith("\"") && part.endsWith("\"")) {
			return part.substring(1, part.length() - 1);
		}
		return part.toUpperCase(Locale.ROOT);
	}

	/**
	 * Checks if the given table name contains any special characters or
	 * mixed-case letters.
	 *
	 * @param name The table name to be checked.
	 * @return true if the table name contains special characters or mixed-case
	 *         letters, false otherwise.
	 */
	public static Boolean containsRequiredCharacters(String name) {
		boolean hasSpecialCharacter = SPECIAL_CHARACTERS_PATTERN.matcher(name).find();
		boolean hasLowercase = LOWERCASE_PATTERN.matcher(name).find();
		boolean hasUppercase = UPPERCASE_PATTERN.matcher(name).find();

		// Neither special characters nor mixed case letters, return false
		if (!hasSpecialCharacter && (!hasLowercase || !hasUppercase)) {
			return false;
		}
		return true;
	}
}
