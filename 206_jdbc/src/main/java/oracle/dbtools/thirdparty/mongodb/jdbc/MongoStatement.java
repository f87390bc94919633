package oracle.dbtools.thirdparty.mongodb.jdbc;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObjectCodecProvider;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef.AMongoResultSet;
import oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef.AMongoStatement;

import org.bson.Document;
import org.bson.codecs.BsonValueCodecProvider;
import org.bson.codecs.ValueCodecProvider;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistries;

/**
 * Turns each query string into a NoSQL task and maps the task to a MongoResultSet. A task with no
 * branch here returns null.
 */
public class MongoStatement extends AMongoStatement {

    private MongoConnection _conn = null;
    private int _fetchSize = 10;
    private ResultSet _rs = null;

    public MongoStatement(MongoConnection connection){
        _conn = connection;
    }

    @Override
    public boolean execute(String query) throws SQLException {
        _rs = executeQuery(query);
        return true;
    }

    @Override
    public ResultSet executeQuery(String query) throws SQLException {
        //todo: add a timeout this essentially locks up the client until
        // response is received from db.  Only an issue if the driver were
        // to be used elsewhere

        AMongoResultSet rs = null;
        MongoCollection<Document> collection = null;

        // Parse the statement to determine the task
        NoSQL sql = new NoSQL(query);

        if (sql.getTask() == NoSQL.Task.GETCOLLECTIONNAMES) {
            MongoCursor<String> names = _conn.getMongoDB().listCollectionNames().iterator();
            rs = new MongoResultSet(names, sql.getResultSetType(), this);
        } else if (sql.getTask() == NoSQL.Task.FIND) {

            collection = _conn.getMongoDB().getCollection(sql.getCollection());

            // The fetch size is applied as the batch size of each cursor created below.
            int batchSize = getFetchSize();

            MongoCursor<Document> cursor = null;
            int limit = sql.getLimit();
            if (sql.hasCriteria()){

                Criteria criteria = sql.getCriteria();
                BasicDBObject queryObj1 = (BasicDBObject) criteria.getQuery();
                // A limit of -1 means no limit. Without criteria, -2 means an empty result with no
                // query sent.
                if (limit == -1) {
                    // The filter is encoded with the BSON value codecs, the values' (an ObjectId) and
                    // the filter's own (a BasicDBObject) before it is passed to find().
                    cursor = collection.find(queryObj1.toBsonDocument(Document.class, CodecRegistries.fromProviders(
                            new CodecProvider[]{new BsonValueCodecProvider(), new ValueCodecProvider(), new DBObjectCodecProvider()}))).batchSize(batchSize).iterator();
                } else {
                    cursor = collection.find(queryObj1.toBsonDocument(Document.class, CodecRegistries.fromProviders(
                            new CodecProvider[]{new BsonValueCodecProvider(), new ValueCodecProvider(), new DBObjectCodecProvider()}))).limit(limit).batchSize(batchSize).iterator();
                }
            } else {
                if (limit == -1) {
                    cursor = collection.find().batchSize(batchSize).iterator();
                } else if (limit == -2){
                    cursor = null;
                    rs = new MongoResultSetEmpty();
                } else {
                    cursor = collection.find().limit(limit).batchSize(batchSize).iterator();
                }
            }

            if (cursor != null){
                // In doc mode the cursor built above is read, closed and joined into one JSON
                // array string, so the result is a single row.
                if (sql.getResultSetType() == MongoResultSet.RESULTSETTYPE.doc){
                    try {
                        String arrayOfDoc = StreamSupport.stream(Spliterators.spliteratorUnknownSize(cursor, 0), false).map(Document::toJson).collect(Collectors.joining(", ", "[", "]"));
                        rs = new MongoResultSet(arrayOfDoc, sql.getResultSetType(), this);
                    } finally {
                        cursor.close();
                    }
                } else {
                    rs = new MongoResultSet(cursor, sql.getResultSetType(), this);
                }
            }

        }  else if (sql.getTask() == NoSQL.Task.EVAL) {
                //todo: do we need to process at all or just return
                // whatever comes back.
                Object obj = null;
                rs = new MongoResultSet(obj, sql.getResultSetType(), this);
        } else if (sql.getTask() == NoSQL.Task.STATS) {
            Document cmd = null;
            // The split is on dots, except one after "system" or one before "users" or "version",
            // so a name such as "db.system.users.stats()" keeps its system part. Fewer than three
            // pieces leaves cmd null.
            String[] stringtemp = sql.getStmt().split("(?<!system)\\.(?!(users)|(version))");
            if (stringtemp.length >= 3){
                cmd = _conn.getMongoDB().runCommand(new Document("collStats", stringtemp[1]));
            }
            rs = new MongoResultSet(cmd, sql.getResultSetType(), this);
        } else if (sql.getTask() == NoSQL.Task.COMMAND) {
            rs = new MongoResultSet(null, sql.getResultSetType(), this);
        }
        return rs;
    }

    @Override
    public Connection getConnection() throws SQLException{
        return _conn;
    }

    @Override
    public void close() throws SQLException {

    }

    @Override
    public void cancel() throws SQLException {

    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {

    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        _fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return _fetchSize;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return _rs;
    }
}
