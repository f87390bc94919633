/* Stand-in for the IDE platform's editor of a node that several editor addins show: one tab per
   addin (at the foot of the editor), each an editor of the addin's kind on the same node, under its fixed top margin. */
package oracle.ide.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import oracle.ide.Context;

public class TabbedEditor extends Editor {
  private final List<EditorAddin> addins;
  private final List<Editor> editors = new ArrayList<>();
  private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);

  TabbedEditor(List<EditorAddin> addins) {
    this.addins = addins;
  }

  @Override
  public void open() {
    for (EditorAddin a : addins) {
      Editor e = EditorManager.newEditor(a.getEditorClass());
      e._editorAddin = a;
      Context c = new Context(getContext());
      c.setView(e);
      e.setContext(c);
      e.open();
      editors.add(e);
      Component gui = e.getGUI();
      Component top = e.getFixedTopMargin(); // a tool bar the editor's GUI does not hold, above it
      if (top != null && top.getParent() == null) {
        javax.swing.JPanel holder = new javax.swing.JPanel(new java.awt.BorderLayout());
        holder.add(top, java.awt.BorderLayout.NORTH);
        holder.add(gui, java.awt.BorderLayout.CENTER);
        gui = holder;
      }
      tabs.addTab(a.getMenuSpecification() == null ? e.getTabLabel() : a.getMenuSpecification().label, gui);
    }
  }

  @Override
  public Component getGUI() {
    return tabs;
  }

  /** The tabs' editors, in tab order. */
  public List<Editor> getEditors() {
    return new ArrayList<>(editors);
  }

  /** Shows the tab labelled label; false when there is none. */
  public boolean selectTab(String label) {
    int i = tabs.indexOfTab(label);
    if (i >= 0) {
      tabs.setSelectedIndex(i);
    }
    return i >= 0;
  }

  @Override
  public void close() {
    for (Editor e : editors) {
      e.close();
    }
  }
}
