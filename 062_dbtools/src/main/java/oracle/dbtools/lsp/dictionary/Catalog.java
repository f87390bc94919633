/*
 * Keeps one database connection and a default user, records symbols found while parsing, and
 * resolves those symbols against the Oracle data dictionary. Each recordSymbol overload stores a
 * SymbolContext in the inherited map, keyed by document URL and token start position.
 * getObject(SymbolContext) looks the symbol up in the dictionary's object views, trying DBA_ first
 * and then ALL_, and writes the resolved type and owner back into the symbol.
 * queryObjectDefinition fetches an object's DDL through DBMS_METADATA.GET_DDL. Every query runs on
 * the same connection, so closeConnection ends querying and also drops all recorded symbols.
 */
package oracle.dbtools.lsp.dictionary;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.util.Service;

public class Catalog extends Registry {

    /**
     * Shared by queryObjectDefinition and every getObject call through query(String).
     */
    private Connection connection;
    /**
     * Default schema, used when recordSymbol finds no schema token and when an Item has no owner.
     */
    private String user;

    public Catalog(Connection connection, String user) {
        this.connection = connection;
        this.user = user;
    }

    public Connection getConnection() {
        return connection;
    }

    public void closeConnection() throws SQLException {
        connection.close();
        // The recorded symbols of every document are discarded along with the connection.
        symbols = new HashMap<>();
    }

    /**
     * Schema defaults to user and is replaced by the first token of type's grandparent when one
     * exists. The type name is the token after type's first token, with its last character dropped
     * and the rest uppercased; a five-character token "abcd(" gives "ABCD". That token must not be
     * empty, or substring throws. Any earlier symbol at the same position in the same document is
     * replaced.
     */
    public void recordSymbol(ParseNode symbol, ParseNode type, BackgroundParser parser) {
        String schema = user;
        List<LexerToken> src = parser.src;
        if (type.parent() != null && type.parent().parent() != null) {
            ParseNode grandParent = type.parent().parent();
            schema = src.get(grandParent.from).content;
        }
        String typeName = src.get(type.from + 1).content;
        typeName = typeName.substring(0, typeName.length() - 1).toUpperCase();
        Map<Integer, SymbolContext> tmp = symbols.get(parser.docUrl);
        // A document's map is created on first use.
        if (tmp == null) {
            tmp = new HashMap<>();
            symbols.put(parser.docUrl, tmp);
        }
        tmp.put(symbol.from, new SymbolContext(symbol.from, src.get(symbol.from).content, new String[] { typeName }, schema));
    }

    /**
     * The types are stored as given, and the schema is always the default user.
     */
    public void recordSymbol(ParseNode symbol, String[] types, BackgroundParser parser) {
        String schema = user;
        List<LexerToken> src = parser.src;
        Map<Integer, SymbolContext> tmp = symbols.get(parser.docUrl);
        if (tmp == null) {
            tmp = new HashMap<>();
            symbols.put(parser.docUrl, tmp);
        }
        tmp.put(symbol.from, new SymbolContext(symbol.from, src.get(symbol.from).content, types, schema));
    }

    /**
     * Binds type, name and owner into GET_DDL; a null owner falls back to user. The CLOB is read
     * one character at a time, and its reader and the CLOB are released in the inner finally.
     * Returns null when there is no row or when the DDL is empty. Errors raised while closing the
     * result set or statement are ignored.
     */
    public String queryObjectDefinition(Item obj) throws SQLException, IOException {
        String definitionChunk = "select DBMS_METADATA.GET_DDL(?,?,?) FROM dual\n";
        StringBuilder definitionQuery = new StringBuilder(definitionChunk);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.prepareStatement(definitionQuery.toString());
            stmt.setString(1, obj.type);
            stmt.setString(2, obj.name);
            stmt.setString(3, obj.owner == null ? user : obj.owner);
            rs = stmt.executeQuery();
            StringBuilder content = new StringBuilder();
            if (rs.next()) {
                Clob clob = rs.getClob(1);
                Reader r = clob.getCharacterStream();
                try {
                    int i;
                    while ((i = r.read()) != -1) {
                        content.append((char) i);
                    }
                } finally {
                    r.close();
                    clob.free();
                }
            }
            if (content.length() == 0) {
                return null;
            }
            return content.toString();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Wraps the single type in a one-element array for the array overload.
     */
    public Item getObject(String schema, String type, String name) throws SQLException {
    	return getObject(schema, new String[] { type }, name);
    }

    /**
     * On a match the symbol is narrowed to the one type and owner that were found, so later
     * lookups see the resolved values.
     */
    public Item getObject(SymbolContext symbol) throws SQLException {
    	Item ret = getObject(symbol.owner, symbol.types, symbol.name);
    	if (ret != null) {
    		symbol.types = new String[] { ret.type };
    		symbol.owner = ret.owner;
    	}
    	return ret;
    }
    
    // doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Normalizes schema and name with Service.handleMixedCase, doubles their quotes and inlines
     * them into the SQL text. Besides the given schema, SYS and SYSTEM owners also match. Rows are
     * sorted by Item's type rank and the first one is returned, so a SYNONYM wins over a TABLE.
     * Because Collections.sort is stable, rows of equal rank keep the query's order. Returns null
     * when nothing matches.
     */
    public Item getObject(String schema, String[] types, String oName) throws SQLException {

        String owner = escapeLiteral(Service.handleMixedCase(schema));
        String name = escapeLiteral(Service.handleMixedCase(oName));
        
        // use scope to resolve object: table, view, syns, pack, type, proc, func, trg, etc.
        String typePredicate = "";
        // With one non-null type, filter by equality; with an empty array or a single null, apply
        // no type filter.
        if (types.length == 1 && types[0] != null) {
            typePredicate = "and object_type ='" + escapeLiteral(types[0]) + "'";
        }
        // Several types become an IN list; for example {"TABLE","VIEW"} gives and object_type in
        // ('TABLE','VIEW').
        if (1 <  types.length) {
            StringBuilder list = new StringBuilder("'" + escapeLiteral(types[0]) + "'");
            for (int i = 1; i < types.length; i++) {
                list.append(",'");
                list.append(escapeLiteral(types[i]));
                list.append("'");
            }
            typePredicate = "and object_type in (" + list.toString() + ")";
        }
        
        String query = 
            "select owner,object_type, object_name from all_objects \n" +
            "where object_name = '" + name + "' and owner in ('" + 
            owner + "','SYS', 'SYSTEM')\n" +
            typePredicate;
        LinkedList<Item> ret = query(query);
        Collections.sort(ret);
        if (0 < ret.size()) {
            return ret.getFirst();
        }
        return null;   
    }
    
    public LinkedList<Item> query(String query) throws SQLException {
        return query(query, connection);
    }

    /**
     * Runs a DBA_ rewrite of the query first. On any SQLException it closes that attempt and runs
     * the text unchanged, and an exception from this second run reaches the caller. Rows must have
     * OWNER, OBJECT_TYPE and OBJECT_NAME columns, and at most 10000 items are kept.
     */
    public static LinkedList<Item> query(String query, Connection conn) throws SQLException {
        LinkedList<Item> ret = new LinkedList<Item>();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
        	
            // try to query the DBA table: case for DBA admins
            String dbaVersion = query.replaceAll("all_(?=(?:[^']*'[^']*')*[^']*$)", "Dba_");
            dbaVersion = dbaVersion.replaceAll("ALL_(?=(?:[^']*'[^']*')*[^']*$)", "Dba_");
            stmt = conn.prepareStatement(dbaVersion);
            rs = stmt.executeQuery();
            int cnt = 0;
            // cnt runs from 0 to 9999 while rows are added, so the 10001st row stops the loop.
            while (rs.next() && cnt++ < 10000) {
                Item o = new Item(rs.getString("OBJECT_NAME"), rs.getString("OBJECT_TYPE"), rs.getString("OWNER"));
                ret.add(o);
            }
            return ret;
            
        } catch (SQLException e) {
        	
            // on failure revert back to ALL_
            try {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException ee) {
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException ee) {
                    }
                }
                stmt = conn.prepareStatement(query);
                rs = stmt.executeQuery();
                int cnt = 0;
                while (rs.next() && cnt++ < 10000) {
                    Item o = new Item(rs.getString("OBJECT_NAME"), rs.getString("OBJECT_TYPE"), rs.getString("OWNER"));
                    ret.add(o);
                }
                return ret;
            	
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                        rs = null;
                    } catch (SQLException ee) {
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException ee) {
                    }
                }
            }

        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /*
     * Utility methods
     */

    public static String dictionaryScheleton = "\n- Tables: \n\n- Views: \n\n- Packages: \n\n- Procedures: \n\n- Functions: \n\n- Triggers: \n\n- Other Users: \n\n";

    /**
     * Prefixes every "-", not only those at line starts, with Service.padln("", 4 * level); level
     * 2 asks for width 8.
     */
    public static String indent(String input, int level) {
        String pad = Service.padln("", 4 * level);
        return input.replace("-", pad + "-");
    }

    // builds a connection name of the form user@"connection", both lowercased
    public static String connectionString(String user, String pwd, String conn) {
        // A leading quote strips the first and last characters, so user HR and connection "Dev"
        // (with its quotes) give hr@"dev".
        if (conn.startsWith("\"")) {
            conn = conn.substring(1, conn.length()-1);
        }
        return user.toLowerCase() + "@" + "\"" + conn.toLowerCase() + "\"";
    }
    
}
