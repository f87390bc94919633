/* Stand-in for the IDE platform's EditorManager: opens nodes in editors (text nodes in a code
   editor) as tabs of the main window's editor area, and tells its listeners. */
package oracle.ide.editor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.model.Node;

public class EditorManager {
  private static final EditorManager INSTANCE = new EditorManager();
  private final List<Editor> editors = new ArrayList<>();
  private final List<EditorListener> listeners = new ArrayList<>();
  private final ContextMenu contextMenu = new ContextMenu();
  private Editor current;
  private boolean tabListener;

  public static EditorManager getEditorManager() {
    return INSTANCE;
  }

  public void addEditorListener(EditorListener l) { listeners.add(l); }
  public void removeEditorListener(EditorListener l) { listeners.remove(l); }
  public List<Editor> getAllEditors() { return new ArrayList<>(editors); }
  public Editor getCurrentEditor() { return current; }

  public List<EditorInfo> getEditorsInfo() {
    List<EditorInfo> out = new ArrayList<>();
    for (Editor e : getAllEditors()) {
      out.add(new EditorInfo(e));
    }
    return out;
  }

  /** Makes the listed editor the current one (its tab is selected). */
  public void activateEditor(EditorInfo info) {
    activate(info._getEditor());
  }
  public ContextMenu getContextMenu() { return contextMenu; }

  /** Opens the context's node (or shows its open editor) and makes that editor current. */
  public Editor openEditor(OpenEditorOptions options) {
    Node node = options.getContext().getNode();
    if (node == null) {
      return null;
    }
    for (Editor e : editors) {
      if (e.getContext().getNode() == node) {
        activate(e);
        return e;
      }
    }
    try {
      node.open();
    } catch (IOException ex) {
      throw new IllegalStateException(ex);
    }
    Context ctx = new Context(options.getContext());
    Editor editor = newEditor(options.getEditorClass());
    ctx.setView(editor);
    editor.setContext(ctx);
    editor.open();
    editors.add(editor);
    JTabbedPane area = Ide.getMainWindow() == null ? null : Ide.getMainWindow().getEditorArea();
    if (area != null) {
      area.addTab(node.getShortLabel(), editor.getGUI());
    }
    for (EditorListener l : new ArrayList<>(listeners)) {
      l.editorOpened(editor);
    }
    activate(editor);
    if (area != null && !tabListener) {
      tabListener = true;
      area.addChangeListener(ev -> {
        int i = area.getSelectedIndex();
        for (Editor e : getAllEditors()) {
          if (i >= 0 && area.getComponentAt(i) == e.getGUI()) {
            activate(e);
          }
        }
      });
    }
    return editor;
  }

  /** An editor of the asked kind (made with its no-argument constructor); the code editor when none is asked or it has no such constructor. */
  private static Editor newEditor(Class<?> kind) {
    if (kind != null && Editor.class.isAssignableFrom(kind)) {
      try {
        return (Editor) kind.getDeclaredConstructor().newInstance();
      } catch (NoSuchMethodException ex) {
        return new CodeEditor();
      } catch (ReflectiveOperationException ex) {
        throw new IllegalStateException(ex);
      }
    }
    return new CodeEditor();
  }

  private void activate(Editor e) {
    if (current == e) {
      return;
    }
    Editor old = current;
    current = e;
    for (EditorListener l : new ArrayList<>(listeners)) {
      if (old != null) {
        l.editorDeactivated(old);
      }
      l.editorActivated(e);
    }
    if (Ide.getMainWindow() != null) {
      JTabbedPane area = Ide.getMainWindow().getEditorArea();
      int i = area.indexOfComponent(e.getGUI());
      if (i >= 0 && area.getSelectedIndex() != i) {
        area.setSelectedIndex(i);
      }
      Ide.getMainWindow().setActiveView(e);
    }
  }

  /** Runs an editor command (Close, 48) on the context's editor; false for other commands. */
  public boolean handleEvent(oracle.ide.controller.IdeAction action, Context context) {
    if (action.getCommandId() == 48 && context != null && context.getView() instanceof Editor) {
      closeEditor((Editor) context.getView());
      return true;
    }
    return false;
  }

  /** Opens the file at url in the default editor. */
  public Editor openDefaultEditorInFrame(java.net.URL url) {
    try {
      return openEditor(new OpenEditorOptions(new Context(oracle.ide.model.NodeFactory.findOrCreate(url))));
    } catch (IllegalAccessException | InstantiationException e) {
      throw new IllegalStateException(e);
    }
  }

  public void closeEditor(Editor e) {
    if (editors.remove(e)) {
      if (Ide.getMainWindow() != null) {
        Ide.getMainWindow().getEditorArea().remove(e.getGUI());
      }
      if (current == e) {
        current = null;
      }
      for (EditorListener l : new ArrayList<>(listeners)) {
        l.editorClosed(e);
      }
    }
  }

  public void closeEditors(List<Editor> list) {
    for (Editor e : new ArrayList<>(list)) {
      closeEditor(e);
    }
  }
}
