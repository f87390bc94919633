/*
 * Base SQL generator for Oracle PL/SQL statements; each subclass picks CREATE or DROP through
 * createOrDrop. validate checks that objectName and ownerName are present, then builds the SQL
 * through MetadataSqlGenerator and caches it on the statement, storing any errors there too.
 * generateSql reuses the cached SQL when present, otherwise builds it, and rewrites the user
 * schema in each SQL to the statement's owner.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import java.util.LinkedList;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.util.Logger;

public abstract class  AbstractCommonPlSqlGenerator <StatementType extends SqlStatement> extends AbstractSqlGenerator<AbstractCommonPlSqlStatement> {

    public enum ACTIONS {
        CREATE, DROP
    };
    
    @Override
    public ValidationErrors validate(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {

        // Errors stored by an earlier call are returned at once; a run without errors stores
        // nothing, so the checks repeat, but the SQL is not rebuilt once cached.
        ValidationErrors validationErrors = statement.getValidation();
        if (validationErrors != null) {
            return validationErrors;
        }

        validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("objectName", statement.getObjectName());
        validationErrors.checkRequiredField("ownerName", statement.getOwnerName());

        if (validationErrors.hasErrors()) {
            statement.setValidation(validationErrors);
            return validationErrors;
        }

        if (ACTIONS.CREATE == createOrDrop()) {
            try {
                // SQL is generated only if none is cached; a failure is reported with the root
                // cause's message and stored on the statement.
                if ( statement.getSqls()==null ) statement.setSqls(MetadataSqlGenerator.getCreateSqlPlSql(statement, database));
            } catch (Exception e) {
                validationErrors.addError(LbUtils.getRoot(e).getMessage());
                statement.setValidation(validationErrors);
            }
        } else {
            try {
                if ( statement.getSqls()==null ) statement.setSqls(MetadataSqlGenerator.getDropSqlPlSql(statement, database));
            } catch (Exception e) {
                validationErrors.addError(LbUtils.getRoot(e).getMessage());
                statement.setValidation(validationErrors);
            }
        }
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {
 
        Sql[] sqls = null;
        // Non-Oracle databases get null instead of SQL.
        if (!(database instanceof OracleDatabase)) {
            return null;
        }
        if (ACTIONS.CREATE == createOrDrop()) {
            try {
                // SQL is built only when the statement holds none; otherwise the SQL cached on the
                // statement is used.
                sqls = statement.getSqls();
                if ( sqls==null ) sqls = MetadataSqlGenerator.getCreateSqlPlSql(statement, database);
            } catch (Exception e) {
                // A build failure is logged as a warning and yields EMPTY_SQL instead of an
                // exception.
                Logger.warn(AbstractCommonPlSqlGenerator.class, e);
                return EMPTY_SQL;
            }
        } else {
            try {
                sqls = statement.getSqls();
                if ( sqls==null ) sqls = MetadataSqlGenerator.getDropSqlPlSql(statement, database);
            } catch (Exception e) {
                Logger.warn(AbstractCommonPlSqlGenerator.class, e);
                return EMPTY_SQL;
            }
        }
        LinkedList<Sql> stmts = new LinkedList<Sql>();
        // Null entries are skipped; each remaining SQL is rendered with toSql, gets its user
        // schema replaced by the owner name, and is wrapped as UnparsedSql.
        if (null != sqls) {
            for (Sql sql : sqls) {
                if (null != sql) {
                    String sqlString = LbUtils.replaceUserSchema(sql.toSql(), statement.getOwnerName());
                    stmts.add(new UnparsedSql(sqlString));
                }
            }
            return stmts.toArray( new Sql[0] );
        } 
        // Reached only when neither the cache nor the builder produced an array.
        return null;
    }

    /**
     * CREATE selects the create path; any other value, including null, takes the drop path.
     */
    abstract public ACTIONS createOrDrop();
}
