/* Stand-in for the IDE platform's versioning API: what one run of a versioning command works on
   (its files, their folders' state, the files' time stamps) and the values it keeps while running. */
package oracle.jdeveloper.vcs.generic;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Locatable;
import oracle.jdeveloper.vcs.spi.VCSDirectoryInvokableState;

public class CommandState {
  private final Map<String, Object> properties = new HashMap<>();
  private Locatable[] locatables = new Locatable[0];
  private VCSDirectoryInvokableState invokableState;
  private Map timestamps = new HashMap();

  public Object getProperty(String key) {
    return properties.get(key);
  }

  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }

  public Locatable[] getLocatables() {
    return locatables;
  }

  public void setLocatables(Locatable[] locatables) {
    this.locatables = locatables;
  }

  public VCSDirectoryInvokableState getInvokableState() {
    return invokableState;
  }

  public void setInvokableState(VCSDirectoryInvokableState state) {
    this.invokableState = state;
  }

  /** The files' time stamps before the command (the buffers of those it changed are reloaded). */
  public Map getTimestampMap() {
    return timestamps;
  }

  public void setTimestampMap(Map timestamps) {
    this.timestamps = timestamps;
  }
}
