/*
 * An undoable command that inserts fixed text into a text node's buffer and removes the same span
 * on undo. The insert marks the node dirty.
 */
package oracle.dbtools.raptor.snippet;

import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;

/**
 * Inserts a snippet's code into a text node at an offset; undo takes it out again.
 */
class InsertSnippetCommand extends Command {
  private final TextNode node;
  private final int offset;
  private final String code;

  InsertSnippetCommand(Context context, TextNode node, int offset, String code) {
    super(-1);
    setContext(context);
    this.node = node;
    this.offset = offset;
    // A null code becomes empty, so doit inserts nothing and undo removes zero characters.
    this.code = code == null ? "" : code;
  }

  public String getName() {
    return Messages.getString("InsertSnippetCommand.0");
  }

  public int doit() {
    TextBuffer buffer = node.acquireTextBuffer();
    try {
      // The offset is clamped to the buffer's length; for example, offset 50 in a 20-character
      // buffer inserts at 20.
      buffer.insert(Math.min(offset, buffer.getLength()), code);
    } finally {
      // The buffer is released in finally even if the insert throws.
      node.releaseTextBuffer();
    }
    node.markDirty(true);
    return OK;
  }

  public int undo() {
    TextBuffer buffer = node.acquireTextBuffer();
    try {
      // Undo clamps the offset the same way, then removes as many characters as the code has.
      buffer.remove(Math.min(offset, buffer.getLength()), code.length());
    } finally {
      node.releaseTextBuffer();
    }
    return OK;
  }
}
