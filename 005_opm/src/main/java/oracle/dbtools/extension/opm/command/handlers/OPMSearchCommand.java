/*
 * Lists registry packages that match an optional search. run() joins the tokens after the first
 * two into a query and loads the bundled registry. ArtifactRegistry.search then filters it with a
 * case-insensitive contains over id, name, description and tags, and sorts it by id; a null query
 * returns every entry. Matches print as a fixed-width table of id, name and version, and an empty
 * result prints a no-matches message instead. Any exception, including a registry load failure,
 * becomes a single message line.
 */
package oracle.dbtools.extension.opm.command.handlers;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.extension.opm.command.OPMMessages;
import oracle.dbtools.extension.opm.command.interfaces.CommandInterface;
import oracle.dbtools.extension.opm.command.registry.ArtifactRegistry;
import oracle.dbtools.extension.opm.command.registry.RegistryEntry;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

public class OPMSearchCommand implements CommandInterface {
	private final ParsedCommand parsedCommand;
	private final ScriptRunnerContext context;
	@SuppressWarnings("unused")
	private final Connection connection;

	public OPMSearchCommand(Connection connection, ScriptRunnerContext context, ParsedCommand parsedCommand) {
		this.parsedCommand = parsedCommand;
		this.context = context;
		this.connection = connection;
	}

	@Override
	public void run() {
		try {
			// Optional query token: opm search <query>
			String query = extractQuery(this.parsedCommand);

			// The registry is loaded anew on every run, so each search re-reads the registry
			// resource.
			ArtifactRegistry registry = ArtifactRegistry.load();
			List<RegistryEntry> results = registry.search(query);

			if ((results == null || results.isEmpty())) {
				this.context.writeln(OPMMessages.getString("OPM_SEARCH_NO_MATCHES_FOUND"));
				return;
			}

			// Header
			this.context
					.write(String
							.format("%-20s %-24s %-10s%n", OPMMessages.getString("OPM_SEARCH_TABLE_ID"),
									OPMMessages.getString("OPM_SEARCH_TABLE_NAME"),
									OPMMessages.getString("OPM_SEARCH_TABLE_VERSION")));
			// The dashed rule uses the same column widths as the header and the rows. %-Ns pads
			// but does not truncate, so longer values push later columns to the right.
			this.context.write(String.format("%-20s %-24s %-10s%n", printCharNTimes('-', 20),
					printCharNTimes('-', 24), printCharNTimes('-', 10)));

			for (RegistryEntry e : results) {
				String id = nullToEmpty(e.getId());
				String name = nullToEmpty(e.getName());
				// A missing version shows as an empty column; any other version is printed through
				// String.valueOf.
				String ver = e.getVersion() == null ? "" : String.valueOf(e.getVersion());
				this.context.write(String.format("%-20s %-24s %-10s%n", id, name, ver));
			}

		} catch (Exception ex) {
			// Every Exception is caught, including unchecked ones, so failures from loading or
			// searching do not leave run(). A null exception message prints as the text null.
			this.context.writeln(OPMMessages.getString("OPM_SEARCH_FAILED_EXCEPTION") + ex.getMessage() + "\n");
		}
	}

	/**
	 * Parse: opm search [query...]
	 * - With tokens: returns the non-blank token values from token[2] onward, joined by spaces
	 * - Without: returns null (list-all)
	 */
	private static String extractQuery(ParsedCommand cmd) {
		List<Token> tokens = cmd.getTokens();
		if (tokens != null && tokens.size() > 2) {
			List<String> parts = new ArrayList<>();
			// Blank token values are skipped and the rest are joined with single spaces, so the
			// original spacing between words is not kept. A query made only of blanks falls back
			// to null, which lists everything.
			for (int i = 2; i < tokens.size(); i++) {
				String v = tokens.get(i).getValue();
				if (v != null && !v.isBlank())
					parts.add(v);
			}
			if (parts.isEmpty())
				return null;
			return String.join(" ", parts).trim();
		}
		return null;
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	private static String printCharNTimes(char c, int n) {
		// Math.max guards against a negative count, which String.repeat rejects.
		return String.valueOf(c).repeat(Math.max(0, n));
	}
}
