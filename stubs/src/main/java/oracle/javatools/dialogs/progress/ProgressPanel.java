/* Stand-in for the IDE platform's progress panel: a message line, a progress bar and an optional detail area. */
package oracle.javatools.dialogs.progress;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JPanel {
  private final JLabel message = new JLabel();
  private final JLabel note = new JLabel();
  final JProgressBar bar = new JProgressBar();
  private JComponent detail;

  public ProgressPanel(String message, String note) {
    super(new BorderLayout(0, 6));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JPanel top = new JPanel(new BorderLayout(0, 4));
    top.add(this.message, BorderLayout.NORTH);
    top.add(bar, BorderLayout.CENTER);
    top.add(this.note, BorderLayout.SOUTH);
    add(top, BorderLayout.NORTH);
    setMessage(message);
    this.note.setText(note);
  }

  public void setMessage(String text) {
    message.setText(text);
  }

  public String getMessage() {
    return message.getText();
  }

  public void setNote(String text) {
    note.setText(text);
  }

  public String getNote() {
    return note.getText();
  }

  JComponent getDetail() {
    return detail;
  }

  void setDetail(JComponent content) {
    if (detail != null) {
      remove(detail);
    }
    detail = content;
    if (content != null) {
      add(content, BorderLayout.CENTER);
    }
    revalidate();
  }
}
