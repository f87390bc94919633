package liquibase.changelog.visitor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import liquibase.change.Change;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.ChangeSetStatus;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.RanChangeSet;
import liquibase.changelog.filter.ChangeSetFilterResult;
import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.ext.ora.change.AbstractOracleChange;

import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;

/**
 * Runs forward and inserts a SKIPPED action row for each skipped Oracle change.
 */
@SuppressWarnings("ucd")
public class OracleSkippedChangeVisitor implements ChangeSetVisitor, SkippedChangeSetVisitor {

    private String dep_id = null;
    private final LinkedHashMap<ChangeSet, ChangeSetStatus> changeSetStatuses = new LinkedHashMap<ChangeSet, ChangeSetStatus>();
    private final List<RanChangeSet> ranChangeSets;

    //Create a new OracleSkippedChangeVisitor that logs skipped changesets to DATABASECHANGELOG_ACTIONS
    public OracleSkippedChangeVisitor(String deployment, Database database) throws DatabaseException {
        ranChangeSets = new ArrayList<RanChangeSet>(ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database).getRanChangeSets());
        dep_id = deployment;
    }

    private void LogSkippedChangeset (Database database, ChangeSet changeSet) throws LiquibaseException {
        Connection conn = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
        String id = null;
        String author = null;
        String filename = null;

        if (database instanceof OracleDatabase) {
            // Stops at the first non-Oracle change with no commit, so rows already inserted for
            // earlier changes stay uncommitted.
            for (Change change : changeSet.getChanges()) {
                if (change instanceof AbstractOracleChange){
                    AbstractOracleChange chg = (AbstractOracleChange) change;
                    id = chg.getId();
                    author = chg.getAuthor();
                    filename = chg.getFile();
                    try {
                        QueryUtils.runSqlReturnResult("insert into DATABASECHANGELOG_ACTIONS (id,author,filename,sql,sxml,deployment_id,status) "
                                + "values ('"+quote(id)+"','"+quote(author)+"','"+quote(filename)+"', null, null,'"+quote(dep_id)+"','SKIPPED')", conn);
                    } catch (Exception e1) {
                        LbUtils.log(e1);
                        try {conn.rollback(); } catch (SQLException e2) {};
                        if (e1 instanceof LiquibaseException) {
                            throw (LiquibaseException) e1;
                        }
                        // Any other exception is wrapped so that callers only see
                        // LiquibaseException.
                        throw new LiquibaseException (e1);
                    }
                }
                else {
                    return;
                }
            }
            try {
                // One commit covers every inserted row for the changeset, so it is logged all or
                // nothing.
                conn.commit();
            } catch (SQLException e) {
                try {
                    conn.rollback();
                } catch (SQLException e1) {
                    // swallow
                }
                throw new LiquibaseException (e);
            }

        }
    }

    // escapes single quotes for use inside a SQL string literal
    private static String quote(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    protected ChangeSetStatus addStatus(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) throws LiquibaseException {
        ChangeSetStatus status = new ChangeSetStatus(changeSet);
        RanChangeSet ranChangeSetToRemove = null;
        for (RanChangeSet ranChangeSet : ranChangeSets) {
            if (ranChangeSet.isSameAs(changeSet)) {
                status.setPreviouslyRan(true);

                status.setDateLastExecuted(ranChangeSet.getDateExecuted());
                status.setStoredCheckSum(ranChangeSet.getLastCheckSum());
                status.setRanChangeSet(ranChangeSet);

                ranChangeSetToRemove = ranChangeSet;
                break;
            }
        }
        if (ranChangeSetToRemove != null) {
            ranChangeSets.remove(ranChangeSetToRemove);
        }

        changeSetStatuses.put(changeSet, status);
        return status;
    }

    @Override
    public Direction getDirection() {
        return Direction.FORWARD;

    }

    @Override
    public void skipped(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog,
            Database database, Set<ChangeSetFilterResult> filterResults) throws LiquibaseException {
        // The rows are written before the status is recorded, so a logging failure leaves no
        // status entry.
        LogSkippedChangeset(database, changeSet);
        ChangeSetStatus status = addStatus(changeSet, databaseChangeLog, database);
        status.setWillRun(false);
        status.setFilterResults(filterResults);

    }

    @Override
    public void visit(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog,
            Database database, Set<ChangeSetFilterResult> filterResults) throws LiquibaseException {
        ChangeSetStatus status = addStatus(changeSet, databaseChangeLog, database);
        status.setWillRun(true);
        status.setFilterResults(filterResults);
    }


}
