/* Stand-in for the IDE platform's ClipboardStack: keeps what the clipboard held before new text
   is put there (the last ten entries). */
package oracle.javatools.clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.util.ArrayDeque;
import java.util.Deque;

public final class ClipboardStack {
  private static final Deque<Transferable> STACK = new ArrayDeque<>();

  private ClipboardStack() {
  }

  /** Puts the clipboard's content on the stack unless it is already on top; true when it was pushed. */
  public static synchronized boolean adjustCurrentClipboard() {
    try {
      Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      if (t != null && STACK.peek() != t) {
        pushCurrentClipboard();
        return true;
      }
    } catch (IllegalStateException | java.awt.HeadlessException e) {
      // no clipboard to read
    }
    return false;
  }

  public static synchronized void pushCurrentClipboard() {
    try {
      Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      if (t != null) {
        STACK.push(t);
        while (STACK.size() > 10) {
          STACK.removeLast();
        }
      }
    } catch (IllegalStateException | java.awt.HeadlessException e) {
      // no clipboard to read
    }
  }
}
