/*
 * Lazily loads and holds the child rows of a navigator tree node. The first getChildren call fills
 * the list from the subclass's loadChildren. Later add, remove and find calls work on that same
 * list, and add and remove fire updates to the tree.
 */
package oracle.dbtools.raptor.ssh.navigator;

import java.util.Iterator;
import java.util.List;

import oracle.ide.model.UpdateMessage;

public abstract class SshFolderElement<T extends SshBaseElement> extends SshBaseElement {

    private List<T> mChildren;

    protected SshFolderElement() {
    }

    public final synchronized Iterator getChildren() {
        if (mChildren == null) {
            mChildren = loadChildren();
        }
        return mChildren.iterator();
    }

    protected abstract List<T> loadChildren();

    /**
     * Before the first getChildren the list is null, so the child is neither stored nor announced.
     */
    protected final void addChild(T child) {
        if (mChildren != null) {
            mChildren.add(child);
            UpdateMessage.fireChildAdded(this, child);
        }
    }

    protected final void removeChild(T child) {
        mChildren.remove(child);
        UpdateMessage.fireChildRemoved(this, child);
    }

    protected final T findChild(Matcher<T> matcher) {
        T result = null;
        // children not loaded yet: nothing to find
        if (mChildren == null) {
            return result;
        }
        for (T child : mChildren) {
            if (matcher.matches(child)) {
                result = child;
                break;
            }
        }
        return result;
    }

    public static interface Matcher<T> {
        public boolean matches(T t);
    }
}
