/* Stand-in for the IDE platform's AbstractBrowseClickPlugin: a code editor plugin that goes to the
   definition of what is clicked with Ctrl held; its subclass is the controller of the Go To
   command it runs. */
package oracle.ide.ceditor;

import java.beans.PropertyChangeEvent;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public abstract class AbstractBrowseClickPlugin implements EditorPlugin {
  public void install(BasicEditorPane pane) {
  }

  public void deinstall(BasicEditorPane pane) {
  }

  public void propertyChange(PropertyChangeEvent e) {
  }
}
