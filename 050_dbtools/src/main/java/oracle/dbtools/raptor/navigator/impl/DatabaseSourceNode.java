package oracle.dbtools.raptor.navigator.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.SourceObject;

/**
 * A node whose text is the source of a database object, at a database URL. Its properties
 * "ConnectionName", "SCHEMA", "TYPE" and "NAME" are read from the URL; opening reads the text
 * through {@link #createReader(URL)}.
 */
public class DatabaseSourceNode extends TextNode implements DatabaseNode {
    /** The object the node stands for, as the navigator lists it, where a subclass keeps one. */
    protected oracle.dbtools.raptor.navigator.db.model.DBObjectInstance m_node;

    public DatabaseSourceNode() {
    }

    public DatabaseSourceNode(URL url) {
        super(url);
    }

    public String getObjectType() {
        return DBURLFormatHelper.getBaseType(getURL());
    }

    public String getObjectName() {
        return DBURLFormatHelper.getName(getURL());
    }

    /** The object's name, decoded from its database URL (a name with a space showed a "+"); a file's name otherwise. */
    public String getShortLabel() {
        return DBURLFormatHelper.getName(getURL()) != null ? getObjectName() : super.getShortLabel();
    }

    /** The name of the object whose source the node holds. */
    public String getSrcName() {
        return getObjectName();
    }

    /** A property of the object the node shows, or null. */
    public Object getProperty(String key) {
        URL url = getURL();
        switch (key) {
            case "ConnectionName":
                return DBURLFormatHelper.getConnectionName(url);
            case "SCHEMA":
                return DBURLFormatHelper.getSchema(url);
            case "TYPE":
                return DBURLFormatHelper.getBaseType(url);
            case "NAME":
                return DBURLFormatHelper.getName(url);
            default:
                return null;
        }
    }

    /** The buffer as it is, without opening the node. */
    protected TextBuffer getTextBufferDirectly() {
        return getTextBuffer();
    }

    /** The node's object with the buffer's text as its source. */
    protected SourceObject getDBObjectFromBuffer() {
        return new SourceObject((String) getProperty("TYPE"), new oracle.javatools.db.Schema((String) getProperty("SCHEMA")),
            (String) getProperty("NAME"), getTextBuffer().getString());
    }

    protected void openImpl() throws IOException {
        if (!DBURLFormatHelper.isDBURL(getURL())) {
            super.openImpl();
            return;
        }
        Reader r = createReader(getURL());
        if (r != null) {
            StringBuilder b = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = r.read(buf)) > 0;) {
                b.append(buf, 0, n);
            }
            getTextBuffer().setText(b.toString());
        }
    }

    /** Reads the object's source from its connection; null when the object is not there. A file's node reads its file. */
    protected Reader createReader(URL url) throws IOException {
        if (!DBURLFormatHelper.isDBURL(url)) {
            return super.createReader(url);
        }
        try {
            Database db = Connections.getInstance().getDatabase((String) getProperty("ConnectionName"), false);
            SourceObject o = db.getObject((String) getProperty("TYPE"), db.getSchema((String) getProperty("SCHEMA")),
                (String) getProperty("NAME"));
            return o == null ? null : new StringReader(o.getSource() == null ? "" : o.getSource());
        } catch (DBException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
