/*
 * Base navigator filter for cloud tree nodes that loads a node's children in the background. The
 * first getChildren call queues the subclass's getTask and returns a single placeholder element.
 * When the task finishes, the placeholder's removal and the result's addition are broadcast as
 * update messages, which come back through childrenRemoved and childrenAdded to change the tree
 * and m_children. closeChildren drops the list so the next getChildren starts a fresh load. On
 * failure an error dialog is shown unless the user canceled authentication, and the owning element
 * is then closed.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.BaseRaptorFilter;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.connection.CloudTask;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

public abstract class AbstractCloudFilter<V extends Subject> extends BaseRaptorFilter {

    /**
     * Null until the first getChildren and again after closeChildren; non-null means a load has
     * been started for the current expansion.
     */
    private List<Element> m_children;

    /**
     * Only an AuthenticationFailedException marked as canceled counts as a cancel; any other
     * throwable, including null, gives false.
     */
    protected static boolean isCancel(Throwable throwable) {
        if (throwable instanceof AuthenticationFailedException) {
            return ((AuthenticationFailedException) throwable).isCanceled();
        } else {
            return false;
        }
    }

    /**
     * Unchecked cast: the owner node's data must be of the subclass's type V.
     */
    @SuppressWarnings("unchecked")
    protected final V getOwningElement() {
        return (V) getOwner().getData();
    }

    public final Iterator<Element> getChildren() {
        if (m_children == null) {
            m_children = new ArrayList<Element>();
            final V elem = getOwningElement();
            final RaptorTask task = getTask();
            // The listener is attached before the task is queued, so a task that completes quickly
            // still reports to it.
            task.getDescriptor().addListener(new RaptorTaskAdapter() {
                public void taskFailed(RaptorTaskEvent evt) {
                    Throwable thw = evt.getThrowable();
                    if (!isCancel(thw)) {
                        final Runnable display = new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECT_ERROR"), thw);
                        if (SwingUtilities.isEventDispatchThread()) {
                            display.run();
                        } else {
                            try {
                                SwingUtilities.invokeLater(display);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // Runs after the dialog decision and for cancels too, so any failed load
                    // closes the owning element.
                    cleanupOnError(elem);
                }

                @Override
                public void taskFinished(RaptorTaskEvent evt) {
                    // The placeholder is removed first; if reading the result throws, the
                    // exception is swallowed and the node is left with no children.
                    UpdateMessage.fireChildRemoved(elem, DummyElement.INSTANCE);
                    try {
                        @SuppressWarnings("unchecked")
                        List<Element> result = (List<Element>) task.getResult();
                        UpdateMessage.fireChildrenAdded(elem, result);
                    } catch (InterruptedException ignored) {
                    } catch (ExecutionException ignored) {
                    }
                }
            });
            RaptorTaskManager.getInstance().addTask(task);
            // Until the task finishes, the returned iterator yields just this one placeholder.
            m_children.add(DummyElement.INSTANCE);
        }
        return m_children.iterator();
    }

    /**
     * Nodes are closed directly while other subjects only get a closed notification; the work is
     * queued on the event thread because this is called from the task listener.
     */
    protected void cleanupOnError(final V elem) {
        // tidy up on exception
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (elem instanceof Node) {
                    Node node = (Node) elem;
                    try {
                        node.close();
                    } catch (Exception ignored) {
                    }
                } else if (elem instanceof Subject) {
                    UpdateMessage.fireObjectClosed(elem);
                }
            }
        });
    }

    protected abstract CloudTask<List<Element>> getTask();

    protected final void addChild(Element element) {
        m_children.add(element);
    }

    protected final void removeChild(Element element) {
        m_children.remove(element);
    }

    @Override
    public final void closeChildren() {
        if (m_children != null) {
            m_children.clear();
            m_children = null;
        }
        clearCache();
    }

    @Override
    public TNode childrenAdded(UpdateMessage message, TNode parent, TreeExplorer explorer) {
        for (Element obj : (List<Element>) message.getAddObjects()) {
            TNode newChild = explorer.addChild(obj, parent, explorer.getTreeModel());
            cache(newChild);
            addChild(obj);
            // Called for its effect on the new tree node; the returned filter is discarded.
            newChild.getChildFilter();
        }
        return parent;
    }

    @Override
    public TNode childrenRemoved(UpdateMessage message, TNode parent, TreeExplorer explorer) {
        for (Object obj : message.getRemoveObjects()) {
            Element element = (Element) obj;
            // lookup uses the cache filled by childrenAdded; the breadth-first search is only the
            // fallback for elements missing from it.
            TNode removeMe = lookup(element);
            if (removeMe == null) {
                // fallback to tree search (may be slow)
                removeMe = explorer.searchTNodeBreadthFirst((Element) obj, parent);
            }
            if (removeMe != null) {
                explorer.removeChild(removeMe, explorer.getTreeModel());
                uncache(removeMe);
            }
            // The element leaves m_children even when no tree node was found for it.
            removeChild(element);
        }
        return parent;
    }

}
