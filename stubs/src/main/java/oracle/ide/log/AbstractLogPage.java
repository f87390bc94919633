/* Stand-in for the IDE platform's AbstractLogPage: a log page that is a view, shown as a tab of
   the Log window. */
package oracle.ide.log;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.ide.view.View;

public abstract class AbstractLogPage extends View implements LogPage {
  private final String title;
  private final JTextArea text = new JTextArea();
  private final JScrollPane gui = new JScrollPane(text);

  protected AbstractLogPage(String title) {
    this.title = title;
    text.setEditable(false);
  }

  /** A page of the Log window named by its view id (its name is the title); icon and closeable are not used here. */
  protected AbstractLogPage(oracle.ide.layout.ViewId id, javax.swing.Icon icon, boolean closeable) {
    this(id.getName());
    setId(id);
    LogManager.getLogManager().addPage(this);
    javax.swing.SwingUtilities.invokeLater(() -> LogManager.getLogManager().getLogWindow().add(this));
  }

  /** What the page shows above its log (a tool bar); none by default. */
  public Component getTopComponent() {
    return null;
  }

  /** Empties the page. */
  public void clearAll() {
    text.setText("");
  }

  /** Logs a message (a text or a record) on the page; show brings the page forward. */
  public void log(Object message, boolean show) {
    logMsg(message);
    if (show) {
      show();
    }
  }

  /** Puts the message on the page: its text by default. */
  protected void logMsg(Object message) {
    text.append(String.valueOf(message));
  }

  public String getTitle() {
    return title;
  }

  public String getTabName() {
    return title;
  }

  public Component getGUI() {
    return gui;
  }

  public void log(String message) {
    text.append(message);
  }

  /** Logs the message without bringing the page forward. */
  public void logQuietly(String message) {
    javax.swing.SwingUtilities.invokeLater(() -> text.append(message));
  }

  /** The text the page holds. */
  public String getText() {
    return text.getText();
  }

  /** Shows the Log window with this page selected. */
  public void show() {
    LogManager.getLogManager().getLogWindow().show(this);
  }
}
