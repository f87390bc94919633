package oracle.dbtools.raptor.controls.display;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import oracle.dbtools.raptor.support.MetaXMLReference;

/**
 * Reads a file of user-defined editors (tabs of the object viewers) and hands each to
 * {@link #registerEditor}. Each {@code <item type="editor">} element under the root is a display
 * (read as {@link DisplayModel#getDisplayModel} reads a {@code <display>}: its {@code <name>} is the
 * tab's title, its {@code <query>} what the tab shows); its {@code objectType} attribute is the
 * object type the tab is for (none: every type of its {@code node}), its {@code minversion} the
 * database version it needs.
 */
public abstract class AbstractDisplayModelParser {
    /** The object types of the navigator's node kinds that editors may name. */
    private static final java.util.Map<String, String[]> NODE_TYPES = java.util.Map.of(
            "PlSqlBaseNode", new String[] { "PACKAGE", "PACKAGE BODY", "PROCEDURE", "FUNCTION", "TRIGGER", "TYPE", "TYPE BODY" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

    /** The object types of the node kind, none for a kind not known. */
    public static String[] getTypesForNode(String node) {
        String[] types = NODE_TYPES.get(node);
        return types == null ? new String[0] : types.clone();
    }

    protected abstract void registerEditor(String title, String category, DisplayModel model, String version);

    public void processXML(InputStream in) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "item".equals(n.getNodeName()) && "editor".equals(((Element) n).getAttribute("type"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Element item = (Element) n;
                DisplayModel model = DisplayModel.getDisplayModel(MetaXMLReference.createXMLReference(item, getClass().getClassLoader()), null);
                String category = item.getAttribute("objectType"); //$NON-NLS-1$
                String version = item.getAttribute("minversion"); //$NON-NLS-1$
                String[] categories = category.isEmpty() ? getTypesForNode(item.getAttribute("node")) : new String[] { category }; //$NON-NLS-1$
                if (categories.length == 0) {
                    categories = new String[] { null };
                }
                for (String c : categories) {
                    registerEditor(model.getName(), c, model, version.isEmpty() ? null : version);
                }
            }
        }
    }
}
