package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

/**
 * Opens database objects in their object viewer: the default action (a double click) of a
 * navigator's node of a database object, and drills from other views.
 */
public class NavSelectionListener implements ContextMenuListener {
    private static NavSelectionListener s_instance;

    public static synchronized NavSelectionListener getInstance() {
        if (s_instance == null) {
            s_instance = new NavSelectionListener();
        }
        return s_instance;
    }

    /**
     * Opens the object the node stands for (a node named by a database object's URL) in its viewer,
     * where its object type has one.
     */
    public void open(Element node) {
        URL url = node instanceof Node ? ((Node) node).getURL() : null;
        if (isObject(url) && ViewerEditorAddin.hasViewer(DBURLFormatHelper.getBaseType(url), DBURLFormatHelper.getConnectionName(url))) {
            ViewerNode viewer = new ViewerNode(url);
            EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(viewer)));
        }
    }

    /**
     * Opens the node's own editor (a source node's code) at the line and column given (from 1);
     * the editor's kind aside.
     */
    public void open(Element node, int line, int column, String editorType) {
        if (node instanceof Node) {
            oracle.ide.editor.Editor editor = EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context((Node) node)));
            if (editor instanceof oracle.ide.ceditor.CodeEditor) {
                ((oracle.ide.ceditor.CodeEditor) editor).setCaretLine(line - 1);
            }
        }
    }

    /** Drills to the node from another view: opens it as the navigator's default action does (page aside). */
    public void performDrill(Element node, String page) {
        open(node);
    }

    private static boolean isObject(URL url) {
        return DBURLFormatHelper.isDBURL(url) && DBURLFormatHelper.getBaseType(url) != null && DBURLFormatHelper.getName(url) != null;
    }

    public void menuWillShow(ContextMenu menu) {
    }

    public void menuWillHide(ContextMenu menu) {
    }

    public boolean handleDefaultAction(Context context) {
        Element e = context == null ? null : context.getElement();
        URL url = e instanceof Node ? ((Node) e).getURL() : null;
        if (isObject(url) && ViewerEditorAddin.hasViewer(DBURLFormatHelper.getBaseType(url), DBURLFormatHelper.getConnectionName(url))) {
            open(e);
            return true;
        }
        return false;
    }
}
