package oracle.dbtools.raptor.plsql;

/** The Profiles tab of a PL/SQL unit opened from the database: The runs of the hierarchical profiler (DBMSHP_RUNS), newest first. */
public class PLSQLProfiles extends InfoPanel {
    @Override
    protected String getQuery() {
        return "SELECT runid, run_timestamp, total_elapsed_time, run_comment FROM dbmshp_runs ORDER BY runid DESC"; //$NON-NLS-1$
    }
}
