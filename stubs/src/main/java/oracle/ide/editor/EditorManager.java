/* Stand-in for the IDE platform's EditorManager: opens nodes in editors (text nodes in a code
   editor; the editor of the one addin that weighs a node, or a TabbedEditor of several, a text's own first) as tabs of
   the main window's editor area, and tells its listeners. */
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
      Node n = e.getContext().getNode();
      if (n == node || n != null && n.getClass() == node.getClass() && node.getURL() != null && node.getURL().equals(n.getURL())) {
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
    List<EditorAddin> tabs = options.getEditorClass() == null ? dynamicFor(node) : new ArrayList<>();
    Class<?> kind = options.getEditorClass() != null ? options.getEditorClass() : editorTypeFor(node);
    if (node instanceof oracle.ide.model.TextNode && !tabs.isEmpty() && tabs.stream().allMatch(a -> a.getMenuSpecification() != null)) {
      Class<?> own = kind; // a text's own editor stays its first tab (Code), the addins' tabs beside it
      tabs.add(0, new EditorAddin() {
        @Override
        public Class getEditorClass() {
          return own;
        }

        @Override
        public oracle.ide.util.MenuSpec getMenuSpecification() {
          return new oracle.ide.util.MenuSpec("Code", null);
        }
      });
    }
    EditorAddin alone = null;
    if (tabs.size() == 1 || !tabs.isEmpty() && tabs.get(0).getMenuSpecification() == null) { // one addin, or one that names no tab: its editor alone
      alone = tabs.get(0);
      kind = alone.getEditorClass();
      tabs.clear();
    }
    if (tabs.isEmpty() && kind == null && !(node instanceof oracle.ide.model.TextNode)) {
      return null; // no editor shows such a node (a folder)
    }
    Editor editor = tabs.isEmpty() ? newEditor(kind) : new TabbedEditor(tabs);
    if (alone != null) {
      editor._editorAddin = alone;
    }
    ctx.setView(editor);
    editor.setContext(ctx);
    editor.open();
    editors.add(editor);
    JTabbedPane area = Ide.getMainWindow() == null ? null : Ide.getMainWindow().getEditorArea();
    if (area != null) {
      area.addTab(editor.getTabLabel(), tabComponent(editor)); // the editor's label (by default its node's short label)
      node.attach((observed, change) -> { // the tab follows the node's name (an editor shown again on another object)
        int i = area.indexOfComponent(tabComponents.get(editor));
        if (change.getMessageID() == oracle.ide.model.UpdateMessage.OBJECT_RENAMED && i >= 0) {
          area.setTitleAt(i, editor.getTabLabel());
        }
      });
      node.addNodeListener(new oracle.ide.model.NodeListener() { // and its move to another URL (so a reused unit test editor's)
        @Override
        public void nodeRenamed(oracle.ide.model.NodeEvent e, java.net.URL oldURL, java.net.URL newURL) {
          int i = area.indexOfComponent(tabComponents.get(editor));
          if (i >= 0) {
            area.setTitleAt(i, editor.getTabLabel());
          }
        }
      });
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
          if (i >= 0 && area.getComponentAt(i) == tabComponent(e)) {
            activate(e);
          }
        }
      });
      // a click into an editor makes it the current editor and the active view again (after a docked window was)
      java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(ev -> {
        for (Editor e : ev.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED ? getAllEditors() : List.<Editor>of()) {
          if (javax.swing.SwingUtilities.isDescendingFrom((java.awt.Component) ev.getSource(), tabComponents.get(e))) {
            activate(e);
            Ide.getMainWindow().setActiveView(e);
            oracle.ide.view.View.updateToolbarActions(e.getToolbar()); // its actions were last asked in the other view's context
          }
        }
      }, java.awt.AWTEvent.MOUSE_EVENT_MASK);
    }
    return editor;
  }

  private final java.util.Map<Editor, java.awt.Component> tabComponents = new java.util.IdentityHashMap<>();

  /** What the editor's tab shows: its GUI (in the tab its addin names, when it is a node's one addin's), under its tool bar when it has one. */
  private java.awt.Component tabComponent(Editor e) {
    return tabComponents.computeIfAbsent(e, ed -> {
      java.awt.Component gui = ed.getGUI();
      if (ed._editorAddin != null && ed._editorAddin.getMenuSpecification() != null) {
        JTabbedPane tab = new JTabbedPane(JTabbedPane.BOTTOM);
        tab.addTab(ed._editorAddin.getMenuSpecification().label, gui);
        gui = tab;
      }
      oracle.ide.controls.Toolbar bar = ed.getToolbar();
      if (bar == null) {
        return gui;
      }
      javax.swing.JPanel holder = new javax.swing.JPanel(new java.awt.BorderLayout());
      holder.add(bar, java.awt.BorderLayout.NORTH);
      holder.add(gui, java.awt.BorderLayout.CENTER);
      return holder;
    });
  }

  private final List<EditorAddin> dynamic = new ArrayList<>();
  private final java.util.Map<Class<?>, Class<?>> editorTypes = new java.util.LinkedHashMap<>();

  /** Makes editorClass the editor of the nodes of nodeClass (when no other kind is asked for). */
  public void registerEditorType(Class<?> nodeClass, Class<?> editorClass) {
    editorTypes.put(nodeClass, editorClass);
  }

  /** Makes the addin's editor the editor of the nodes of each of the types. */
  public void register(EditorAddin addin, Class[] nodeTypes) {
    for (Class<?> type : nodeTypes) {
      registerEditorType(type, addin.getEditorClass());
    }
  }

  private Class<?> editorTypeFor(Node node) {
    for (java.util.Map.Entry<Class<?>, Class<?>> e : editorTypes.entrySet()) {
      if (e.getKey().isInstance(node)) {
        return e.getValue();
      }
    }
    return null;
  }

  /**
   * Registers an addin whose editor opens as a tab of the node's editor when the addin weighs the
   * node (a weight that is a number above 0); tabs of higher weight come first.
   */
  public void registerDynamic(EditorAddin addin) {
    if (!dynamic.contains(addin)) {
      dynamic.add(addin);
    }
  }

  private List<EditorAddin> dynamicFor(Node node) {
    List<EditorAddin> out = new ArrayList<>();
    for (EditorAddin a : dynamic) {
      float w = a.getEditorWeight(node);
      if (w > 0) {
        out.add(a);
      }
    }
    out.sort((a, b) -> Float.compare(b.getEditorWeight(node), a.getEditorWeight(node)));
    return out;
  }

  /** An editor of the asked kind (made with its no-argument constructor); the code editor when none is asked or it has no such constructor. */
  static Editor newEditor(Class<?> kind) {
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
      int i = area.indexOfComponent(tabComponent(e));
      if (i >= 0 && area.getSelectedIndex() != i) {
        area.setSelectedIndex(i);
      }
      Ide.getMainWindow().setActiveView(e);
      oracle.ide.view.View.updateToolbarActions(e.getToolbar()); // its tool bar's actions now for this editor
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

  /** Enables an editor command for the context: Close (48) where the context's view is an editor. */
  public boolean update(oracle.ide.controller.IdeAction action, Context context) {
    if (action.getCommandId() == 48) {
      action.setEnabled(context != null && context.getView() instanceof Editor);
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

  /** Opens the context's node in an editor of the class (or shows the node's open editor). */
  public Editor openEditorInFrame(Class<? extends Editor> editorClass, Context context) {
    return openEditor(new OpenEditorOptions(context, editorClass));
  }

  /** Lays the editor's tab out again after its GUI changed. */
  public void refreshEditorUI(Editor e) {
    java.awt.Component c = tabComponents.get(e);
    if (c != null) {
      c.revalidate();
      c.repaint();
    }
  }

  public void closeEditor(Editor e) {
    if (editors.remove(e)) {
      if (Ide.getMainWindow() != null) {
        Ide.getMainWindow().getEditorArea().remove(tabComponent(e));
      }
      if (current == e) {
        current = null;
      }
      tabComponents.remove(e);
      e.close(); // the editor's own clean-up once its GUI is off the screen (a unit test editor gives its edit lock back)
      for (EditorListener l : new ArrayList<>(listeners)) {
        l.editorClosed(e);
      }
      e.fireViewClosed();
    }
  }

  public void closeEditors(List<? extends Editor> list) {
    for (Editor e : new ArrayList<>(list)) {
      closeEditor(e);
    }
  }
}
