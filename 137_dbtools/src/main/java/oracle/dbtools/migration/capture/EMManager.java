/*
 * Builds an enterprise capture's statements from one XML stream: the query that lists the source's
 * databases, the stage tables' DDL, and one EMDataMover per dataMover element. The constructor
 * parses the whole definition and closes the stream, and the getters then hand out what it built.
 * Each statement is an EMSQL whose properties are its element's attributes.
 */
package oracle.dbtools.migration.capture;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a plug-in's enterprise capture definition (its offline capturer's
 * <code>getEnterpriseCaptureFileName()</code>), in this form:
 * <pre>
 * &lt;capture&gt;
 *   &lt;databaseList&gt;SELECT .. CATALOG_NAME ..&lt;/databaseList&gt;
 *   &lt;stageDDL tablename="STAGE_X"&gt;CREATE TABLE STAGE_X (..)&lt;/stageDDL&gt;
 *   &lt;dataMover perDatabase="true" translate="false" out="SVRID_FK"&gt;
 *     &lt;sourceQuery source="sysobjects"&gt;SELECT ..&lt;/sourceQuery&gt;
 *     &lt;stageInsert target="STAGE_X"&gt;INSERT INTO STAGE_X .. VALUES (/*ALLSOURCEBINDS*&#47;)&lt;/stageInsert&gt;
 *   &lt;/dataMover&gt;
 * &lt;/capture&gt;
 * </pre>
 * Each statement's attributes are its properties.
 */
public class EMManager {
    /**
     * Set by the last databaseList element, and null if there is none.
     */
    private EMSQL m_databaseListQuery;
    private final ArrayList<EMSQL> m_stageDDL = new ArrayList<EMSQL>();
    private final ArrayList<EMDataMover> m_stageTableCapture = new ArrayList<EMDataMover>();

    public EMManager(InputStream definition) throws Exception {
        if (definition == null) {
            throw new IllegalArgumentException("No enterprise capture definition");
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(definition).getDocumentElement();
        } finally {
            // The stream is closed even when parsing throws.
            definition.close();
        }
        NodeList children = root.getChildNodes();
        // Only the root's direct element children are read, in document order, and other tags are
        // skipped.
        for (int i = 0; i < children.getLength(); i++) {
            if (!(children.item(i) instanceof Element)) {
                continue;
            }
            Element e = (Element) children.item(i);
            if ("databaseList".equals(e.getTagName())) {
                m_databaseListQuery = toSQL(e);
            } else if ("stageDDL".equals(e.getTagName())) {
                m_stageDDL.add(toSQL(e));
            } else if ("dataMover".equals(e.getTagName())) {
                // A missing perDatabase or translate attribute reads as "" and so as false, and a
                // missing out gives no generated keys.
                m_stageTableCapture.add(new EMDataMover(toSQL(child(e, "sourceQuery")), toSQL(child(e, "stageInsert")),
                        Boolean.parseBoolean(e.getAttribute("perDatabase")), Boolean.parseBoolean(e.getAttribute("translate")),
                        e.getAttribute("out")));
            }
        }
    }

    private static Element child(Element parent, String name) {
        // Searches all descendants, not just direct children, and takes the first match.
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static EMSQL toSQL(Element e) {
        // A missing sourceQuery or stageInsert gives a null statement, not an error.
        if (e == null) {
            return null;
        }
        // getTextContent joins all nested text, so any markup inside the element is dropped from
        // the SQL.
        EMSQL sql = new EMSQL(e.getTextContent());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            sql.setProperty(a.getNodeName(), a.getNodeValue());
        }
        return sql;
    }

    public EMSQL getDatabaseListQuery() {
        return m_databaseListQuery;
    }

    public ArrayList<EMSQL> getStageDDL() {
        return m_stageDDL;
    }

    public ArrayList<EMDataMover> getStageTableCapture() {
        return m_stageTableCapture;
    }
}
