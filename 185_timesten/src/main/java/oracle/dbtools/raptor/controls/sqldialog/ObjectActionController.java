package oracle.dbtools.raptor.controls.sqldialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Tells the registered listeners (the navigators and the object views) that an action on a
 * database object has run, so that they reload the object, or its parent when the action says so.
 */
public class ObjectActionController {
    private static final List<IObjectActionListener> s_listeners = new CopyOnWriteArrayList<IObjectActionListener>();

    private ObjectActionController() {
    }

    public static void addListener(IObjectActionListener listener) {
        s_listeners.add(listener);
    }

    public static void removeListener(IObjectActionListener listener) {
        s_listeners.remove(listener);
    }

    /**
     * What a dialog runs once its action has succeeded: the listeners reload the object (or its
     * parent). A null action reloads the object.
     */
    public static ObjectActionPostProcess getPostProcessCallback(ObjectAction action, DBObject dbObject) {
        return new ObjectActionPostProcess(action, dbObject);
    }

    /** A task's listener that runs the post process once the task has finished well. */
    public static IRaptorTaskListener getRaptorTaskListener(final ObjectActionPostProcess postProcess) {
        return new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                postProcess.run();
            }
        };
    }

    public static class ObjectActionPostProcess implements Runnable {
        private final ObjectAction m_action;
        private final DBObject m_dbObject;

        ObjectActionPostProcess(ObjectAction action, DBObject dbObject) {
            m_action = action;
            m_dbObject = dbObject;
        }

        @Override
        public void run() {
            String conn = m_dbObject == null ? null : m_dbObject.getConnectionName();
            List<String> options = Collections.emptyList();
            for (IObjectActionListener l : s_listeners) {
                if (m_action != null && m_action.isReloadParent()) {
                    l.reloadParent(conn, m_action, new HashMap<String, Object>(), options, m_dbObject);
                } else if (m_action == null || m_action.isReload()) {
                    l.reload(conn, m_action, new HashMap<String, Object>(), options, m_dbObject);
                }
            }
        }
    }
}
