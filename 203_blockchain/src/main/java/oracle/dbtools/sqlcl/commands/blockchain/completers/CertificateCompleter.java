package oracle.dbtools.sqlcl.commands.blockchain.completers;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.sqlcl.commands.blockchain.BICException;
import oracle.dbtools.sqlcl.commands.blockchain.Messages;

/**
 * The CertificateCompleter class implements the SemanticCompleter interface and provides
 * auto-completion functionality for certificate IDs.
 * It retrieves the certificate IDs from the ALL_CERTIFICATES table and returns them as completion items.
 */
public class CertificateCompleter implements SemanticCompleter {

	/**
	 * Provides auto-completion suggestions for certificate IDs based on the given prefix.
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
		// A prefix starting with ":" or "\":" asks for a bind variable, so script variables are
		// offered instead of querying the database.
		if (!prefix.startsWith("\":") && !prefix.startsWith(":")) {
			try (Statement stmt = ctx.getCurrentConnection().createStatement();
					ResultSet rs = stmt.executeQuery("select certificate_id from ALL_CERTIFICATES")) {
				while (rs.next()) {
					ret.add(new CompletionItem(rs.getString(1), CompletionItem.Type.USER));
				}
			} catch (Throwable e) {
				BICException e1 = new BICException(String.format(Messages.getString("BICEXP.COMPLETER_ERROR"),
						e.getMessage()));
				ctx.writeln(e1.getMessage());
			}
		} else {
			List<String> list = new ArrayList<String>(ctx.getVarMap().keySet());
			for (String l : list) {
				// Variable names are offered wrapped as "\":name\"" whatever the typed prefix.
				ret.add(new CompletionItem("\":" + l + "\"", CompletionItem.Type.USER));
			}
		}
		return ret;
	}
}
