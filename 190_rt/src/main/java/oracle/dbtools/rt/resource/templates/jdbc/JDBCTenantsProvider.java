/*
 * Resolves a tenant name to its numeric id by querying the companies table as the listener
 * principal derived from the caller. The name is upper-cased before binding, the id comes from the
 * first matching row, and -1 signals no match.
 */
package oracle.dbtools.rt.resource.templates.jdbc;

import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.query.UsesQuery;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.rt.home.TenantsProvider;

@Service(priority = 1)
public class JDBCTenantsProvider extends UsesQuery implements TenantsProvider {

    @Override
    public long tenant(CompoundPrincipal principal, String tenantName) {
        Map<String, String> parameters = Maps.toMap("name", tenantName.toUpperCase());
        Iterator<ResultRow> matches = null;
        try {
            matches = query.query(ApexListenerJDBCPrincipal.apexListener(principal), TENANT, parameters);
            if (matches.hasNext()) {
                ResultRow row = matches.next();
                // Column index 1 is provisioning_company_id; any further matches are ignored.
                return row.get(1, Long.class);
            }
        } finally {
            Closeables.close(matches);
        }
        // Reached when no row matched; -1 is the not-found value.
        return -1;
    }
    
    private static final Statement TENANT =
        StatementBuilder
        .query("select c.provisioning_company_id from wwv_flow_companies c where c.short_name = :name", "name");
}
