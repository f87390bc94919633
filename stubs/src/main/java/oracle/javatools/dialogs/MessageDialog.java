/* Stand-in for the IDE platform's MessageDialog: modal message and question boxes. */
package oracle.javatools.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class MessageDialog {
  private MessageDialog() {
  }

  public static void information(Component parent, Object message, String title, String helpTopic) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void error(Component parent, Object message, String title, String helpTopic) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void critical(Component parent, Object message, String title, String helpTopic) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  /** A question with the given button texts; true for the first (the default when defaultNo is false). */
  public static boolean confirm(Component parent, Object message, String title, String helpTopic, boolean defaultNo,
      String yes, String no) {
    Object[] options = {yes, no};
    return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
        null, options, options[defaultNo ? 1 : 0]) == 0;
  }

  public static boolean confirm(Component parent, Object message, String title, String helpTopic) {
    return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }

  /** A yes/no question; true for yes (the default unless defaultNo). */
  public static boolean confirm(Component parent, Object message, String title, String helpTopic, boolean defaultNo) {
    return confirm(parent, message, title, helpTopic, defaultNo, "Yes", "No");
  }

  /**
   * A yes/no question with a "Do not ask again" box: when it is ticked the answer is kept under
   * the id (see getPersistence) and given without asking from then on.
   */
  public static boolean optionalConfirm(String id, Component parent, Object message, String title, String helpTopic) {
    Boolean kept = getPersistence().getConfirmed(id);
    if (kept != null) {
      return kept;
    }
    javax.swing.JCheckBox again = new javax.swing.JCheckBox("Do not ask again");
    boolean yes = JOptionPane.showConfirmDialog(parent, new Object[] {message, again}, title,
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    if (again.isSelected()) {
      getPersistence().setConfirmed(id, yes);
    }
    return yes;
  }

  /** A message with a "Do not show again" box: once ticked, the message under that id is not shown again. */
  public static void optionalInformation(String id, Component parent, Object message, String title, String helpTopic) {
    if (getPersistence().getConfirmed(id) != null) {
      return;
    }
    javax.swing.JCheckBox again = new javax.swing.JCheckBox("Do not show again");
    JOptionPane.showMessageDialog(parent, new Object[] {message, again}, title, JOptionPane.INFORMATION_MESSAGE);
    if (again.isSelected()) {
      getPersistence().setConfirmed(id, true);
    }
  }

  /** A yes/no/cancel question whose answer a "Do not ask again" box keeps under the id: 1 yes, 0 no, -1 cancel. */
  public static int optionalConfirmOrCancel(String id, Component parent, Object message, String title, String helpTopic) {
    Boolean kept = getPersistence().getConfirmed(id);
    if (kept != null) {
      return kept ? 1 : 0;
    }
    javax.swing.JCheckBox again = new javax.swing.JCheckBox("Do not ask again");
    int answer = javax.swing.JOptionPane.showConfirmDialog(parent, new Object[] {message, again}, title,
        javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
    if (answer == javax.swing.JOptionPane.CANCEL_OPTION || answer == javax.swing.JOptionPane.CLOSED_OPTION) {
      return -1;
    }
    if (again.isSelected()) {
      getPersistence().setConfirmed(id, answer == javax.swing.JOptionPane.YES_OPTION);
    }
    return answer == javax.swing.JOptionPane.YES_OPTION ? 1 : 0;
  }

  /** The answers kept for the optional dialogs, stored with the host's preferences. */
  public static Persistence getPersistence() {
    return Persistence.INSTANCE;
  }

  public static final class Persistence {
    private static final Persistence INSTANCE = new Persistence();
    private static final String KEY = "MessageDialog.confirmed";

    private Persistence() {
    }

    /** The answer kept under the id, or null when none is. */
    public Boolean getConfirmed(String id) {
      oracle.javatools.data.HashStructure answers =
          oracle.ide.config.Preferences.getPreferences().getProperties().getHashStructure(KEY);
      Object v = answers == null ? null : answers.get(id);
      return v == null ? null : Boolean.valueOf(v.toString());
    }

    public void setConfirmed(String id, Boolean answer) {
      oracle.ide.config.Preferences prefs = oracle.ide.config.Preferences.getPreferences();
      prefs.getProperties().getOrCreateHashStructure(KEY).put(id, answer);
      try {
        prefs.save();
      } catch (java.io.IOException e) {
        java.util.logging.Logger.getLogger("oracle.ide.config.Preferences").warning("preferences not saved: " + e);
      }
    }
  }

  /** A yes/no/cancel question: 1 for yes, 0 for no, 2 for cancel (or the box closed). */
  public static int confirmOrCancel(Component parent, Object message, String title) {
    return confirmOrCancel(parent, message, title, null);
  }

  public static int confirmOrCancel(Component parent, Object message, String title, String helpTopic) {
    int answer = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
    return answer == JOptionPane.YES_OPTION ? 1 : answer == JOptionPane.NO_OPTION ? 0 : 2;
  }

  /**
   * A yes/no/cancel question whose default button is No when defaultNo: 1 for yes, 0 for no, -1 for
   * cancel (or the box closed).
   */
  public static int confirmOrCancel(Component parent, Object message, String title, String helpTopic, boolean defaultNo) {
    Object[] options = { "Yes", "No", "Cancel" };
    int answer = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, options, options[defaultNo ? 1 : 0]);
    return answer == 0 ? 1 : answer == 1 ? 0 : -1;
  }
}
