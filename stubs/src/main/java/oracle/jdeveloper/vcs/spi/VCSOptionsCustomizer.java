/* Stand-in for the IDE platform's versioning API: the options part of an operation's dialog. */
package oracle.jdeveloper.vcs.spi;

import java.awt.Component;
import java.util.Map;

public interface VCSOptionsCustomizer {
  Component getComponent();

  Component getInitialFocusComponent();

  void setOptions(Map<?, ?> options);

  Map<?, ?> getOptions();

  /** Refuses options the operation can't run with (the dialog stays open). */
  default void validateOptions() throws VCSException {
  }
}
