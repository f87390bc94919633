package oracle.dbtools.sqlcl.commands.blockchain.completers;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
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
 * The InstancePosCompleter class implements the SemanticCompleter interface and provides
 * auto-completion functionality for instance positions.
 * It retrieves the distinct instance positions from the specified table.
 */
public class InstancePosCompleter implements SemanticCompleter {

    /**
     * Provides auto-completion suggestions for instance positions based on the given prefix.
     *
     * @param prefix The prefix used for auto-completion.
     * @param ctx The ScriptRunnerContext object for the SQL command.
     * @param transformedOptionsMap A map of transformed options.
     * @return A list of CompletionItem objects representing the auto-completion suggestions.
     */
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        LinkedList<CompletionItem> ret = new LinkedList<CompletionItem>();
        if (!prefix.startsWith("\":") && !prefix.startsWith(":")) {
            if (transformedOptionsMap.containsKey(BICOptions.tableName_blockchain_req.getId().toString())) {
                int dotIndex = BICStubs.findUnquotedPeriod((String)transformedOptionsMap.get(BICOptions.tableName_blockchain_req.getId().toString()));
                String schemaName = null;
                String tableName = null;
                try {
                    if (dotIndex == -1) {
                    	    // With no schema, a table name needing quotes is wrapped in double
                    	    // quotes, since it is concatenated into SQL text rather than bound.
                    	    tableName = containsRequiredCharacters((String)transformedOptionsMap.get(BICOptions.tableName_blockchain_req.getId().toString())) ? "\"" + (String)transformedOptionsMap.get(BICOptions.tableName_blockchain_req.getId().toString()) + "\"" : (String)transformedOptionsMap.get(BICOptions.tableName_blockchain_req.getId().toString());
                    		schemaName = ctx.getCurrentConnection().getSchema(); 

                    }  else {
                    	String tempSchema = (String)transformedOptionsMap.get(BICOptions.tableName_blockchain_req.getId().toString());
                    	String tempTable = (String)transformedOptionsMap.get(BICOptions.tableName_blockchain_req.getId().toString());
                    	// Both branches keep the text as typed, so any quotes the user wrote stay
                    	// in place for the concatenated SQL.
                    	schemaName = containsRequiredCharacters(tempSchema.substring(0, dotIndex)) ? tempSchema.substring(0, dotIndex) : tempSchema.substring(0, dotIndex) ;
                    	tableName = containsRequiredCharacters(tempTable.substring(dotIndex + 1)) ? tempTable.substring(dotIndex + 1, tempTable.length()) : tempTable.substring(dotIndex + 1);
                    }
                    try (Statement stmt = ctx.getCurrentConnection().createStatement();
                    // The query lists the distinct values of ORABCTAB_INST_ID$, the instance
                    // column of a blockchain table.
                    ResultSet rs = stmt.executeQuery("select distinct ORABCTAB_INST_ID$ from "+ schemaName + "." + tableName)) {
                    while (rs.next()) {
                        ret.add(new CompletionItem(rs.getString(1), CompletionItem.Type.USER));
                    }
                    }
                } catch (Throwable e) {
                	// Errors, such as a missing table, are printed and whatever was collected so
                	// far is returned.
                	BICException e1 = new BICException(String.format(Messages.getString("BICEXP.COMPLETER_ERROR"), e.getMessage()));
                	ctx.writeln(e1.getMessage());
                } 
            }
        } else { 
            List<String> list = new ArrayList<String>(ctx.getVarMap().keySet());
            for (String l : list) {
                ret.add(new CompletionItem("\":" + l +"\"", CompletionItem.Type.USER));
            }
        }
        return ret;
    }
    
	private static final Pattern SPECIAL_CHARACTERS_PATTERN = Pattern.compile("[~!@#$%^&*()+{}|:\"<>?\\[\\]\\\\;',./\\-]");
	private static final Pattern LOWERCASE_PATTERN = Pattern.compile("[a-z]");
	private static final Pattern UPPERCASE_PATTERN = Pattern.compile("[A-Z]");


	/**
	 * Checks if the given table name contains any special characters or mixed-case letters.
	 *
	 * @param name The table name to be checked.
	 * @return true if the table name contains special characters or mixed-case letters, false otherwise.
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
