package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.txn.Transaction;

/**
 * A {@link Transaction} over one JDBC connection, made by {@link JDBCCallProvider#transaction}.
 */
public interface JDBCTransaction extends Transaction {
}
