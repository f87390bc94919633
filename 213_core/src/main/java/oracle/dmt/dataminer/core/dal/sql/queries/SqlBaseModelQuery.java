package oracle.dmt.dataminer.core.dal.sql.queries;

import java.sql.PreparedStatement;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.dal.sql.SqlQuery;
import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;
import oracle.javatools.util.Version;

/**
 * A query on one mining model (and, for a partitioned model, one of its partitions).
 */
public abstract class SqlBaseModelQuery<T, S extends PreparedStatement> extends SqlQuery<T, S> {
    private final ModelDescriptor model;

    protected SqlBaseModelQuery(Version dbVersion, SqlMapper<T> mapper, ModelDescriptor model) {
        super(dbVersion, mapper);
        this.model = model;
    }

    protected String getSchema() {
        return model.getSchema();
    }

    protected String getModelName() {
        return model.getModelName();
    }

    /** SCHEMA.MODEL, as the DBMS_DATA_MINING functions take it. */
    protected String getQualifiedName() {
        return getSchema() + "." + getModelName();
    }

    protected String getPartitionId() {
        return model.getPartitionId();
    }

    protected boolean isPartitioned() {
        return model.isPartitioned();
    }

    /** The model's view of that prefix (DM$VC, DM$VE, ...): SCHEMA.DM$VCMODEL. */
    protected String getViewName(String prefix) {
        return getSchema() + "." + prefix + getModelName();
    }
}
