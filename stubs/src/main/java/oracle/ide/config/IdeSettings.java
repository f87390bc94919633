/* Stand-in for the IDE platform's IdeSettings: the host's settings objects. */
package oracle.ide.config;

import oracle.ide.keyboard.KeyStrokeOptions;

public class IdeSettings {
  private final KeyStrokeOptions keyStrokeOptions = new KeyStrokeOptions();

  public KeyStrokeOptions getKeyStrokeOptions() {
    return keyStrokeOptions;
  }
}
