package oracle.dmt.dataminer.core.dal.sql.queries.common.build.supervized;

import java.sql.PreparedStatement;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.dal.sql.queries.SqlBaseModelQuery;
import oracle.dmt.dataminer.core.model.common.build.partition.CompareMode;
import oracle.javatools.util.Version;

/**
 * A query on the test results of a model, for the model or the partition the compare mode names.
 */
public abstract class BaseTestModelQuery<T, S extends PreparedStatement> extends SqlBaseModelQuery<T, S> {
    protected BaseTestModelQuery(Version dbVersion, SqlMapper<T> mapper, CompareMode compareMode) {
        super(dbVersion, mapper, compareMode.getModel());
    }
}
