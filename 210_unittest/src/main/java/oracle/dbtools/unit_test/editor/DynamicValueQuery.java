/*
 * A code hook holding one SQL query in a PL/SQL code editor; the query is also its description. It
 * writes the query as XML inside CDATA, reads it back from an XML string or an imported element,
 * and lists the dynamic value queries of the repository's library. Edits fire the change listeners
 * on each key release, and the editor is read-only whenever the hook is not editable.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.codehook.CodeHook;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.codehook.PLSQLCodeEditor;
import oracle.dbtools.unit_test.testObjects.UtLibraryRef;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.xml.parser.v2.XMLElement;

/**
 * The query a dynamic test implementation takes its argument values from: each row of it is one
 * run, its columns named as the arguments. Saved as a "dvq" element holding the query.
 */
public class DynamicValueQuery extends CodeHook {
    private final PLSQLCodeEditor _codeEditor = new PLSQLCodeEditor();

    public DynamicValueQuery() {
        // Brings the editor's read-only state in line with isEditable from the start.
        onChangeEditability();
    }

    /** The query of a saved "dvq" XML; "" when there is none. */
    public static String getQueryFromXml(String xml) {
        return UtUtils.getXmlValue(xml, "dvq", "query");
    }

    public String getTitle() {
        return UtAddinArb.getString(UtAddinArb.DVQ_LABEL);
    }

    public String getHookName() {
        return UtAddinArb.getString(UtAddinArb.DVQ_LABEL);
    }

    public String getDescription() {
        return _codeEditor.getCode();
    }

    public String getQuery() {
        return _codeEditor.getCode();
    }

    /** Starts the query from a template (a query of the arguments, to be filled in). */
    public void setTemplateCode(String code) {
        _codeEditor.setCode(code);
    }

    @Override
    protected Component createComponent() {
        return _codeEditor.createEditorPanel(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent keyEvent) {
                // Fired on every key release, so listeners hear of each edit, and also of keys
                // that change nothing.
                fireChangeListeners();
            }
        });
    }

    @Override
    protected void onChangeEditability() {
        _codeEditor.setReadOnly(!isEditable());
    }

    public String getXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append("<dvq>");
        sb.append("<class><![CDATA[" + getClass().getCanonicalName() + "]]></class>");
        // A query containing ]]> would end the CDATA early, so each occurrence is split over two
        // sections: a]]>b is written as <![CDATA[a]]]]><![CDATA[>b]]>, which a parser reads back
        // as a]]>b.
        sb.append("<query><![CDATA[" + _codeEditor.getCode().replace("]]>", "]]]]><![CDATA[>") + "]]></query>");
        sb.append("</dvq>");
        return sb.toString();
    }

    public void loadFromXml(String xml) {
        // A null XML clears the query; the read-only state is set again after the code is loaded.
        _codeEditor.setCode(xml != null ? getQueryFromXml(xml) : "");
        _codeEditor.setReadOnly(!isEditable());
    }

    /** Reads the query of an imported "dvq" element. */
    public void loadFromXmlElement(XMLElement element) {
        String query = "";
        // Takes the text of the last query child, which joins any split CDATA sections; without
        // one the query is empty.
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("query".equals(n.getNodeName())) {
                query = n.getTextContent();
            }
        }
        _codeEditor.setCode(query);
    }

    /** The library's dynamic value queries. */
    public UtLibraryRef[] getCandidateLibraryRefs() {
        List<UtLibraryRef> refs = new ArrayList<UtLibraryRef>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        // Without the lock nothing is queried and an empty array is returned.
        if (Connections.getInstance().lock(conn)) {
            ResultSet rset = null;
            try {
                DBUtil dbutil = DBUtil.getInstance(conn);
                // Errors are not raised here; a null result set is treated as no rows.
                dbutil.setRaiseError(false);
                rset = dbutil.executeOracleQuery(UtUtils.getQuery("dynQueryLibRefs"), new HashMap<String, String>());
                if (rset != null) {
                    while (rset.next()) {
                        refs.add(new UtLibraryRef(rset.getString("LIB_DYN_QUERY_ID"), rset.getString("LIB_DYN_QUERY_NAME")));
                    }
                }
            } catch (SQLException ex) {
                // A failed read keeps the rows read so far; the log message is the exception's
                // first stack frame.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                DBUtil.closeResultSet(rset);
                Connections.getInstance().unlock(conn);
            }
        }
        return refs.toArray(new UtLibraryRef[refs.size()]);
    }

    public List<String> getHookSubtypeNames() {
        // A single subtype, so a CodeHookPanel shows one choice and never swaps this hook.
        return Collections.singletonList(getHookName());
    }

    public ICodeHook getInstanceFor(String subtype) {
        // Returns a new instance whatever the subtype.
        return new DynamicValueQuery();
    }
}
