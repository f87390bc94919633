/* Stand-in for the IDE platform's Subject: something observers watch. */
package oracle.ide.model;

public interface Subject {
  void attach(Observer o);

  void detach(Observer o);

  void notifyObservers(Object observed, UpdateMessage change);
}
