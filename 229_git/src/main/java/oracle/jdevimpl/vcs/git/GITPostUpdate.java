package oracle.jdevimpl.vcs.git;

/**
 * Work to do after an operation updated the work tree (a pull), e.g. refreshing the view that
 * started it.
 */
public interface GITPostUpdate {
  void postUpdate();
}
