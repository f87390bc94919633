/*
 * Operation counterpart of SQLJobType. It keeps the source type and the per-version query set that
 * SQLOperation builds and SQLOperationInstance reads to pick its SQL; onMerge swaps in a new
 * source type and leaves the queries untouched.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import oracle.dbtools.raptor.metrics.engine.OperationType;
import oracle.dbtools.raptor.metrics.engine.SourceType;
import oracle.dbtools.raptor.query.ObjectQueries;

/**
 * SQL Source Operation Type implementation
 */
public class SQLOperationType extends OperationType {
    private SQLSourceType sourceType;
    private ObjectQueries queries;

    public SQLOperationType(SQLSourceType sourceType) {
        this.sourceType = sourceType;
    }
    
    @Override
    public SourceType getSourceType() {
        return sourceType;
    }
    
    void onMerge(SQLSourceType sourceType) {
        this.sourceType = sourceType;
    }

    ObjectQueries getQueries() {
        return queries;
    }
    
    void setObjectQueries(ObjectQueries queries) {
        this.queries = queries;
    }
}
