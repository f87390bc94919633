/*
 * Describes the "DbSql" metrics source. It declares the parameters that source accepts, holds its
 * job and operation types keyed by path, and creates an SQLSourceInstance for each named source.
 * Package code fills the two maps through setJobTypes and setOperationTypes. When another
 * SQLSourceType is merged in, its entries are first copied over this one's, then each is told
 * about the merge, and then the base class finishes the merge.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.metrics.engine.BooleanType;
import oracle.dbtools.raptor.metrics.engine.ParameterType;
import oracle.dbtools.raptor.metrics.engine.ParameterTypes;
import oracle.dbtools.raptor.metrics.engine.SourceType;
import oracle.dbtools.raptor.metrics.engine.StringType;

/**
 * Source type for DB SQL statements
 */
public class SQLSourceType extends SourceType 
{
    /**
     * Names of the two parameters declared in the constructor: database is a string with no
     * default, and noConnection is a boolean that defaults to false.
     */
    public static final String PARAMETER_DATABASE = "database",
                               PARAMETER_NO_CONNECTION = "noConnection";

    /**
     * Keyed by each type's path. jobTypeMap() returns this map itself, so callers read and change
     * the same entries.
     */
    private final Map<String, SQLJobType> jobTypeMap;
    private final Map<String, SQLOperationType> operationTypeMap;
    private final ParameterTypes parameterTypes;

    public SQLSourceType()
    {
        super("DbSql", 5.0, 1);

        final Set<ParameterType> params = new HashSet<>();
        params.add(new ParameterType(PARAMETER_DATABASE, new StringType(), null));
        params.add(new ParameterType(PARAMETER_NO_CONNECTION, new BooleanType(), false));
        parameterTypes = new ParameterTypes(params);

        jobTypeMap = new HashMap<>();
        operationTypeMap = new HashMap<>();
    }

    @Override
    public String getConnectionTypeName()
    {
        return "sql";
    }

    @Override
    public Map<String, SQLJobType> jobTypeMap()
    {
        return jobTypeMap;
    }

    @Override
    public Map<String, SQLOperationType> operationTypeMap()
    {
        return operationTypeMap;
    }

    @Override
    protected SQLSourceInstance createSource(final String name, final Map<String, String> parameterMap)
    {
        return new SQLSourceInstance(this, name, parameterMap);
    }

    @Override
    protected ParameterTypes getParameterTypes()
    {
        return parameterTypes;
    }

    void setJobTypes(final List<SQLJobType> additional)
    {
        // A type whose path is already present replaces the earlier entry, so the last one in the
        // list wins.
        for(final SQLJobType jobType: additional)
            jobTypeMap.put(jobType.getPath(), jobType);
    }

    @Override
    protected void mergeJobTypes(final MergeContext mergeContext)
    {
        // Assumes the merge partner is also an SQLSourceType; any other source type fails this
        // cast with a ClassCastException.
        final SQLSourceType other = (SQLSourceType)mergeContext.getSourceType();
        for(final String path: other.jobTypeMap().keySet())
        {
            final SQLJobType jobType = other.jobTypeMap().get(path);
            jobTypeMap.put(path, jobType);
        }

        // A separate second pass, so each merged type's onMerge runs only after this map already
        // holds every type copied from the other source.
        for(final String path: other.jobTypeMap().keySet())
        {
            final SQLJobType jobType = other.jobTypeMap().get(path);
            jobType.onMerge(this);
        }

        super.mergeJobTypes(mergeContext);
    }

    void setOperationTypes(final List<SQLOperationType> additional)
    {
        for(final SQLOperationType opType: additional)
            operationTypeMap.put(opType.getPath(), opType);
    }

    @Override
    protected void mergeOperationTypes(final MergeContext mergeContext)
    {
        // Same two-pass order as mergeJobTypes: copy all operation types, overwriting entries with
        // the same path, then call onMerge on each.
        final SQLSourceType other = (SQLSourceType)mergeContext.getSourceType();
        for(final String path: other.operationTypeMap().keySet())
        {
            final SQLOperationType operationType = other.operationTypeMap().get(path);
            operationTypeMap.put(path, operationType);
        }

        for(final String path: other.operationTypeMap().keySet())
        {
            final SQLOperationType operationType = other.operationTypeMap().get(path);
            operationType.onMerge(this);
        }

        super.mergeOperationTypes(mergeContext);
    }
}
