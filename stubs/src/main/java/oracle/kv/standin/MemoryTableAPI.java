// Stand-in for the key-value store client library (the maker's library, not served): the tables of a store kept
// in this process. Reads see a snapshot; every operation holds the store's lock.
package oracle.kv.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import oracle.kv.Direction;
import oracle.kv.Version;
import oracle.kv.table.ExecutionFuture;
import oracle.kv.table.FieldValue;
import oracle.kv.table.IndexKey;
import oracle.kv.table.MultiRowOptions;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.ReadOptions;
import oracle.kv.table.ReturnRow;
import oracle.kv.table.Row;
import oracle.kv.table.StatementResult;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;
import oracle.kv.table.TableIterator;
import oracle.kv.table.TableIteratorOptions;
import oracle.kv.table.WriteOptions;

/**
 * Keeps a store's tables in memory under one lock: each operation finds a row's table by its full
 * name and keys rows by their full primary key, while an index scan filters every row and then
 * sorts the matches by the index fields.
 */
final class MemoryTableAPI implements TableAPI {
    private final long storeId;
    private final AtomicLong versions = new AtomicLong();
    final Map<String, TableImpl> tables = new TreeMap<>();
    private final Map<Integer, Statement> statements = new TreeMap<>();
    private int plans;

    MemoryTableAPI(long storeId) {
        this.storeId = storeId;
    }

    @Override
    public synchronized Table getTable(String name) {
        final String[] parts = name.split("\\.");
        Table table = tables.get(parts[0]);
        for (int i = 1; table != null && i < parts.length; i++) {
            table = table.getChildTable(parts[i]);
        }
        return table;
    }

    @Override
    public synchronized Map<String, Table> getTables() {
        return new TreeMap<>(tables);
    }

    private TableImpl tableOf(Row row) {
        if (row == null || !(row.getTable() instanceof TableImpl)) {
            throw new IllegalArgumentException("Not a row of this store");
        }
        if (getTable(row.getTable().getFullName()) != row.getTable()) { // dropped since, or of another store
            throw new IllegalArgumentException("No such table: " + row.getTable().getFullName());
        }
        return (TableImpl) row.getTable();
    }

    @Override
    public synchronized Row get(PrimaryKey key, ReadOptions options) {
        final TableImpl table = tableOf(key);
        return table.rows.get(table.fullKey((RowImpl) key));
    }

    @Override
    public synchronized TableIterator<Row> tableIterator(PrimaryKey key, MultiRowOptions getOptions, TableIteratorOptions iterateOptions) {
        final TableImpl table = tableOf(key);
        return iterator(matching(table, (RowImpl) key, getOptions), iterateOptions);
    }

    private static List<Row> matching(TableImpl table, RowImpl key, MultiRowOptions getOptions) {
        final List<FieldValue> prefix = key.keyPrefix();
        final RangeImpl range = getOptions == null ? null : (RangeImpl) getOptions.getFieldRange();
        if (range != null && (prefix.size() >= table.getPrimaryKey().size()
                || !table.getPrimaryKey().get(prefix.size()).equals(range.getFieldName()))) {
            throw new IllegalArgumentException("The range must be of the first key field not set: " + range.getFieldName());
        }
        final List<Row> rows = new ArrayList<>();
        for (Map.Entry<List<FieldValue>, RowImpl> entry : table.rows.entrySet()) {
            final List<FieldValue> rowKey = entry.getKey();
            if (TableImpl.compareKeys(rowKey.subList(0, prefix.size()), prefix) == 0
                    && (range == null || range.contains(rowKey.get(prefix.size())))) {
                rows.add(entry.getValue());
            }
        }
        return rows;
    }

    @Override
    public synchronized TableIterator<Row> tableIterator(IndexKey key, MultiRowOptions getOptions, TableIteratorOptions iterateOptions) {
        final IndexKeyImpl indexKey = (IndexKeyImpl) key;
        final IndexImpl index = (IndexImpl) indexKey.getIndex();
        final TableImpl table = (TableImpl) index.getTable();
        final List<String> fields = index.getFields();
        final List<FieldValue> prefix = indexKey.prefix();
        final RangeImpl range = getOptions == null ? null : (RangeImpl) getOptions.getFieldRange();
        if (range != null && (prefix.size() >= fields.size() || !fields.get(prefix.size()).equals(range.getFieldName()))) {
            throw new IllegalArgumentException("The range must be of the first index field not set: " + range.getFieldName());
        }
        final List<Row> rows = new ArrayList<>();
        for (RowImpl row : table.rows.values()) {
            boolean matches = true;
            for (int i = 0; matches && i < prefix.size(); i++) {
                matches = Values.compare(row.get(fields.get(i)), prefix.get(i)) == 0 && !(row.get(fields.get(i)) instanceof Values.Null);
            }
            if (matches && (range == null || range.contains(row.get(range.getFieldName())))) {
                rows.add(row);
            }
        }
        rows.sort(new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                for (String field : fields) {
                    final int c = Values.compare(a.get(field), b.get(field));
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
        return iterator(rows, iterateOptions);
    }

    private static TableIterator<Row> iterator(List<Row> rows, TableIteratorOptions options) {
        if (options != null && options.getDirection() == Direction.REVERSE) {
            Collections.reverse(rows);
        }
        final Iterator<Row> each = rows.iterator();
        return new TableIterator<Row>() {
            @Override
            public boolean hasNext() {
                return each.hasNext();
            }

            @Override
            public Row next() {
                return each.next();
            }

            @Override
            public void close() {
            }
        };
    }

    private Version write(TableImpl table, List<FieldValue> key, RowImpl row) {
        final Version version = new Version(storeId, versions.incrementAndGet());
        table.rows.put(key, row.stored(version));
        return version;
    }

    /**
     * The ReturnRow and WriteOptions are ignored here, so prevRow is never filled, unlike the
     * library, which fills it with the previous row or version as asked.
     */
    @Override
    public synchronized Version put(Row row, ReturnRow prevRow, WriteOptions options) {
        final TableImpl table = tableOf(row);
        return write(table, table.fullKey((RowImpl) row), (RowImpl) row);
    }

    @Override
    public synchronized Version putIfAbsent(Row row, ReturnRow prevRow, WriteOptions options) {
        final TableImpl table = tableOf(row);
        final List<FieldValue> key = table.fullKey((RowImpl) row);
        return table.rows.containsKey(key) ? null : write(table, key, (RowImpl) row);
    }

    @Override
    public synchronized Version putIfPresent(Row row, ReturnRow prevRow, WriteOptions options) {
        final TableImpl table = tableOf(row);
        final List<FieldValue> key = table.fullKey((RowImpl) row);
        return table.rows.containsKey(key) ? write(table, key, (RowImpl) row) : null;
    }

    @Override
    public synchronized Version putIfVersion(Row row, Version matchVersion, ReturnRow prevRow, WriteOptions options) {
        final TableImpl table = tableOf(row);
        final List<FieldValue> key = table.fullKey((RowImpl) row);
        final RowImpl existing = table.rows.get(key);
        return existing != null && existing.getVersion().equals(matchVersion) ? write(table, key, (RowImpl) row) : null;
    }

    @Override
    public synchronized boolean delete(PrimaryKey key, ReturnRow prevRow, WriteOptions options) {
        final TableImpl table = tableOf(key);
        return table.rows.remove(table.fullKey((RowImpl) key)) != null;
    }

    @Override
    public synchronized boolean deleteIfVersion(PrimaryKey key, Version matchVersion, ReturnRow prevRow, WriteOptions options) {
        final TableImpl table = tableOf(key);
        final List<FieldValue> full = table.fullKey((RowImpl) key);
        final RowImpl existing = table.rows.get(full);
        if (existing != null && existing.getVersion().equals(matchVersion)) {
            table.rows.remove(full);
            return true;
        }
        return false;
    }

    @Override
    public synchronized int multiDelete(PrimaryKey key, MultiRowOptions getOptions, WriteOptions options) {
        final TableImpl table = tableOf(key);
        final List<Row> rows = matching(table, (RowImpl) key, getOptions);
        for (Row row : rows) {
            table.rows.remove(table.fullKey((RowImpl) row));
        }
        return rows.size();
    }

    @Override
    public synchronized ExecutionFuture execute(String statement) {
        new Ddl(this).run(statement);
        final Statement done = new Statement(++plans);
        statements.put(done.getPlanId(), done);
        return done;
    }

    @Override
    public StatementResult executeSync(String statement) {
        return execute(statement).getLastStatus();
    }

    @Override
    public synchronized ExecutionFuture getFuture(int planId) {
        final Statement statement = statements.get(planId);
        if (statement == null) {
            throw new IllegalArgumentException("No statement has plan " + planId);
        }
        return statement;
    }
}
