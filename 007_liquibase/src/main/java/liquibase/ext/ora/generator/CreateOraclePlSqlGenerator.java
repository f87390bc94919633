package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.CreateRefConstraintStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * The create changes of the PL/SQL-based objects (createOracleTrigger, createOracleFunction, createOracleProcedure, ...):
 * the object's DDL from the change's source (MetadataSqlGenerator.getCreateSqlPlSql). A Create statement is one whose
 * class name starts with Create, as the base generator's validation takes it; the ref constraint has its own generator.
 */
public class CreateOraclePlSqlGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

    @Override
    public boolean supports(final AbstractCommonPlSqlStatement statement, final Database database) {
        return LbUtils.isOracle(database) && statement.getClass().getSimpleName().startsWith("Create")
                && !(statement instanceof CreateRefConstraintStatement);
    }

    @Override
    public ACTIONS createOrDrop() {
        return ACTIONS.CREATE;
    }
}
