/* Stand-in for the IDE platform's IdeSubject: a plain list of observers. */
package oracle.ide.model;

import java.util.ArrayList;
import java.util.List;

public class IdeSubject implements Subject {
  private final List<Observer> observers = new ArrayList<>();

  public synchronized void attach(Observer o) { if (!observers.contains(o)) observers.add(o); }
  public synchronized void detach(Observer o) { observers.remove(o); }

  public void notifyObservers(Object observed, UpdateMessage change) {
    List<Observer> copy;
    synchronized (this) {
      copy = new ArrayList<>(observers);
    }
    for (Observer o : copy) {
      o.update(observed, change);
    }
  }
}
