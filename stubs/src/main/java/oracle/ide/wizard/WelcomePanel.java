/* Stand-in for the IDE platform's wizard WelcomePanel: a wizard's first page, a header and a text,
   with a box to skip the page next time (kept in the preferences under the caller's key). */
package oracle.ide.wizard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import oracle.bali.share.nls.StringUtils;
import oracle.ide.config.Preferences;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

public class WelcomePanel extends DefaultTraversablePanel {
  private static final long serialVersionUID = 1L;
  private final String skipKey;
  private final JCheckBox skipBox;

  public WelcomePanel(String header, String text, String skipKey) {
    super();
    this.skipKey = skipKey;
    setLayout(new BorderLayout(0, 12));
    setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    JLabel head = new JLabel(header);
    head.setFont(head.getFont().deriveFont(Font.BOLD));
    add(head, BorderLayout.NORTH);
    JLabel body = new JLabel(text == null || text.startsWith("<html>") ? text : "<html>" + text + "</html>");
    body.setVerticalAlignment(JLabel.TOP);
    add(body, BorderLayout.CENTER);
    String box = ResourceBundle.getBundle("oracle.bali.ewt.resource.JEWTBundle").getString("WIZARD.SKIP_NEXT_TIME_TEXT");
    skipBox = new JCheckBox(StringUtils.stripMnemonic(box));
    skipBox.setSelected(skipNextTime());
    add(skipBox, BorderLayout.SOUTH);
  }

  /** A step showing a welcome page. */
  public static Step newStep(String name, String header, String text, String skipKey, String helpId) {
    return new Step(name, () -> new WelcomePanel(header, text, skipKey), helpId);
  }

  private boolean skipNextTime() {
    return skipKey != null && Preferences.getPreferences().getProperties().getBoolean(skipKey, false);
  }

  @Override
  public void onEntry(TraversableContext context) {
    if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL && skipNextTime()
        && context.getWizardCallbacks() != null) {
      context.getWizardCallbacks().wizardSkipCurrentStep();
    }
  }

  @Override
  public void onExit(TraversableContext context) {
    if (skipKey != null) {
      Preferences.getPreferences().getProperties().putBoolean(skipKey, skipBox.isSelected());
      try {
        Preferences.getPreferences().save();
      } catch (java.io.IOException e) {
        java.util.logging.Logger.getLogger("oracle.ide.config.Preferences").warning("preferences not saved: " + e);
      }
    }
  }
}
