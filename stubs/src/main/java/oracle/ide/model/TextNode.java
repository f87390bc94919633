/* Stand-in for the IDE platform's TextNode: a node whose content is text, read from and written
   to its URL. */
package oracle.ide.model;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.TextBuffer;

public class TextNode extends Node {
  private final TextBuffer buffer = new TextBuffer();
  private java.nio.charset.Charset encoding = StandardCharsets.UTF_8;

  public TextNode() {
  }

  public TextNode(URL url) {
    super(url);
  }

  /** The encoding the node's file is read and saved in (UTF-8 unless set). */
  public void setSaveEncoding(String encoding) {
    this.encoding = java.nio.charset.Charset.forName(encoding);
  }

  public TextBuffer getTextBuffer() {
    return buffer;
  }

  public TextBuffer acquireTextBuffer() {
    return buffer;
  }

  public void releaseTextBuffer() {
  }

  protected void openImpl() throws IOException {
    if (getURL() != null) {
      try (java.io.Reader in = createReader(getURL())) {
        if (in != null) {
          StringBuilder text = new StringBuilder();
          char[] chunk = new char[8192];
          for (int n; (n = in.read(chunk)) > 0; ) {
            text.append(chunk, 0, n);
          }
          buffer.setText(text.toString());
          markDirty(false); // read from its file: an open editor's change events left no edit to save
        }
      }
    }
  }

  /** The reader of the node's text from that URL (null where it does not exist); subclasses read it elsewhere. */
  protected java.io.Reader createReader(URL url) throws IOException {
    if (!URLFileSystem.exists(url)) {
      return null;
    }
    return new java.io.InputStreamReader(URLFileSystem.openInputStream(url), encoding);
  }

  protected void saveImpl() throws IOException {
    if (getURL() != null) {
      try (OutputStream out = URLFileSystem.openOutputStream(getURL())) {
        out.write(buffer.getString().getBytes(encoding));
      }
    }
  }
}
