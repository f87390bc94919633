/* Stand-in for the IDE platform's versioning API: the page of a file's versioning properties
   that a version control system gives. */
package oracle.jdeveloper.vcs.properties;

import java.awt.Component;

public abstract class PropertiesPanel {
  public abstract Component getComponent();

  /** Stops the work the page started to fill itself. */
  public abstract void stopWorkerThreads();
}
