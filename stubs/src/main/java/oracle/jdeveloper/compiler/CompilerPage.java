/* Stand-in for the IDE platform's compiler log page: the Compiler tab of the Log window, one line a
   message ("Error(line,column): text" under the source's URL); activating a message opens its source. */
package oracle.jdeveloper.compiler;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.ide.editor.EditorManager;
import oracle.ide.log.AbstractLogPage;
import oracle.ojc.interfaces.Storage;

public class CompilerPage extends AbstractLogPage {
  private final List<IdeLog.Message> messages = new ArrayList<>();

  public CompilerPage() {
    super("Compiler");
  }

  /** A row of the page: one message. */
  public static class MsgTreeNode {
    private final IdeLog.Message message;

    public MsgTreeNode(IdeLog.Message message) {
      this.message = message;
    }

    public IdeLog.Message getMessage() {
      return message;
    }

    /** Whether the message handles its own activation (these do not). */
    public boolean invokeActivateEvent() {
      return false;
    }
  }

  public synchronized List<IdeLog.Message> getMessages() {
    return new ArrayList<>(messages);
  }

  synchronized void add(IdeLog.Message m) {
    messages.add(m);
    redraw();
  }

  synchronized void clear(Storage storage) {
    // a compile makes a new storage of its node: the messages of that node's earlier storages go too
    messages.removeIf(m -> m.getStorage() == storage || storage instanceof IdeStorage && m.getStorage() instanceof IdeStorage
        && ((IdeStorage) storage).getNode() != null && ((IdeStorage) m.getStorage()).getNode() == ((IdeStorage) storage).getNode());
    redraw();
  }

  private void redraw() {
    StringBuilder b = new StringBuilder();
    for (IdeLog.Message m : messages) {
      URL url = m.getStorage() == null ? null : getFileStorageURL(m.getStorage());
      b.append(url == null ? "" : url + ": ").append(m).append('\n');
    }
    Runnable r = () -> {
      javax.swing.JTextArea text = (javax.swing.JTextArea) ((javax.swing.JScrollPane) getGUI()).getViewport().getView();
      text.setText(b.toString());
    };
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  /** The URL of the storage's source: its node's. */
  protected URL getFileStorageURL(Storage storage) {
    return storage instanceof IdeStorage && ((IdeStorage) storage).getNode() != null ? ((IdeStorage) storage).getNode().getURL() : null;
  }

  /** Opens the source of the row's message (a tree node holding a MsgTreeNode). */
  protected void activateObject(Object object) {
    Object row = object instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) object).getUserObject() : null;
    if (row instanceof MsgTreeNode && ((MsgTreeNode) row).getMessage().getStorage() != null) {
      URL url = getFileStorageURL(((MsgTreeNode) row).getMessage().getStorage());
      if (url != null) {
        EditorManager.getEditorManager().openDefaultEditorInFrame(url);
      }
    }
  }
}
