package oracle.bali.ewt.resource;

import java.util.ListResourceBundle;

/**
 * The base (English) resource bundle for oracle.bali.ewt; the translated
 * bundles beside it (<code>JEWTBundle_vi</code>, ...) hold the same keys.
 * A <code>&amp;</code> marks a label's mnemonic.
 */
public class JEWTBundle extends ListResourceBundle
{
  @Override
  public Object[][] getContents()
  {
    return contents;
  }

  static final Object[][] contents = new Object[][]
  {
    { JEWTBundle.OK, "OK" }, // NOI18N
    { JEWTBundle.CANCEL, "Cancel" }, // NOI18N
    { JEWTBundle.HELP, "&Help" }, // NOI18N
    { JEWTBundle.JEWTDIALOG_CLOSE, "&Close" }, // NOI18N

    { JEWTBundle.SHUTTLE_MOVE, "&Move" }, // NOI18N
    { JEWTBundle.SHUTTLE_REMOVE, "&Remove" }, // NOI18N
    { JEWTBundle.SHUTTLE_MOVE_ALL, "Move &All" }, // NOI18N
    { JEWTBundle.SHUTTLE_REMOVE_ALL, "Remove A&ll" }, // NOI18N
    { JEWTBundle.SHUTTLE_REORDER_UP, "&Up" }, // NOI18N
    { JEWTBundle.SHUTTLE_REORDER_DOWN, "&Down" }, // NOI18N
    { JEWTBundle.SHUTTLE_REORDER_TOP, "&Top" }, // NOI18N
    { JEWTBundle.SHUTTLE_REORDER_BOTTOM, "&Bottom" }, // NOI18N
    { JEWTBundle.SHUTTLE_FROM_HEADER, "&Available:" }, // NOI18N
    { JEWTBundle.SHUTTLE_TO_HEADER, "S&elected:" }, // NOI18N

    { JEWTBundle.WIZARD_FINISH, "&Finish" }, // NOI18N
    { JEWTBundle.WIZARD_PREV, "< &Back" }, // NOI18N
    { JEWTBundle.WIZARD_NEXT, "&Next >" }, // NOI18N
    { JEWTBundle.WIZARD_CANCEL, "Cancel" }, // NOI18N
    { JEWTBundle.WIZARD_HELP, "&Help" }, // NOI18N
    { JEWTBundle.WIZARD_SKIP_NEXT_TIME_TEXT, "&Skip This Page Next Time" }, // NOI18N
    { JEWTBundle.WIZARD_WELCOME, "Welcome" }, // NOI18N
    { JEWTBundle.WIZARD_TITLE_OTHER, "{0} - Step {1,number,integer} of {2,number,integer}" }, // NOI18N
  };

  public static final String OK = "OK"; // NOI18N
  public static final String CANCEL = "CANCEL"; // NOI18N
  public static final String HELP = "HELP"; // NOI18N
  public static final String JEWTDIALOG_CLOSE = "JEWTDIALOG.CLOSE"; // NOI18N

  public static final String SHUTTLE_MOVE = "SHUTTLE.MOVE"; // NOI18N
  public static final String SHUTTLE_REMOVE = "SHUTTLE.REMOVE"; // NOI18N
  public static final String SHUTTLE_MOVE_ALL = "SHUTTLE.MOVE_ALL"; // NOI18N
  public static final String SHUTTLE_REMOVE_ALL = "SHUTTLE.REMOVE_ALL"; // NOI18N
  public static final String SHUTTLE_REORDER_UP = "SHUTTLE.REORDER_UP"; // NOI18N
  public static final String SHUTTLE_REORDER_DOWN = "SHUTTLE.REORDER_DOWN"; // NOI18N
  public static final String SHUTTLE_REORDER_TOP = "SHUTTLE.REORDER_TOP"; // NOI18N
  public static final String SHUTTLE_REORDER_BOTTOM = "SHUTTLE.REORDER_BOTTOM"; // NOI18N
  public static final String SHUTTLE_FROM_HEADER = "SHUTTLE.FROM_HEADER"; // NOI18N
  public static final String SHUTTLE_TO_HEADER = "SHUTTLE.TO_HEADER"; // NOI18N

  public static final String WIZARD_FINISH = "WIZARD.FINISH"; // NOI18N
  public static final String WIZARD_PREV = "WIZARD.PREV"; // NOI18N
  public static final String WIZARD_NEXT = "WIZARD.NEXT"; // NOI18N
  public static final String WIZARD_CANCEL = "WIZARD.CANCEL"; // NOI18N
  public static final String WIZARD_HELP = "WIZARD.HELP"; // NOI18N
  public static final String WIZARD_SKIP_NEXT_TIME_TEXT = "WIZARD.SKIP_NEXT_TIME_TEXT"; // NOI18N
  public static final String WIZARD_WELCOME = "WIZARD.WELCOME"; // NOI18N
  public static final String WIZARD_TITLE_OTHER = "WIZARD.TITLE_OTHER"; // NOI18N
}
