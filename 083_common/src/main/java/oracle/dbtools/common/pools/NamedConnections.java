/*
 * String names and matching DependencyConstraints qualifiers for named connection dependencies.
 */
package oracle.dbtools.common.pools;

import oracle.dbtools.common.di.DependencyConstraints;

public interface NamedConnections {

    String ORDS_ENABLED = "ords";

    String APEX_SCHEMA = "apex";
    /**
     * Has the same value as APEX_SCHEMA, so NAMED_APEX_SCHEMA and
     * NAMED_APEX_WORKSPACE_ID_CONSTRAINT carry the same name.
     */
    String APEX_WORKSPACE_ID = APEX_SCHEMA;
    String PLSQL = "plsql";

    DependencyConstraints NAMED_APEX_SCHEMA = DependencyConstraints.named(APEX_SCHEMA);

    DependencyConstraints NAMED_APEX_WORKSPACE_ID_CONSTRAINT = DependencyConstraints.named(APEX_WORKSPACE_ID);

    DependencyConstraints NAMED_ORDS_ENABLED = DependencyConstraints.named(ORDS_ENABLED);

    DependencyConstraints NAMED_PLSQL_CONSTRAINT = DependencyConstraints.named(PLSQL);

}
