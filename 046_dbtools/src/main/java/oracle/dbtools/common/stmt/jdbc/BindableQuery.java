package oracle.dbtools.common.stmt.jdbc;

import java.io.Closeable;

import oracle.dbtools.common.query.Paginated;
import oracle.dbtools.common.stmt.Bindable;

/**
 * Bindable wrapper around JDBC prepared statement.
 * 
 */
public interface BindableQuery extends Bindable, QueryStatement, Paginated, Closeable {
}
