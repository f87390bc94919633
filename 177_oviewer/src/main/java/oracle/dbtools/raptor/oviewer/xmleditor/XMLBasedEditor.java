/*
 * Builds a viewer tab from an XML definition. createViewerUI finds the display whose object type
 * and name match the addin's type and tab name. It points that display at the object's connection,
 * binds the object's owner, name and type, and wraps it in a DisplayPanel. updateContent refreshes
 * that panel and cleanUp closes it. The definitions file is parsed once, on the first lookup, and
 * its root is shared by every editor of this class.
 */
package oracle.dbtools.raptor.oviewer.xmleditor;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerEditorAddin;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.support.MetaXMLReference;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A viewer tab defined in XML: the display (see {@link DisplayModel}) of the viewers' definitions
 * ({@code viewers.xml} beside this class: {@code <displays>} of {@code <display objectType="TYPE">})
 * whose object type is the tab's and whose name is the tab's name, run with the object's binds
 * ({@code OBJECT_OWNER}, {@code OBJECT_NAME}, {@code OBJECT_TYPE}) on the object's connection.
 */
public class XMLBasedEditor extends AsynchronousViewerEditor {
    /**
     * A resource name, resolved relative to this class's package by getResourceAsStream.
     */
    private static final String DEFINITIONS = "viewers.xml";
    /**
     * The root element of the parsed definitions, set once inside the lock of definitions() and
     * only read after that.
     */
    private static Node s_definitions;

    private DisplayPanel _panel;

    @Override
    protected JComponent createViewerUI() {
        ViewerEditorAddin addin = (ViewerEditorAddin) getEditorAddin();
        DisplayModel model = getDisplayModel(addin.getType(), addin.getTabName());
        DBObject object = getViewerNode().getDBObject();
        model.setConnName(object.getConnectionName());
        Map<String, Object> binds = new HashMap<String, Object>();
        // Each bind takes the object dictionary's entry under the same key, so the display's query
        // sees these three names as its binds.
        for (String key : new String[] { "OBJECT_OWNER", "OBJECT_NAME", "OBJECT_TYPE" }) {
            binds.put(key, object.getDictionary().get(key));
        }
        _panel = new DisplayPanel(model, binds, true, null);
        return _panel;
    }

    @Override
    protected void updateContent(boolean refresh) {
        _panel.refresh(false, true);
    }

    @Override
    protected void cleanUp() {
        if (_panel != null) {
            _panel.close();
        }
    }

    @Override
    public ViewerNode getViewerNode() {
        return super.getViewerNode();
    }

    /** The display that shows the object. */
    public IDisplay getMainUI() {
        // Null until createViewerUI has built the panel; getConnection below works the same way.
        return _panel == null ? null : _panel.getMainUI();
    }

    public Connection getConnection() {
        return _panel == null ? null : _panel.getConnection();
    }

    /** The display of the definitions for the object type and tab. */
    static DisplayModel getDisplayModel(String type, String tabName) {
        Node displays = definitions();
        // Only direct element children named display are tried, in file order. The first whose
        // object type and name both match wins, so a later duplicate is never reached.
        for (Node n = displays.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && "display".equals(n.getNodeName())) {
                // Each candidate is turned into a DisplayModel just to read its type and name.
                DisplayModel m = DisplayModel.getDisplayModel(MetaXMLReference.createXMLReference(n, XMLBasedEditor.class.getClassLoader()), null);
                if (type.equals(m.getObjectType()) && tabName.equals(m.getName())) {
                    return m;
                }
            }
        }
        // With no match the tab cannot be built, so createViewerUI fails with this error.
        throw new IllegalStateException("no viewer " + tabName + " of " + type + " in " + DEFINITIONS);
    }

    /**
     * Synchronized so that two editors opened at the same time parse the file only once.
     */
    private static synchronized Node definitions() {
        if (s_definitions == null) {
            try (InputStream in = XMLBasedEditor.class.getResourceAsStream(DEFINITIONS)) {
                DOMParser parser = new DOMParser();
                // Whitespace between elements is left out of the tree, so the child walk in
                // getDisplayModel meets fewer text nodes.
                parser.setPreserveWhitespace(false);
                parser.parse(in);
                s_definitions = parser.getDocument().getDocumentElement();
            } catch (IOException | SAXException e) {
                // A read or parse failure becomes an unchecked error and leaves s_definitions
                // null, so the next lookup tries the file again.
                throw new IllegalStateException(DEFINITIONS, e);
            }
        }
        return s_definitions;
    }
}
