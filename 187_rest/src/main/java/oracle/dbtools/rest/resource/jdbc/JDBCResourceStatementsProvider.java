/*
 * Builds executable call and query statements from a resource generator's content. Each public
 * method starts a builder of the right type, appends the content, and passes it through
 * parameters(), which declares each generator parameter with an access mode adjusted to the
 * statement type.
 */
package oracle.dbtools.rest.resource.jdbc;

import javax.inject.Inject;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

@Provides
public class JDBCResourceStatementsProvider implements JDBCResourceStatements {
    private final Log log;
    private final Statements stmts;

    @Inject
    public JDBCResourceStatementsProvider(Log log, Statements stmts) {
        this.log = log;
        this.stmts = stmts;
    }

    @Override
    public Statement call(ResourceGeneratorMetadata metadata) {
        Statement.Builder stmt = stmts.call().append(metadata.content());
        return parameters(stmt, metadata).build();
    }

    @Override
    public Statement query(ResourceGeneratorMetadata metadata) {
        Statement.Builder stmt = stmts.query().append(metadata.content());
        return parameters(stmt, metadata).build();
    }

    /**
     * On a query, OUT parameters are dropped and INOUT parameters are declared as IN. On a call,
     * every parameter keeps its declared access.
     */
    private Statement.Builder parameters(Statement.Builder stmt, ResourceGeneratorMetadata metadata) {
        Statement.Type type = stmt.type();

        for (ResourceGeneratorParameter parameter : metadata.parameters()) {
            ParameterAccess access = parameter.access();
            // The flag, not a continue, lets the INOUT check below run for every parameter; the
            // two checks cannot both apply to one parameter.
            boolean ignored = false;
            if (Statement.Type.QUERY == type && ParameterAccess.OUT == access) {
                log.fine("Ignoring OUT parameter: " + parameter.name() + " on a query");
                ignored = true;
            }

            if (Statement.Type.QUERY == type && ParameterAccess.INOUT == access) {
                log.fine("Treating INOUT parameter: " + parameter.name() + " on a query as an IN parameter");
                access = ParameterAccess.IN;
            }
            if (!ignored) {
                stmt.parameter(parameter.name(), parameter, access);
            }
        }

        return stmt;
    }
}
