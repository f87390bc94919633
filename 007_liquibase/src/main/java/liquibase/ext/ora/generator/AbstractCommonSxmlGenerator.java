/*
 * Generates Oracle create or drop SQL from SXML-based statements by delegating to
 * MetadataSqlGenerator, with each subclass fixing the direction through createOrDrop. generateSql
 * returns null for non-Oracle databases and wraps any generation failure in
 * UnexpectedLiquibaseException after logging it. validate requires the object name, owner name and
 * source for every statement, for drops as well as creates.
 */
package liquibase.ext.ora.generator;

import java.util.HashMap;

import liquibase.database.Database;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.exception.ValidationErrors;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

public abstract class AbstractCommonSxmlGenerator<StatementType extends SqlStatement>
		extends AbstractSqlGenerator<AbstractCommonSxmlStatement> {

	/**
	 * Maps object-type spellings to the multi-word DDL form, for example "TYPE_BODY" to "TYPE
	 * BODY" and "DB_LINK" to "DATABASE LINK". Keys that are not listed have no entry.
	 */
	protected static final HashMap<String, String> typeChanges = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("PACKAGE SPEC", "PACKAGE");
			put("TYPE_SPEC", "TYPE");
			put("TYPE_BODY", "TYPE BODY");
			put("MATERIALIZED_VIEW_LOG", "MATERIALIZED VIEW LOG");
			put("MATERIALIZED_VIEW", "MATERIALIZED VIEW");
			put("DB_LINK", "DATABASE LINK");
		}
	};

	protected enum ACTIONS {
		CREATE, DROP
	};

	public abstract ACTIONS createOrDrop();

	@Override
	public Sql[] generateSql(AbstractCommonSxmlStatement statement, Database database, SqlGeneratorChain chain) {
		// A null result means no SQL is produced for non-Oracle databases.
		if (!LbUtils.isOracle(database)) {
			return null;
		}
		Sql[] sqls = null;
		// Any createOrDrop result other than CREATE, including null, goes to the drop path.
		if (ACTIONS.CREATE.equals(createOrDrop())) {
			// Generation errors are logged and rethrown.
			try {
				sqls = MetadataSqlGenerator.getCreateSqlSxml(statement, database);
			} catch (Exception e) {
				LbUtils.log("SXML CREATE Generation FAILED");
				LbUtils.log(e);
				throw new UnexpectedLiquibaseException("SXML CREATE Generation FAILED", e);
			}
		} else {
			try {
				sqls = MetadataSqlGenerator.getDropSqlSxml(statement, database);
			} catch (Exception e) {
				LbUtils.log("SXML DROP Generation FAILED");
				LbUtils.log(e);
				throw new UnexpectedLiquibaseException("SXML DROP Generation FAILED", e);
			}
		}
		return sqls;
	}

	@Override
	public abstract boolean supports(AbstractCommonSxmlStatement statement, Database database);

	@Override
	public ValidationErrors validate(AbstractCommonSxmlStatement statement, Database database,
			SqlGeneratorChain chain) {
		ValidationErrors validationErrors = new ValidationErrors();
		validationErrors.checkRequiredField("objectName", statement.getObjectName());
		validationErrors.checkRequiredField("ownerName", statement.getOwnerName());
		// Unlike the PL/SQL base, source is required here for drop statements too.
		validationErrors.checkRequiredField("source", statement.getSource());
		return validationErrors;
	}
}
