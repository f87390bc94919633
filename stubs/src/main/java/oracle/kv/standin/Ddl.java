// Stand-in for the key-value store client library (the maker's library, not served): the statements that make
// and drop tables and indexes:
//   CREATE TABLE [IF NOT EXISTS] name [COMMENT "text"] (field type [NOT NULL] [DEFAULT value]
//       [COMMENT "text"], ..., PRIMARY KEY ([SHARD(field, ...),] field, ...)[, COMMENT "text"])
//   DROP TABLE [IF EXISTS] name
//   CREATE INDEX [IF NOT EXISTS] name ON table (field, ...) [COMMENT "text"]
//   DROP INDEX [IF EXISTS] name ON table
// with types INTEGER, LONG, DOUBLE, FLOAT, STRING, BOOLEAN, BINARY, BINARY(size), ENUM(value, ...), ARRAY(type),
// MAP(type), RECORD(field type, ...). A child table is named parent.child and has its parent's
// key fields first. A statement that cannot be run is refused with IllegalArgumentException.
package oracle.kv.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldValue;

final class Ddl {
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:([A-Za-z_][A-Za-z0-9_.]*)|(-?[0-9]+(?:\\.[0-9]+)?)|\"((?:[^\"\\\\]|\\\\.)*)\"|'([^']*)'|([(),]))");

    private final MemoryTableAPI store;
    private final List<String> tokens = new ArrayList<>();
    private final List<Character> kinds = new ArrayList<>();
    private int at;

    Ddl(MemoryTableAPI store) {
        this.store = store;
    }

    void run(String statement) {
        final String text = statement.trim().replaceAll(";\\s*$", "");
        final Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (end < text.length()) {
            if (!m.find(end) || m.start() != end) {
                throw new IllegalArgumentException("Cannot read the statement at: " + text.substring(end));
            }
            for (int group = 1; group <= 5; group++) {
                if (m.group(group) != null) {
                    tokens.add(m.group(group));
                    kinds.add("inssp".charAt(group - 1));
                }
            }
            end = m.end();
            while (end < text.length() && Character.isWhitespace(text.charAt(end))) {
                end++;
            }
        }
        if (word("CREATE")) {
            if (word("TABLE")) {
                createTable();
            } else if (word("INDEX")) {
                createIndex();
            } else {
                throw unexpected();
            }
        } else if (word("DROP")) {
            if (word("TABLE")) {
                dropTable();
            } else if (word("INDEX")) {
                dropIndex();
            } else {
                throw unexpected();
            }
        } else {
            // Any other statement is refused here, unlike the library, which also runs statements
            // such as ALTER TABLE, DESCRIBE and SHOW.
            throw new IllegalArgumentException("The statement is not supported: " + text);
        }
        if (at < tokens.size()) {
            throw unexpected();
        }
    }

    private boolean word(String keyword) {
        if (at < tokens.size() && kinds.get(at) == 'i' && tokens.get(at).equalsIgnoreCase(keyword)) {
            at++;
            return true;
        }
        return false;
    }

    private void expectWord(String keyword) {
        if (!word(keyword)) {
            throw unexpected();
        }
    }

    private boolean punct(String p) {
        if (at < tokens.size() && kinds.get(at) == 'p' && tokens.get(at).equals(p)) {
            at++;
            return true;
        }
        return false;
    }

    private void expect(String p) {
        if (!punct(p)) {
            throw unexpected();
        }
    }

    private String name() {
        if (at < tokens.size() && kinds.get(at) == 'i') {
            return tokens.get(at++);
        }
        throw unexpected();
    }

    private IllegalArgumentException unexpected() {
        return new IllegalArgumentException(at < tokens.size() ? "Unexpected: " + tokens.get(at) : "The statement ends too soon");
    }

    private String comment() {
        if (word("COMMENT")) {
            if (at < tokens.size() && kinds.get(at) == 's') {
                return tokens.get(at++);
            }
            throw unexpected();
        }
        return null;
    }

    private List<String> names() {
        final List<String> names = new ArrayList<>();
        expect("(");
        do {
            names.add(name());
        } while (punct(","));
        expect(")");
        return names;
    }

    private boolean ifNotExists() {
        if (word("IF")) {
            expectWord("NOT");
            expectWord("EXISTS");
            return true;
        }
        return false;
    }

    private boolean ifExists() {
        if (word("IF")) {
            expectWord("EXISTS");
            return true;
        }
        return false;
    }

    private FieldDef type(String description) {
        final String type = name().toUpperCase();
        switch (type) {
            case "INTEGER":
                return new Defs.Def(FieldDef.Type.INTEGER, description);
            case "LONG":
                return new Defs.Def(FieldDef.Type.LONG, description);
            case "DOUBLE":
                return new Defs.Def(FieldDef.Type.DOUBLE, description);
            case "FLOAT":
                return new Defs.Def(FieldDef.Type.FLOAT, description);
            case "STRING":
                return new Defs.Def(FieldDef.Type.STRING, description);
            case "BOOLEAN":
                return new Defs.Def(FieldDef.Type.BOOLEAN, description);
            case "BINARY":
                if (punct("(")) {
                    final int size = Integer.parseInt(tokens.get(at++));
                    expect(")");
                    return new Defs.Fixed(size, description);
                }
                return new Defs.Def(FieldDef.Type.BINARY, description);
            case "ENUM":
                return new Defs.Enum(names().toArray(new String[0]), description);
            case "ARRAY": {
                expect("(");
                final FieldDef element = type(null);
                expect(")");
                return new Defs.Array(element, description);
            }
            case "MAP": {
                expect("(");
                final FieldDef element = type(null);
                expect(")");
                return new Defs.Map_(element, description);
            }
            case "RECORD": {
                final Defs.Record record = new Defs.Record(description);
                expect("(");
                do {
                    field(record);
                } while (punct(","));
                expect(")");
                return record;
            }
            // TIMESTAMP, NUMBER and JSON end here as not a type, though the library's table
            // statements accept them.
            default:
                throw new IllegalArgumentException("Not a type: " + type);
        }
    }

    /** A field and its type and options, added to the record. */
    private void field(Defs.Record record) {
        final String name = name();
        final int typeAt = at;
        FieldDef def = type(null);
        boolean nullable = true;
        String defaultText = null;
        String description = null;
        while (true) {
            if (word("NOT")) {
                expectWord("NULL");
                nullable = false;
            } else if (word("DEFAULT")) {
                if (at >= tokens.size() || kinds.get(at) == 'p') {
                    throw unexpected();
                }
                defaultText = tokens.get(at++);
            } else if (at < tokens.size() && kinds.get(at) == 'i' && tokens.get(at).equalsIgnoreCase("COMMENT")) {
                description = comment();
            } else {
                break;
            }
        }
        if (description != null) {
            final int after = at;
            at = typeAt;
            def = type(description);
            at = after;
        }
        record.add(name, def, nullable, defaultText == null ? null : value(def, defaultText, name));
    }

    private static FieldValue value(FieldDef def, String text, String name) {
        try {
            switch (def.getType()) {
                case INTEGER:
                    return Values.scalar(def, Integer.valueOf(text), name);
                case LONG:
                    return Values.scalar(def, Long.valueOf(text), name);
                case DOUBLE:
                    return Values.scalar(def, Double.valueOf(text), name);
                case FLOAT:
                    return Values.scalar(def, Float.valueOf(text), name);
                case BOOLEAN:
                    return Values.scalar(def, Boolean.valueOf(text), name);
                case ENUM:
                    return Values.enumeration(def, text, name);
                case STRING:
                    return Values.scalar(def, text, name);
                default:
                    throw new IllegalArgumentException("Field " + name + " cannot have a default");
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a value of field " + name + ": " + text);
        }
    }

    private void createTable() {
        final boolean ifNotExists = ifNotExists();
        final String fullName = name();
        String description = comment();
        if (store.getTable(fullName) != null) {
            if (ifNotExists) {
                skipRest();
                return;
            }
            throw new IllegalArgumentException("Table exists: " + fullName);
        }
        final int dot = fullName.lastIndexOf('.');
        final TableImpl parent = dot < 0 ? null : (TableImpl) store.getTable(fullName.substring(0, dot));
        if (dot >= 0 && parent == null) {
            throw new IllegalArgumentException("No parent table: " + fullName.substring(0, dot));
        }
        final String name = fullName.substring(dot + 1);
        final Defs.Record record = new Defs.Record(description);
        final List<String> primaryKey = new ArrayList<>();
        final List<String> shardKey = new ArrayList<>();
        if (parent != null) {
            for (String key : parent.getPrimaryKey()) {
                record.add(key, parent.getField(key), false, null);
                primaryKey.add(key);
            }
            shardKey.addAll(parent.getShardKey());
        }
        final List<String> ownKey = new ArrayList<>();
        final List<String> ownShard = new ArrayList<>();
        expect("(");
        do {
            if (word("PRIMARY")) {
                expectWord("KEY");
                expect("(");
                if (word("SHARD")) {
                    ownShard.addAll(names());
                    ownKey.addAll(ownShard);
                    if (punct(",")) {
                        do {
                            ownKey.add(name());
                        } while (punct(","));
                    }
                } else {
                    do {
                        ownKey.add(name());
                    } while (punct(","));
                }
                expect(")");
            } else if (at + 1 < tokens.size() && kinds.get(at + 1) == 's' && tokens.get(at).equalsIgnoreCase("COMMENT")) {
                description = comment();
            } else {
                field(record);
            }
        } while (punct(","));
        expect(")");
        if (ownKey.isEmpty()) {
            throw new IllegalArgumentException("The table has no primary key: " + fullName);
        }
        for (String key : ownKey) {
            final FieldDef def = record.getField(key);
            if (def == null || !def.isValidKeyField()) {
                throw new IllegalArgumentException("Not a key field: " + key);
            }
        }
        primaryKey.addAll(ownKey);
        if (parent == null) {
            shardKey.addAll(ownShard.isEmpty() ? ownKey : ownShard);
        }
        final TableImpl table = new TableImpl(name, parent, description, record, primaryKey, shardKey);
        if (parent == null) {
            store.tables.put(name, table);
        } else {
            parent.children.put(name, table);
        }
    }

    private void skipRest() {
        at = tokens.size();
    }

    private void dropTable() {
        final boolean ifExists = ifExists();
        final String fullName = name();
        final TableImpl table = (TableImpl) store.getTable(fullName);
        if (table == null) {
            if (ifExists) {
                return;
            }
            throw new IllegalArgumentException("No such table: " + fullName);
        }
        if (!table.children.isEmpty()) {
            throw new IllegalArgumentException("The table has child tables: " + fullName);
        }
        if (table.getParent() == null) {
            store.tables.remove(table.getName());
        } else {
            ((TableImpl) table.getParent()).children.remove(table.getName());
        }
    }

    private void createIndex() {
        final boolean ifNotExists = ifNotExists();
        final String name = name();
        expectWord("ON");
        final String tableName = name();
        final TableImpl table = (TableImpl) store.getTable(tableName);
        if (table == null) {
            throw new IllegalArgumentException("No such table: " + tableName);
        }
        final List<String> fields = names();
        final String description = comment();
        if (table.indexes.containsKey(name)) {
            if (ifNotExists) {
                return;
            }
            throw new IllegalArgumentException("Index exists: " + name);
        }
        for (String field : fields) {
            final FieldDef def = table.getField(field);
            if (def == null || !def.isValidIndexField()) {
                throw new IllegalArgumentException("Not a field that can be indexed: " + field);
            }
        }
        table.indexes.put(name, new IndexImpl(name, description, table, fields));
    }

    private void dropIndex() {
        final boolean ifExists = ifExists();
        final String name = name();
        expectWord("ON");
        final String tableName = name();
        final TableImpl table = (TableImpl) store.getTable(tableName);
        if (table == null) {
            throw new IllegalArgumentException("No such table: " + tableName);
        }
        if (table.indexes.remove(name) == null && !ifExists) {
            throw new IllegalArgumentException("No such index: " + name);
        }
    }
}
