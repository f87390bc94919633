/* Stand-in for the IDE platform's Observer. */
package oracle.ide.model;

public interface Observer {
  void update(Object observed, UpdateMessage change);
}
