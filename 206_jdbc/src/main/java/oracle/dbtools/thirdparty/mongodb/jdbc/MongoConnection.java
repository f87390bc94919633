/*
 * Opens a MongoDB client from a jdbc:mongodb URL and connection properties, and hands out JDBC
 * statements and metadata bound to it. The constructor parses the URL with MongoURL, then connects
 * with or without a credential depending on the "user" property. It then selects the URL's
 * database, which statements reach through getMongoDB. Schema and catalog both report that
 * database's name. close releases the client and nulls the field, and isClosed reads that null
 * field, so a second close does nothing.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef.AMongoConnection;

public class MongoConnection extends AMongoConnection {

    private MongoURL _mongoURL = null;
    private MongoClient _mongoClient = null;

    private MongoDatabase _mongoDB = null;

    public MongoConnection(String url, Properties props) throws SQLException {
        _mongoURL = new MongoURL(url);
        MongoCredential credential = null;

        // With a non-null "user" property, a credential checked against the "admin" database is
        // built from "user" and "password"; otherwise the client connects without credentials.
        if (props.containsKey("user")  && props.get("user") != null) {
            //todo: what do we tell mongo for the database name
            credential = MongoCredential.createCredential((String) props.get("user"), "admin", ((String) props.get("password")).toCharArray());
            _mongoClient = new MongoClient(new ServerAddress(_mongoURL.getServer(), _mongoURL.getPort()), credential, MongoClientOptions.builder().build());
        } else {
            _mongoClient = new MongoClient(_mongoURL.getServer(), _mongoURL.getPort());
        }

        // The database handle is fetched once here, and statements created from this connection
        // reach it through getMongoDB.
        _mongoDB = _mongoClient.getDatabase(_mongoURL.getDatabase());
    }

    public MongoDatabase getMongoDB(){
        return _mongoDB;
    }

    @Override
    public Statement createStatement() throws SQLException {
        return new MongoStatement(this);
    }

    @Override
    public PreparedStatement prepareStatement (String sql) throws SQLException {
        return new MongoPreparedStatement(this, sql);
    }

    @Override
    public String getSchema()  throws SQLException{
        return _mongoDB.getName();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return new MongoDatabaseMetadata(this);
    }

    @Override
    public String getCatalog() throws SQLException {
        return _mongoDB.getName();
    }

    @Override
    public void close() throws SQLException {
        if (_mongoClient != null){
            _mongoClient.close();
            _mongoClient = null;
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        if (_mongoClient == null){
            return true;
        } else {
            return false;
        }
    }
}
