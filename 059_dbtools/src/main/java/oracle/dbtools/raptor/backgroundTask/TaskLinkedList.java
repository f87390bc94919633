package oracle.dbtools.raptor.backgroundTask;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The queue of scheduled tasks. takeNextTask waits (on this list, which task state changes
 * notify) until a task is queued and returns the oldest one that is not running already.
 */
class TaskLinkedList<E> {
  private final LinkedList<E> list = new LinkedList<E>();

  synchronized void offer(E e) {
    list.offer(e);
    notifyAll();
  }

  synchronized boolean remove(E e) {
    return list.remove(e);
  }

  E takeNextTask(Collection<?> running) throws InterruptedException {
    synchronized (this) {
      while (true) {
        for (Iterator<E> it = list.iterator(); it.hasNext();) {
          E e = it.next();
          if (!running.contains(e)) {
            it.remove();
            return e;
          }
        }
        wait(1000);
      }
    }
  }
}
