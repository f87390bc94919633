/*
 * Builds the same collection response as LegacyQueryResource, except that the overridden metadata
 * hook keys each row by its first column, so item links come from that column's value.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.ResourceIdentifiers;

/**
 * <p>
 * Legacy query resource whose items are identified by the first column.
 * </p>
 * 
 */
@Provides(LegacyFeedResource.class)
public class LegacyFeedResource extends LegacyQueryResource {
    
    @Inject
    LegacyFeedResource(
            Log log,
            JSONStreams json, 
            ResourceIdentifiers ids,
            LegacyResultSets resultSets) {
        super(log, json, ids, resultSets);
    }

    @Override
    protected FieldMetadata fieldMetadata(ResultSet rs) throws SQLException {
        // The parent's metadata is read only to carry over its ignored columns. Its key settings
        // are replaced.
        FieldMetadata fields = super.fieldMetadata(rs);
        return new FieldMetadata(FIRST_COLUMN, fields.ignored(), rs);
    }
    
    /**
     * This is an immutable one-element set holding column index 1. JDBC numbers columns from 1, so
     * this is the leftmost column.
     */
    private static final Set<Integer> FIRST_COLUMN = Immutables.sets().builder().add(Iterables.iterable(1)).build();
}
