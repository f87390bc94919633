// Stand-in for the maker's XMLType class (oracle.xdb), which no registry serves: an XML document
// value held as its text.
package oracle.xdb;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.CLOB;
import oracle.sql.OPAQUE;

public class XMLType {
    private final String m_text;

    private XMLType(String text) {
        m_text = text;
    }

    /** The XML held in an opaque value: its bytes as UTF-8 text. */
    public static XMLType createXML(OPAQUE opaque) throws SQLException {
        return new XMLType(new String(opaque.getBytes(), StandardCharsets.UTF_8));
    }

    public static XMLType createXML(Connection conn, Clob clob) throws SQLException {
        return new XMLType(clob.getSubString(1, (int) clob.length()));
    }

    public static XMLType createXML(Connection conn, InputStream in) throws SQLException {
        try {
            return new XMLType(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }

    public static XMLType createXML(Connection conn, String xml) throws SQLException {
        return new XMLType(xml);
    }

    public String getStringVal() throws SQLException {
        return m_text;
    }

    /** The XML text as a character LOB. */
    public CLOB getClobVal() throws SQLException {
        CLOB clob = CLOB.createTemporary(null, false, CLOB.DURATION_SESSION);
        clob.setString(1, m_text);
        return clob;
    }
}
