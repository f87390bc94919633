/*
 * Loads script text from an inline string, a file or a URL, according to the statement's source
 * type, and emits it as one unparsed SQL statement. For APEX statements, inline text first has its
 * lb.apex placeholders replaced from override-app parameters. getSqlString is static and public,
 * while generateSql wraps its checked exceptions in RuntimeException. Changelog-relative files are
 * resolved against the context directory and the statement is updated with the absolute paths.
 * Subclasses change only supports.
 */
package liquibase.ext.ora.generator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunApexScriptStatement;
import liquibase.ext.ora.statement.RunInternalScriptStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

public class RunInternalScriptGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	/**
	 * Returns an empty string when the source type is none of STRING, FILE or URL. A null source
	 * type throws NullPointerException.
	 */
	public static String getSqlString(AbstractCommonPlSqlStatement statement)
			throws Exception {
		StringBuilder sql = new StringBuilder();
		if ("STRING".equals(statement.getSourceType().toUpperCase())) {
			if (statement instanceof RunApexScriptStatement) {

				String schema = LbUtils.getParameter("override-app-schema");
				String alias = LbUtils.getParameter("override-app-alias");
				
				String workspace = LbUtils.getParameter("override-app-workspace");
				String app_id = LbUtils.getParameter("override-app-id");
				String source = statement.getSource();
				LbUtils.log("pre substitution");
				LbUtils.log(source);
				// Each placeholder is replaced with its parameter, or with an empty string when
				// the parameter is null, so no placeholder survives into the SQL.
				if (app_id != null) {
					source = source.replace("${lb.apex.appId}", app_id);
				} else {
					source = source.replace("${lb.apex.appId}", "");
				}
				if (schema != null) {
					source = source.replace("${lb.apex.schema}", schema);
				} else {
					source = source.replace("${lb.apex.schema}", "");
				}
				if (alias != null) {
					source = source.replace("${lb.apex.alias}", alias);
				} else {
					source = source.replace("${lb.apex.alias}", "");
				}
				if (workspace != null) {
					source = source.replace("${lb.apex.workspace}", workspace);
				} else {
					source = source.replace("${lb.apex.workspace}", "");
				}
				sql.append(source);
			} else {
				sql.append(statement.getSource());
			}

		} else if ("FILE".equals(statement.getSourceType().toUpperCase())) {
			String content = "";
			Path cwd = null, file = null, path = null;

			try {

				// The flag must be non-null; only "true" in any letter case selects
				// changelog-relative resolution.
				if ("true".equals(statement.getRelativeToChangelogFile().toLowerCase())) {

					cwd = Paths.get(LbUtils.getContext().prependCD("")).toAbsolutePath();

					file = cwd.resolve(statement.getFile().trim());

					statement.setFile(file.toString().trim());
					// Resolved next to the changelog file, so source "a.sql" with file
					// /work/db/c.xml becomes /work/db/a.sql, which is then written back into the
					// statement.
					path = cwd.resolve(file.getParent()).resolve(statement.getSource().trim());
					statement.setSource(path.toString().trim());

					if (Files.notExists(path)) {
						throw new FileNotFoundException(path.toString());
					}

				} else {

					// toRealPath resolves symbolic links and throws if the directory does not
					// exist.
					cwd = Paths.get(LbUtils.getContext().prependCD("")).toRealPath();

					path = cwd.resolve(statement.getSource());

				}

				// Bytes are decoded with the platform default charset.
				content = new String(Files.readAllBytes(path));

			} catch (Exception e) {

				LbUtils.log(e);

				// File errors are logged and rethrown, as are URL errors below.
				throw e;
			}
			sql.append(content);

		} else if ("URL".equals(statement.getSourceType().toUpperCase())) {
			URL url = null;
			URI uri = null;
			URL fileURL = null;
			String inputLine;

			try {
				url = new URL(statement.getSource());
				uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
						url.getQuery(), url.getRef());

				fileURL = uri.toURL();

				try (BufferedReader in = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
					// Lines are rejoined with "\n", so content always ends with a newline and the
					// trailing "/\n" strip below can match.
					while ((inputLine = in.readLine()) != null)
						sql.append(inputLine).append("\n");
				}
			} catch (Exception e) {
				LbUtils.log(e);
				throw e;
			}
		}

		String outSql = null;

		outSql = sql.toString();

		// Example: "…END;\n/\n" becomes "…END;\n". Only one trailing slash is removed.
		if (outSql.endsWith("/\n") || outSql.endsWith("/")) {
			outSql = outSql.replaceAll("/\n$", "");
			outSql = outSql.replaceAll("/$", "");

		}
		return outSql;
	}

	@Override
	public ACTIONS createOrDrop() {
		// generateSql is overridden, so this result is not read by the base dispatch.
		return null;
	}

	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {
		String sqlString = null;
		try {
			sqlString = getSqlString(statement);
			return new Sql[] { new UnparsedSql(sqlString) };
		} catch (Exception e) {
			// Wrapping lets the checked exceptions from getSqlString pass through the Sql
			// generator signature.
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof RunInternalScriptStatement;
	}

}
