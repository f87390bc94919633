/*
 * Base SQL generator for Oracle SXML statements, with subclasses choosing CREATE or DROP through
 * createOrDrop. validate requires objectName, ownerName, source and objectType, then builds the
 * SQL through MetadataSqlGenerator and stores it on the statement; errors are stored there too, so
 * a later validate returns them unchanged. generateSql uses the stored SQL, rebuilds it when none
 * or an empty array is stored, and rewrites schema names according to the statement kind.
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

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.util.Logger;

public abstract class AbstractCommonSxmlGenerator<StatementType extends SqlStatement>
        extends AbstractSqlGenerator<AbstractCommonSxmlStatement> {
    public enum ACTIONS {
        CREATE, DROP
    }

    ;

    @Override
    public ValidationErrors validate(AbstractCommonSxmlStatement statement, Database database,
                                     SqlGeneratorChain chain) {

        // Stored errors short-circuit validation; without them, each call regenerates the SQL,
        // because setSqls here is not guarded by a null check.
        ValidationErrors validationErrors = statement.getValidation();
        if (validationErrors != null) {
            return validationErrors;
        }
        
        validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("objectName", statement.getObjectName());
        validationErrors.checkRequiredField("ownerName", statement.getOwnerName());
        validationErrors.checkRequiredField("source", statement.getSource());
        validationErrors.checkRequiredField("objectType", statement.getObjectType());

        if (validationErrors.hasErrors()) {
            statement.setValidation(validationErrors);
            return validationErrors;
        }

        if (ACTIONS.CREATE == createOrDrop()) {
            try {
                // The create path reports the root cause's message, while the drop path below
                // reports the top-level exception message.
                statement.setSqls(MetadataSqlGenerator.getCreateSqlSxml(statement, database));
            } catch (Exception e) {
                validationErrors.addError(LbUtils.getRoot(e).getMessage());
                statement.setValidation(validationErrors);
            }
        } else {
            try {
                statement.setSqls(MetadataSqlGenerator.getDropSqlSxml(statement, database));
            } catch (Exception e) {
                validationErrors.addError(e.getMessage());
                statement.setValidation(validationErrors);
            }
        }
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(AbstractCommonSxmlStatement statement, Database database, SqlGeneratorChain chain) {

        if (!(database instanceof OracleDatabase)) {
            return null;
        }

        // An empty stored array counts as missing, so SQL is rebuilt for both null and length
        // zero.
        Sql[] sqls = statement.getSqls();
        if (sqls==null || sqls.length==0) { 
            if (ACTIONS.CREATE == createOrDrop()) {
                try {
                    sqls = MetadataSqlGenerator.getCreateSqlSxml(statement, database);
                } catch (Exception e) {
                    Logger.warn(AbstractCommonSxmlGenerator.class, e);
                    // Build failures are logged and return EMPTY_SQL instead of throwing.
                    return EMPTY_SQL;
                }
            } else {
                try {
                    sqls = MetadataSqlGenerator.getDropSqlSxml(statement, database);
                } catch (Exception e) {
                    Logger.warn(AbstractCommonSxmlGenerator.class, e);
                    return EMPTY_SQL;
                }
            }
        }
        LinkedList<Sql> stmts = new LinkedList<Sql>();
        String sqlStr;
        for (Sql sql : sqls) {
            if (null != sql) {
                // SQL from a CreateInternalSxmlStatement has its Liquibase schema replaced by the
                // owner; every other statement has its user schema replaced instead. Example: an
                // internal create for owner HR goes through replaceLiquibaseSchema with HR.
                if ( statement instanceof CreateInternalSxmlStatement ) {
                    sqlStr = LbUtils.replaceLiquibaseSchema(sql.toSql(), statement.getOwnerName());
                }else{
                    sqlStr = LbUtils.replaceUserSchema(sql.toSql(), statement.getOwnerName());
                }
                stmts.add(new UnparsedSql(sqlStr));
            }
        }
        return stmts.toArray(new Sql[0]);
    }

    /**
     * CREATE selects the create path; any other value, including null, selects drop.
     */
    abstract public ACTIONS createOrDrop();
}
