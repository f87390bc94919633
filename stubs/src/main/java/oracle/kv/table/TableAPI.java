// Stand-in for the key-value store client library (the maker's library, not served): reads and writes rows of the
// tables of a store and runs statements that make and drop tables and indexes.
package oracle.kv.table;

import java.util.Map;

import oracle.kv.Version;

public interface TableAPI {
    /** @param name the name of a table, or the full name of a child table */
    Table getTable(String name);

    /** The top-level tables by name. */
    Map<String, Table> getTables();

    Row get(PrimaryKey key, ReadOptions options);

    TableIterator<Row> tableIterator(PrimaryKey key, MultiRowOptions getOptions, TableIteratorOptions iterateOptions);

    TableIterator<Row> tableIterator(IndexKey key, MultiRowOptions getOptions, TableIteratorOptions iterateOptions);

    Version put(Row row, ReturnRow prevRow, WriteOptions options);

    Version putIfAbsent(Row row, ReturnRow prevRow, WriteOptions options);

    Version putIfPresent(Row row, ReturnRow prevRow, WriteOptions options);

    Version putIfVersion(Row row, Version matchVersion, ReturnRow prevRow, WriteOptions options);

    boolean delete(PrimaryKey key, ReturnRow prevRow, WriteOptions options);

    boolean deleteIfVersion(PrimaryKey key, Version matchVersion, ReturnRow prevRow, WriteOptions options);

    int multiDelete(PrimaryKey key, MultiRowOptions getOptions, WriteOptions options);

    ExecutionFuture execute(String statement);

    StatementResult executeSync(String statement);

    ExecutionFuture getFuture(int planId);
}
