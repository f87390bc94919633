/*
 * Generates Oracle PL/SQL create or drop SQL and validates the statements before generation.
 * generateSql returns null for non-Oracle databases; otherwise it asks the subclass's createOrDrop
 * which direction to take and passes the statement to MetadataSqlGenerator. validate checks the
 * object and owner names, and the source for statement classes named Create…. For the three
 * run-script statement types it also checks that the source can be reached as a string, file or
 * URL. For changelog-relative files, validate writes absolute file and source paths back into the
 * statement, so later generation reads those rewritten values.
 */
package liquibase.ext.ora.generator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import liquibase.database.Database;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.exception.ValidationErrors;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunApexScriptStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

public abstract class AbstractCommonPlSqlGenerator<StatementType extends SqlStatement>
		extends AbstractSqlGenerator<AbstractCommonPlSqlStatement> {

	/**
	 * Selects which MetadataSqlGenerator method generateSql calls.
	 */
	protected enum ACTIONS {
		CREATE, DROP
	};

	/**
	 * Any result other than CREATE, including null, takes the drop branch of generateSql.
	 */
	public abstract ACTIONS createOrDrop();

	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {
		// Returning null here means this generator yields no SQL for non-Oracle databases.
		if (!LbUtils.isOracle(database)) {
			return null;
		}
		Sql[] sqls = null;
		if (ACTIONS.CREATE.equals(createOrDrop())) {
			// Failures are logged and rethrown, so the caller gets an exception rather than null.
			try {
				sqls = MetadataSqlGenerator.getCreateSqlPlSql(statement, database);
			} catch (Exception e) {
				LbUtils.log("PL/SQL CREATE Generation FAILED");
				LbUtils.log(e);
				throw new UnexpectedLiquibaseException("PL/SQL CREATE Generation FAILED", e);
			}
		} else {
			try {
				sqls = MetadataSqlGenerator.getDropSqlPlSql(statement, database);
			} catch (Exception e) {
				LbUtils.log("PL/SQL DROP Generation FAILED");
				LbUtils.log(e);
				throw new UnexpectedLiquibaseException("PL/SQL DROP Generation FAILED", e);
			}
		}
		return sqls;
	}

	@Override
	public abstract boolean supports(AbstractCommonPlSqlStatement statement, Database database);

	@Override
	public ValidationErrors validate(AbstractCommonPlSqlStatement statement, Database database,
			SqlGeneratorChain chain) {
		ValidationErrors validationErrors = new ValidationErrors();
		validationErrors.checkRequiredField("objectName", statement.getObjectName());
		validationErrors.checkRequiredField("ownerName", statement.getOwnerName());
		// Whether source is required depends only on the concrete class's simple name, so a class
		// named CreateX needs it and a DropX class does not.
		if (statement instanceof AbstractCommonPlSqlStatement
				&& statement.getClass().getSimpleName().startsWith("Create")) {
			validationErrors.checkRequiredField("source", statement.getSource());
		}

		if (statement instanceof RunOracleScriptStatement || statement instanceof RunApexScriptStatement
				|| statement instanceof RunOrdsScriptStatement) {

			// Source type is matched case-insensitively, so "string" and "File" are accepted. A
			// null source type skips every branch and reaches the final "Invalid source type"
			// error.
			if (statement.getSourceType() != null && "STRING".equals(statement.getSourceType().toUpperCase())) {
				validationErrors.checkRequiredField("source", statement.getSource());

			} else if (statement.getSourceType() != null && "FILE".equals(statement.getSourceType().toUpperCase())) {
				Path cwd = null, file = null, path = null;

				// Only a value equal to "true" in any letter case selects changelog-relative
				// resolution. The flag must not be null, because toLowerCase is called on it.
				if ("true".equals(statement.getRelativeToChangelogFile().toLowerCase())) {

					cwd = Paths.get(LbUtils.getContext().prependCD("")).toAbsolutePath();
					// Example: with cwd /work, file "db/changelog.xml" and source "scripts/a.sql",
					// file becomes /work/db/changelog.xml and path becomes /work/db/scripts/a.sql.
					// Both are stored back into the statement.
					file = cwd.resolve(statement.getFile().trim());
					statement.setFile(file.toString().trim());
					path = cwd.resolve(file.getParent()).resolve(statement.getSource().trim());
					statement.setSource(path.toString().trim());

				} else {

					cwd = Paths.get(LbUtils.getContext().prependCD("")).toAbsolutePath();

					// An absolute source is kept as is, because Path.resolve returns its argument
					// when that argument is absolute.
					path = cwd.resolve(statement.getSource());

				}

				// Only existence is checked here; the file is not read during validation.
				if (Files.notExists(path)) {
					validationErrors.addError("Generate Sql Validation unable to find and load file, check paths");
				}

			} else if (statement.getSourceType() != null && "URL".equals(statement.getSourceType().toUpperCase())) {
				URL url = null;
				URI uri = null;
				URL fileURL = null;
				try {
					url = new URL(statement.getSource());
					// Rebuilding through the multi-argument URI constructor quotes characters,
					// such as spaces in the path, before converting back to a URL.
					uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
							url.getQuery(), url.getRef());
					fileURL = uri.toURL();

					// Opening and at once closing the stream tests that the URL can be reached.
					// Any failure, from a malformed URL to a refused connection, adds the same
					// single error.
					BufferedReader in = new BufferedReader(new InputStreamReader(fileURL.openStream()));
					in.close();

				} catch (Exception e) {
					validationErrors.addError("generateSql unable to find and load file, check urls");
				}

			} else {
				// This error applies only to the run-script statement types checked above.
				validationErrors.addError("Invalid source type :" + statement.getSourceType());
			}
		}

		return validationErrors;
	}

}
