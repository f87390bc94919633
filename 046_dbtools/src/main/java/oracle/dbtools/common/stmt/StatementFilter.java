/*
 * A single statement-to-statement transform; StatementFiltersProvider chains these in order.
 */
package oracle.dbtools.common.stmt;

import oracle.dbtools.common.util.Transform;

public interface StatementFilter extends Transform<Statement, Statement> {
    Statement apply(Statement stmt);
}
