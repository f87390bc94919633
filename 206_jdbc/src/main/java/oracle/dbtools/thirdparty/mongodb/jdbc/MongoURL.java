package oracle.dbtools.thirdparty.mongodb.jdbc;

import java.sql.SQLException;

public class MongoURL {
    private String _server = null;
    private int _port = 27017;
    private String _database = null;

    public static final String URLPREFIX = "jdbc:mongodb://";

    public  MongoURL(String url) throws SQLException {
        if (!url.startsWith(URLPREFIX)) {
            throw new SQLException("MongoDB URL not recognized");
        }
        String temp1 = url.substring(URLPREFIX.length());
        if (temp1.indexOf(':') < 0) { // no port: the default one
            temp1 = temp1.replaceFirst("/|$", ":" + _port + "$0");
        }
        String[] parts = temp1.split(":");
        String[] parts2 = null;

        _server = parts[0];
        parts2 = parts[1].split("/");
        // A non-numeric port raises NumberFormatException; without a "/db" part the database stays
        // null.
        _port = Integer.parseInt(parts2[0]);
        if (parts2.length > 1){
            _database = parts2[1];
        }
    }

    public String getServer(){
        return _server;
    }

    public int getPort(){
        return _port;
    }

    public String getDatabase(){
        return _database;
    }

    public String getUserName(){
        return null;
    }

    public char[]  getPassword(){
        return null;
    }
}
