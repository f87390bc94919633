package oracle.dbtools.raptor.navigator.db;

import java.util.EventObject;

import oracle.dbtools.raptor.navigator.ContextSupport;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.layout.ViewId;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.ide.model.Element;

/**
 * The database navigator: the IDE's named connections under their store's node; a connection opens
 * to its object types and their objects. The product may set a {@link ContextSupport} class
 * (before the window is made): the window then makes one, attaches it to itself and lets it
 * update each context the window makes.
 */
public class DBNavigatorWindow extends NavigatorWindow {
    private static Class<? extends ContextSupport> s_contextSupportClass;

    private Databases m_root;
    private ContextSupport m_contextSupport;

    public static void setContextSupportClass(Class<? extends ContextSupport> cls) {
        s_contextSupportClass = cls;
    }

    DBNavigatorWindow(ViewId viewId) {
        super(viewId);
    }

    @Override
    protected synchronized Element getRootElement() {
        if (m_root == null) {
            m_root = new Databases(Connections.IDE_STORE);
        }
        return m_root;
    }

    @Override
    protected Controller createController() {
        // The window's own commands come with the connection actions, which this build does not hold;
        // the other kinds of databases' controllers handle theirs.
        final java.util.List<Controller> supports = new java.util.ArrayList<Controller>();
        for (DatabaseTypeSupport support : DatabaseTypeSupport.getSupports()) {
            supports.add(support.createController(this));
        }
        return new Controller() {
            @Override
            public boolean handleEvent(IdeAction action, Context context) {
                for (Controller c : supports) {
                    if (c.handleEvent(action, context)) {
                        return true;
                    }
                }
                if (action.getCommandId() == OPEN_OBJECT_CMD_ID && context.getSelection().length == 1
                        && context.getSelection()[0] instanceof ViewableElement) {
                    openViewer((ViewableElement) context.getSelection()[0]);
                    return true;
                }
                return false;
            }

            @Override
            public boolean update(IdeAction action, Context context) {
                for (Controller c : supports) {
                    if (c.update(action, context)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** A double click on an object none of the menu listeners opens (a NoSQL table) opens its viewer, as Open does. */
    @Override
    protected void openDefault(Context c) {
        if (c.getSelection().length == 1 && c.getSelection()[0] instanceof ViewableElement) {
            openViewer((ViewableElement) c.getSelection()[0]);
        } else {
            super.openDefault(c);
        }
    }

    private static final int OPEN_OBJECT_CMD_ID = oracle.ide.Ide.findOrCreateCmdID("DatabaseNavigator.OpenObject");

    /** Opens the object viewer of the element, its tabs registered by its kind of database first. */
    static void openViewer(ViewableElement element) {
        for (DatabaseTypeSupport support : DatabaseTypeSupport.getSupports()) {
            support.registerViewers(element);
        }
        oracle.dbtools.raptor.oviewer.base.ViewerNode viewer = new oracle.dbtools.raptor.oviewer.base.ViewerNode(
            ((oracle.ide.model.Locatable) element).getURL());
        viewer.setViewedObject(new oracle.dbtools.raptor.utils.DBObject(element));
        oracle.ide.editor.EditorManager.getEditorManager().openEditor(
            new oracle.ide.editor.OpenEditorOptions(new Context(viewer)));
    }

    /**
     * After an object action has run (a dialog's statement), the row of the object, or of the
     * folder it is in (the folder itself for a folder's action), is read again from the database
     * (NavActionListener's part, on this window's tree).
     */
    private final oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener m_actionListener = new oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener() {
        public void reload(String conn, oracle.dbtools.raptor.controls.sqldialog.ObjectAction action, java.util.Map<String, Object> args, java.util.List<String> options, oracle.dbtools.raptor.utils.DBObject object) {
            refresh(object, false);
        }

        public void reloadParent(String conn, oracle.dbtools.raptor.controls.sqldialog.ObjectAction action, java.util.Map<String, Object> args, java.util.List<String> options, oracle.dbtools.raptor.utils.DBObject object) {
            refresh(object, true);
        }

        public void notify(String conn, oracle.dbtools.raptor.controls.sqldialog.ObjectAction action, java.util.Map<String, Object> args, java.util.List<String> options, oracle.dbtools.raptor.utils.DBObject object) {
        }

        public void removedFromParent(String conn, oracle.dbtools.raptor.controls.sqldialog.ObjectAction action, java.util.Map<String, Object> args, java.util.List<String> options, oracle.dbtools.raptor.utils.DBObject object) {
            refresh(object, true);
        }
    };

    private void refresh(oracle.dbtools.raptor.utils.DBObject object, boolean folder) {
        javax.swing.SwingUtilities.invokeLater(() -> {
            oracle.dbtools.raptor.navigator.model.NavigatorTreeNode row = object == null ? null : getTree().findTreeNode(object.getURL(), getTree().getRoot());
            if (row != null && folder) {
                row = row.findAncestorTreeNode(oracle.dbtools.raptor.navigator.impl.ObjectFolder.class, true);
            }
            if (row != null) {
                try {
                    if (row.getElement() instanceof oracle.ide.model.Node) {
                        ((oracle.ide.model.Node) row.getElement()).close(); // its objects read anew
                    }
                } catch (java.io.IOException e) {
                    oracle.dbtools.util.Logger.warn(getClass(), e);
                }
                getTree().refresh(row);
            }
        });
    }

    @Override
    protected void initCustomItems() {
        oracle.dbtools.raptor.controls.sqldialog.ObjectActionController.addListener(m_actionListener);
        if (s_contextSupportClass != null) {
            try {
                m_contextSupport = s_contextSupportClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            m_contextSupport.attach(this);
        }
    }

    @Override
    public Context getContext(EventObject event) {
        Context c = super.getContext(event);
        if (m_contextSupport != null) {
            m_contextSupport.updateContext(c);
        }
        return c;
    }

    @Override
    public String getTitleName() {
        return DatabaseNavigatorResources.getString(DatabaseNavigatorResources.STANDALONE_NAVIGATOR_LABEL);
    }

    @Override
    public String getTabName() {
        return getTitleName();
    }
}
