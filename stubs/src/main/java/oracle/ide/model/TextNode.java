/* Stand-in for the IDE platform's TextNode: a node whose content is text, read from and written
   to its URL. */
package oracle.ide.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.TextBuffer;

public class TextNode extends Node {
  private final TextBuffer buffer = new TextBuffer();

  public TextNode() {
  }

  public TextNode(URL url) {
    super(url);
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
    if (getURL() != null && URLFileSystem.exists(getURL())) {
      try (InputStream in = URLFileSystem.openInputStream(getURL())) {
        buffer.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
  }

  protected void saveImpl() throws IOException {
    if (getURL() != null) {
      try (OutputStream out = URLFileSystem.openOutputStream(getURL())) {
        out.write(buffer.getString().getBytes(StandardCharsets.UTF_8));
      }
    }
  }
}
