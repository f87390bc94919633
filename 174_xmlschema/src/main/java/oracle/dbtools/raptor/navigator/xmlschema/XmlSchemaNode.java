/*
 * Reads and writes XML schema source kept in a database connection. createReader looks up the
 * schema object through the connection's Database model using the node's ConnectionName, TYPE,
 * SCHEMA and NAME properties, and marks the node read-only once found. saveImpl acts only on a
 * dirty node: for a database URL it binds the buffer text and those properties into the
 * RegisterXMLSchema query and runs it, and on success clears the dirty flag and locks the node,
 * its buffer and the current editor against edits. Other URLs use the parent's save.
 */
package oracle.dbtools.raptor.navigator.xmlschema;

import java.awt.Component;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.ElementAttributes;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.SourceObject;
import oracle.javatools.db.ora.XMLSchema;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.ui.SectionView;

public class XmlSchemaNode extends DatabaseSourceNode {

    /**
     * Nested holder, so the SQL definitions resource is read only when XML is first used.
     */
    private static class QuerySupport {
        private static final QueryXMLSupport XML = QueryXMLSupport.getQueryXMLSupport(new MetaResource(XmlSchemaNode.class.getClassLoader(),
            "/oracle/dbtools/raptor/navigator/xmlschema/XmlSchemaSQL.xml"));
    }

    /**
     * Returns true unconditionally, whatever setReadOnly was given.
     */
    public boolean isReadOnly() {
        return true;
    }
    
    protected void saveImpl() throws IOException {
        if (isDirty()) {
            if (DBURLFormatHelper.isDBURL(getURL())) {
                String name = (String) getProperty("ConnectionName");
                
                Map<String, Object> binds = new HashMap<String, Object>();

                // fill in bind map
                binds.put("URL", getProperty("NAME"));
                // The DOC bind is the entire buffer, from offset 0 up to its length.
                TextBuffer text = getTextBufferDirectly();
                binds.put("DOC", text.getString(0, text.getLength()));
                binds.put("OWNER", getProperty("SCHEMA"));
                // registered as local unless the schema in the buffer is global
                boolean dflt = true;
                SourceObject na = getDBObjectFromBuffer();
                if (na instanceof XMLSchema) {
                    dflt = !((XMLSchema) na).isGlobal();
                }
                binds.put("LOCAL", dflt ? 1 : 0);
                
                // The query is looked up for this connection; a null result means no variant fits
                // the database, which is reported as a bad version.
                Query q = QuerySupport.XML.getQuery("RegisterXMLSchema", DefaultConnectionIdentifier.createIdentifier(name,null));
                if (q == null) {
                    throw new IOException(XmlSchema.getString(XmlSchema.XMLSCHEMA_BAD_VERSION));
                }
                DBUtil dbUtil = DBUtil.getInstance(name);
                // A false result is turned into an IOException, wrapping the connection's last
                // SQLException when there is one and using the generic save-error message
                // otherwise.
                if (!dbUtil.execute(q.getSql(), binds)) {
                    SQLException sqlex = dbUtil.getLastException();
                    if (sqlex != null) {
                        throw new IOException(sqlex);
                    } else {
                        throw new IOException(XmlSchema.getString(XmlSchema.XMLSCHEMA_SAVE_ERROR));
                    }
                } else {
                    markDirty(false);
                    
                    // and lock it for editing
                    Editor ed = EditorManager.getEditorManager().getCurrentEditor();
                    // The editor is locked only when it is showing this very node.
                    if (ed.getContext().getNode() == this) {
                        if (ed instanceof CodeEditor) {
                            final CodeEditor ce = (CodeEditor) ed;
                            // The protect call on the editor pane is deferred to the Swing event
                            // thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    Component gui = ce.getGUI();
                                    if (gui instanceof SectionView) {
                                        if (((SectionView) gui).getWrappedComponent() instanceof BasicEditorPane) {
                                            ((BasicEditorPane) ((SectionView) gui).getWrappedComponent()).setProtected(true);
                                        }
                                    }
                                }

                            });
                        }
                    }
                    // After a successful register, read-only is set on the node, on its attributes
                    // (read-only and non-editable) and on the text buffer.
                    setReadOnly(true);
                    getAttributes().set(ElementAttributes.READ_ONLY);
                    getAttributes().set(ElementAttributes.NON_EDITABLE);
                    text.setReadOnly(true);
                }
            } else {
                super.saveImpl();
            }
        }
    }

    protected Reader createReader(URL url) throws IOException {
        StringReader reader = null;
        String conName = (String) getProperty("ConnectionName");
        try {
            Database dbex = Connections.getInstance().getDatabase(conName, false);
            // The fetched object is cast to XMLSchema, so TYPE must name a schema object type.
            XMLSchema xs = (XMLSchema) dbex.getObject((String) getProperty("TYPE"), dbex.getSchema((String) getProperty("SCHEMA")),
                (String) getProperty("NAME"));
            // When no object is found the method returns null and leaves the node's flags
            // unchanged.
            if (xs != null) {
                this.setReadOnly(true);
                getAttributes().set(ElementAttributes.READ_ONLY);
                getAttributes().set(ElementAttributes.NON_EDITABLE);
                xs.getProperties();
                String ret = xs.getSchemaText();
                // A schema with no text yields an empty reader rather than null.
                if (ret != null) {
                    reader = new StringReader(ret);
                } else {
                    reader = new StringReader("");
                }
            }
        } catch (DBException dbex) {
            // Only the message of the DBException is carried into the IOException.
            throw new IOException(dbex.getMessage());
        }
        return reader;
    }
}
