/* Stand-in for the IDE platform's EditorPlugin: a piece installed on an editor pane, told of the
   pane's property changes (its document among them). */
package oracle.javatools.editor.plugins;

import java.beans.PropertyChangeListener;

import oracle.javatools.editor.BasicEditorPane;

public interface EditorPlugin extends PropertyChangeListener {
  void install(BasicEditorPane pane);

  void deinstall(BasicEditorPane pane);
}
