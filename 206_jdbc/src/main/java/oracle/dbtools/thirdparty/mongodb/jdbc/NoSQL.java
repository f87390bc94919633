package oracle.dbtools.thirdparty.mongodb.jdbc;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One statement of the driver, written as in the MongoDB shell, and the task it asks for:
 * {@code db.getCollectionNames()}, {@code db.NAME.find({criteria}).limit(N)} (rows of the
 * collection; {@code .toArray()} at the end gives the collection as one JSON array),
 * {@code db.NAME.stats()}, {@code db.eval(...)}; any other {@code db.} call is a command.
 */
public class NoSQL {

    public enum Task { GETCOLLECTIONNAMES, FIND, EVAL, STATS, COMMAND }

    private static final Pattern FIND = Pattern.compile(
            "db\\.(.+?)\\.find\\((.*?)\\)((?:\\s*\\.\\w+\\([^)]*\\))*)\\s*;?", Pattern.DOTALL);
    private static final Pattern LIMIT = Pattern.compile("\\.limit\\(\\s*(-?\\d+)\\s*\\)");

    private final String _stmt;
    private Task _task = Task.COMMAND;
    private String _collection = null;
    private Criteria _criteria = null;
    private int _limit = -1;
    private MongoResultSet.RESULTSETTYPE _resultSetType = MongoResultSet.RESULTSETTYPE.table;

    public NoSQL(String stmt) throws SQLException {
        if (stmt == null || !stmt.trim().startsWith("db.")) {
            throw new MongoSQLException.BadSQL(stmt);
        }
        _stmt = stmt.trim();
        String s = _stmt.endsWith(";") ? _stmt.substring(0, _stmt.length() - 1).trim() : _stmt;
        Matcher find = FIND.matcher(s);
        if (s.matches("db\\.getCollectionNames\\(\\s*\\)")) {
            _task = Task.GETCOLLECTIONNAMES;
        } else if (find.matches()) {
            _task = Task.FIND;
            _collection = find.group(1);
            String criteria = find.group(2).trim();
            if (criteria.length() > 0 && !criteria.matches("\\{\\s*\\}")) {
                _criteria = new Criteria(criteria);
            }
            Matcher limit = LIMIT.matcher(find.group(3));
            if (limit.find()) {
                _limit = Integer.parseInt(limit.group(1));
            }
            if (find.group(3).contains(".toArray(")) {
                _resultSetType = MongoResultSet.RESULTSETTYPE.doc;
            }
        } else if (s.matches("(?s)db\\.eval\\(.*\\)")) {
            _task = Task.EVAL;
        } else if (s.matches("db\\..+\\.stats\\(\\s*\\)")) {
            _task = Task.STATS;
            _collection = s.substring(3, s.lastIndexOf(".stats("));
        }
    }

    public Task getTask() {
        return _task;
    }

    public String getStmt() {
        return _stmt;
    }

    public String getCollection() {
        return _collection;
    }

    public boolean hasCriteria() {
        return _criteria != null;
    }

    public Criteria getCriteria() {
        return _criteria;
    }

    /** The rows asked for; -1 for all, -2 for none. */
    public int getLimit() {
        return _limit;
    }

    public MongoResultSet.RESULTSETTYPE getResultSetType() {
        return _resultSetType;
    }
}
