/* Stand-in for the IDE platform's StatusEditorPlugin: the plugin that shows a code editor's audit
   status on its overview strip (this host installs none; an editor with a strip of its own takes it off). */
package oracle.ide.status.editor;

import java.beans.PropertyChangeEvent;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public class StatusEditorPlugin implements EditorPlugin {
  public void install(BasicEditorPane pane) {
  }

  public void deinstall(BasicEditorPane pane) {
  }

  public void propertyChange(PropertyChangeEvent e) {
  }
}
