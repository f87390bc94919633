/*
 * Holds the per-job state for a SQL source: the source type it belongs to, the version-keyed query
 * set it runs and a text-processing flag. Package-level setters let the sqlsource classes fill
 * these in after construction.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import oracle.dbtools.raptor.metrics.engine.JobType;
import oracle.dbtools.raptor.query.ObjectQueries;

/**
 * SQL Source Job Type implementation
 */
public class SQLJobType extends JobType {
	private SQLSourceType sourceType;
	private ObjectQueries queries;
	private boolean textProcessing;
	
	public SQLJobType(SQLSourceType sourceType) {
		this.sourceType = sourceType;
	}
	
	@Override
    public SQLSourceType getSourceType() {
        return sourceType;
    }
	
	public boolean isTextProcessing() {
	    return textProcessing;
	}
	
	/**
	 * Re-points the job at a replacement source type and leaves the query set and flag as they
	 * were.
	 */
	void onMerge(SQLSourceType sourceType) {
		this.sourceType = sourceType;
	}
	
	ObjectQueries getQueries() {
		return queries;
	}
	
	void setTextProcessing(boolean textProcessing) {
	    this.textProcessing = textProcessing;
	}
	
	void setObjectQueries(ObjectQueries queries) {
		this.queries = queries;
	}
}
