package oracle.dbtools.raptor.navigator.model;

import java.util.Collection;
import java.util.Collections;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

/**
 * A row whose children a background task reads (not its element): while the task runs the row
 * shows a placeholder, and the task's elements take its place when it is done. A failed task leaves
 * the row empty.
 */
public abstract class AsynchronousNavigatorTreeNode extends NavigatorTreeNode {

    protected AsynchronousNavigatorTreeNode() {
    }

    /** A new task that reads the children of the row. */
    protected abstract RaptorTask<Collection<Element>> getLoadingTask();

    /** The name of the task that reads the children of the element. */
    protected String getTaskName(Element element) {
        return element == null ? "" : element.getShortLabel();
    }

    @Override
    public void reload() {
        if (getElement() instanceof Node) {
            ((Node) getElement()).ensureOpen();
        }
        final RaptorTask<Collection<Element>> task = getLoadingTask();
        setChildren(Collections.<Element>singletonList(DummyElement.INSTANCE));
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                Collection<Element> children;
                try {
                    children = task.getResult();
                } catch (Exception ex) {
                    Logger.warn(AsynchronousNavigatorTreeNode.class, ex);
                    children = null;
                }
                done(children);
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                Logger.warn(AsynchronousNavigatorTreeNode.class, event.getTaskDescriptor().getThrowable());
                done(null);
            }

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                done(null);
            }
        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    private void done(final Collection<Element> children) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setChildren(children == null ? Collections.<Element>emptyList() : children);
            }
        });
    }

    private void setChildren(Collection<Element> children) {
        // the tree is told of the rows taken out and put in (a window waits for the insert of real rows: its read is done)
        Object[] gone = new Object[getChildCount()];
        int[] goneAt = new int[gone.length];
        for (int i = 0; i < gone.length; i++) {
            gone[i] = getChildAt(i);
            goneAt[i] = i;
        }
        removeAllChildren();
        for (Element c : children) {
            add(newTreeNode(m_tree, c));
        }
        int[] addedAt = new int[getChildCount()];
        for (int i = 0; i < addedAt.length; i++) {
            addedAt[i] = i;
        }
        if (gone.length > 0) {
            m_tree.getModel().nodesWereRemoved(this, goneAt, gone);
        }
        if (addedAt.length > 0) {
            m_tree.getModel().nodesWereInserted(this, addedAt);
        }
    }
}
