package liquibase.changelog.visitor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.ChangeSetStatus;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.RanChangeSet;
import liquibase.changelog.filter.ChangeSetFilterResult;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;

import oracle.dbtools.db.DBUtil;

/**
 * Runs in reverse and undoes SKIPPED action rows for changesets that rollback skips.
 */
@SuppressWarnings("ucd")
public class OracleRollbackSkippedChangeVisitor implements ChangeSetVisitor, SkippedChangeSetVisitor {

    private final LinkedHashMap<ChangeSet, ChangeSetStatus> changeSetStatuses = new LinkedHashMap<ChangeSet, ChangeSetStatus>();
    private final List<RanChangeSet> ranChangeSets;

    public OracleRollbackSkippedChangeVisitor(Database database) throws DatabaseException {
        // A copy is taken because addStatus removes each matched entry, so a ran changeset is
        // matched at most once.
        ranChangeSets = new ArrayList<RanChangeSet>(ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database).getRanChangeSets());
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
        return Direction.REVERSE;

    }

    @Override
    public void skipped(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog,
            Database database, Set<ChangeSetFilterResult> filterResults) throws LiquibaseException {
        // Only changesets whose newest SKIPPED row was actually deleted are marked ignored and
        // recorded.
        if (setSkip(changeSet.getId(),database)) {
            changeSet.setIgnore(true);
            ChangeSetStatus status = addStatus(changeSet, databaseChangeLog, database);
            status.setWillRun(false);
            status.setFilterResults(filterResults);
            // A commit failure is swallowed, leaving the delete uncommitted without notice.
            try{((JdbcConnection)database.getConnection()).getUnderlyingConnection().commit();} catch (SQLException e) {}
        }

    }

    @Override
    public void visit(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog,
            Database database, Set<ChangeSetFilterResult> filterResults) throws LiquibaseException {
        // nothing to do for changesets that are not skipped
    }

    // remove the log entry for the changeSet in question.
    public static boolean setSkip(String id, Database database) {
        DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection) database.getConnection()).getUnderlyingConnection());
        HashMap<String,String> binds = new HashMap<String,String>();
        binds.put("ID",id);
        // The table name is hard-coded and unqualified, so it ignores any custom changelog table
        // name or schema.
        int rows = dbUtil.executeUpdate("delete databasechangelog_actions WHERE ID = :ID and status = 'SKIPPED' and sequence = ("+
                "select max(sequence) from databasechangelog_actions WHERE ID = :ID and status = 'SKIPPED')", binds);
        // Zero rows, or more than one, rolls back the delete; duplicate sequences with the same
        // max value therefore undo it.
        if (rows ==1) {
            return true; // exactly one skipped entry was removed
        } else {
            try{((JdbcConnection)database.getConnection()).getUnderlyingConnection().rollback();} catch (SQLException e) {}
        }
        return false;
    }

}
