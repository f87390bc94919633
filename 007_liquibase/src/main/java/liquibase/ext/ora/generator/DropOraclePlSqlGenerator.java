package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;

import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * The drop changes of the PL/SQL-based objects (dropOracleTrigger, dropOracleFunction, ..., the inverses of their
 * create changes): the object as the action log kept it, or its drop (MetadataSqlGenerator.getDropSqlPlSql).
 */
public class DropOraclePlSqlGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

    @Override
    public boolean supports(final AbstractCommonPlSqlStatement statement, final Database database) {
        return LbUtils.isOracle(database) && statement.getClass().getSimpleName().startsWith("Drop");
    }

    @Override
    public ACTIONS createOrDrop() {
        return ACTIONS.DROP;
    }
}
