/* Stand-in for the IDE platform's versioning API: the comment box of an operation's dialog
   (option setting_comments), above the options of the system's own customizer. */
package oracle.jdeveloper.vcs.spi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Builds, on the first getComponent call, a comment box over the wrapped customizer's panel, with
 * a recent-comments combo only if it was enabled and given a model by then. getOptions adds
 * setting_comments to the wrapped options and, when a model is set, records that text as recent.
 * The reuse, templates and context setters ignore their arguments, and so does vcsId.
 */
public class VCSCommentsCustomizer implements VCSOptionsCustomizer {
  public static final String COMMENT_TEMPLATES_NAVIGABLE_LABEL = "Comment Templates";

  private final VCSOptionsCustomizer inner;
  private final JTextArea comments = new JTextArea(5, 40);
  private final JComboBox<String> recent = new JComboBox<>();
  private JPanel panel;
  private VCSRecentCommentsModel recentModel;
  private boolean showRecent;

  public VCSCommentsCustomizer(String vcsId, VCSOptionsCustomizer inner) {
    this.inner = inner;
  }

  public void setShowReuseCommentsOption(boolean show) {
  }

  public void setRecentCommentsModel(VCSRecentCommentsModel model) {
    recentModel = model;
  }

  public void setShowTemplatesAndCommentsCombo(boolean show) {
    showRecent = show;
  }

  public void setTemplatesSettingsPath(String path) {
  }

  public void setContextURLs(URL[] urls) {
  }

  public Component getComponent() {
    if (panel == null) {
      panel = new JPanel(new BorderLayout(0, 5));
      JLabel label = new JLabel("Comments:");
      label.setLabelFor(comments);
      JPanel top = new JPanel(new BorderLayout(0, 5));
      top.add(label, BorderLayout.NORTH);
      top.add(new JScrollPane(comments), BorderLayout.CENTER);
      if (showRecent && recentModel != null) {
        recent.setPrototypeDisplayValue(""); // a long comment does not widen the dialog
        recent.addItem("");
        for (String c : recentModel.getComments()) {
          recent.addItem(c);
        }
        recent.addActionListener(e -> {
          Object c = recent.getSelectedItem();
          if (c != null && !c.toString().isEmpty()) {
            comments.setText(c.toString());
          }
        });
        top.add(recent, BorderLayout.SOUTH);
      }
      panel.add(top, BorderLayout.CENTER);
      if (inner != null) {
        panel.add(inner.getComponent(), BorderLayout.SOUTH);
      }
    }
    return panel;
  }

  public Component getInitialFocusComponent() {
    return comments;
  }

  public void setOptions(Map<?, ?> options) {
    if (options.get("setting_comments") != null) {
      comments.setText(options.get("setting_comments").toString());
    }
    if (inner != null) {
      inner.setOptions(options);
    }
  }

  public Map<?, ?> getOptions() {
    Map<Object, Object> options = new HashMap<>();
    if (inner != null) {
      options.putAll(inner.getOptions());
    }
    options.put("setting_comments", comments.getText());
    if (recentModel != null) {
      recentModel.addComment(comments.getText());
    }
    return options;
  }

  @Override
  public void validateOptions() throws VCSException {
    if (inner != null) {
      inner.validateOptions();
    }
  }
}
