/*
 * Writes every annotation returned by getAllAnnotationsQuery into a Markdown table and saves it as
 * UTF-8 to the given path, unless that path already exists. The whole table is built in memory
 * before a single write, so a failed query leaves no file behind. Errors from the query or the
 * write are printed, not thrown.
 */
package oracle.dbtools.extension.aienrichment.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages;
import oracle.dbtools.extension.aienrichment.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * annotation report -output file: writes the schema's annotations (object type, object, label,
 * value) as a Markdown table to a new file; an existing file is left alone.
 */
public final class AIEnrichAnnotationsReportCommand {
	private AIEnrichAnnotationsReportCommand() {
	}

	public static void writeReport(Connection conn, ScriptRunnerContext ctx, String output) {
		Path path = Paths.get(output);
		// An existing path ends the command with a message before any query runs.
		if (Files.exists(path)) {
			ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.ANNOTATION_REPORT_EXISTS, path));
			return;
		}
		StringBuilder report = new StringBuilder("| Object type | Object | Label | Value |\n|---|---|---|---|\n");
		int rows = 0;
		try (PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("getAllAnnotationsQuery", conn).getSql());
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				report.append("| ").append(cell(rs.getString(1))).append(" | ").append(cell(rs.getString(2)))
						.append(" | ").append(cell(rs.getString(3))).append(" | ").append(cell(rs.getString(4))).append(" |\n");
				// rows counts only data lines for the closing message; the two header lines are
				// not counted.
				rows++;
			}
			Files.write(path, report.toString().getBytes(StandardCharsets.UTF_8));
			ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.ANNOTATION_REPORT_WRITTEN, rows, path));
		} catch (SQLException | IOException e) {
			ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.ANNOTATION_REPORT_ERROR, e.getMessage()));
		}
	}

	private static String cell(String value) {
		// Escapes pipes and turns line breaks into spaces so each value stays in its own cell,
		// e.g. a|b becomes a\|b; null becomes an empty cell.
		return value == null ? "" : value.replace("|", "\\|").replace("\n", " ");
	}
}
