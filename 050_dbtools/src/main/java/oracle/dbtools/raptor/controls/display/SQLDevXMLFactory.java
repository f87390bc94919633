package oracle.dbtools.raptor.controls.display;

import org.w3c.dom.Node;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.utils.XMLHelper;

/**
 * Makes the program's objects from the elements of its XML definitions. An object action's element
 * (an {@code item}) has an {@code id}, a {@code className} (the class that runs it, loaded by the
 * given loader) and the flags {@code reloadparent}, {@code rename} and {@code removeFromParent};
 * its {@code title} child is its title.
 */
public final class SQLDevXMLFactory {
    private static final SQLDevXMLFactory INSTANCE = new SQLDevXMLFactory();

    private SQLDevXMLFactory() {
    }

    public static SQLDevXMLFactory getInstance() {
        return INSTANCE;
    }

    /** The object action of the element; the parent (the action's owner, if any) is not read. */
    public ObjectAction createObjectAction(Node node, ClassLoader loader, Object parent) {
        ObjectAction action = new ObjectAction();
        action.setId(XMLHelper.getAttributeNode(node, "id"));
        action.setTitle(XMLHelper.getNodeValue(node, "title"));
        String className = XMLHelper.getAttributeNode(node, "className");
        if (className != null) {
            action.setClassName(className, loader);
        }
        action.setReloadParent("true".equalsIgnoreCase(XMLHelper.getAttributeNode(node, "reloadparent")));
        action.setRenameAction("true".equalsIgnoreCase(XMLHelper.getAttributeNode(node, "rename")));
        action.setRemoveFromParent("true".equalsIgnoreCase(XMLHelper.getAttributeNode(node, "removeFromParent")));
        return action;
    }
}
