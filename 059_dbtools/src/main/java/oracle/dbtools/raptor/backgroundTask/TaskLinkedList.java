package oracle.dbtools.raptor.backgroundTask;

import java.util.Collection;
import java.util.LinkedList;

/**
 * The task manager's queue: tasks wait here, in order, until the scheduler takes them. The
 * scheduler waits on the queue's monitor; a new task or a change of a task's state wakes it.
 */
class TaskLinkedList<E> extends LinkedList<E> {

    private static final long serialVersionUID = 1L;

    @Override
    public synchronized boolean offer(E e) {
        boolean added = super.offer(e);
        notifyAll();
        return added;
    }

    @Override
    public synchronized boolean remove(Object o) {
        return super.remove(o);
    }

    /**
     * Takes the first queued task that is not among the given scheduled ones, waiting while the
     * queue is empty; null when woken with nothing to take.
     */
    synchronized E takeNextTask(Collection<?> scheduled) throws InterruptedException {
        if (isEmpty()) {
            wait();
        }
        for (E e : this) {
            if (!scheduled.contains(e)) {
                super.remove(e);
                return e;
            }
        }
        return null;
    }
}
