/* Stand-in for the IDE platform's TextBuffer: the editable text of a document (held in a
   BasicDocument), with a change counter. */
package oracle.javatools.buffer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicDocument;

public class TextBuffer implements ReadTextBuffer {
  private int savedChangeId;
  private final BasicDocument doc;
  private int changeId;

  private boolean readOnly;
  /** The edit that groups the changes between beginEdit and endEdit; null outside one. */
  private javax.swing.undo.CompoundEdit edit;

  public TextBuffer() {
    this(null);
  }

  /** The buffer of doc (a document without a buffer makes one with this); null makes a document of its own. */
  public TextBuffer(BasicDocument document) {
    doc = document != null ? document : new BasicDocument(this);
    doc.addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { changeId++; }
      public void removeUpdate(DocumentEvent e) { changeId++; }
      public void changedUpdate(DocumentEvent e) { }
    });
    doc.addUndoableEditListener(e -> { if (edit != null) edit.addEdit(e.getEdit()); });
  }

  public BasicDocument getDocument() { return doc; }

  public int getChangeId() { return changeId; }

  /** Marks the text as saved: its changes so far are no longer modifications. */
  public void clearModified() { savedChangeId = changeId; }

  public int getLength() { return doc.getLength(); }

  public String getString() {
    return getString(0, doc.getLength());
  }

  public String getString(int offset, int length) {
    try {
      return doc.getText(offset, length);
    } catch (BadLocationException e) {
      throw new IndexOutOfBoundsException(e.getMessage());
    }
  }

  public char getChar(int offset) {
    return getString(offset, 1).charAt(0);
  }

  public void setText(String text) {
    remove(0, doc.getLength());
    insert(0, text);
  }

  public void insert(int offset, String text) {
    try {
      doc.insertString(offset, text, null);
    } catch (BadLocationException e) {
      throw new IndexOutOfBoundsException(e.getMessage());
    }
  }

  public void insert(int offset, char[] text) {
    insert(offset, new String(text));
  }

  /** Adds text at the end. */
  public void append(char[] text) {
    insert(getLength(), text);
  }

  public void remove(int offset, int length) {
    try {
      doc.remove(offset, length);
    } catch (BadLocationException e) {
      throw new IndexOutOfBoundsException(e.getMessage());
    }
  }

  /** Starts grouping the following changes into one edit. */
  public void beginEdit() { edit = new javax.swing.undo.CompoundEdit(); }

  /** Ends the group begun by beginEdit and returns it: one edit that undoes all its changes. */
  public javax.swing.undo.UndoableEdit endEdit() {
    javax.swing.undo.CompoundEdit done = edit;
    edit = null;
    done.end();
    return done;
  }

  public boolean isReadOnly() { return readOnly; }
  public void setReadOnly(boolean r) { readOnly = r; }
  public void readLock() { doc.readLock(); }
  public void readUnlock() { doc.readUnlock(); }
  public void writeLock() { }
  public void writeUnlock() { }
}
