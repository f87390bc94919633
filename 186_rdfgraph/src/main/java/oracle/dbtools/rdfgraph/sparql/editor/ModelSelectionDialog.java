/*
 * Lets the user pick the RDF models for a query in a modal shuttle with two lists. showDialog
 * builds the dialog. The constructor stores the connection and network names before calling
 * initUI, because initUI calls initShuttle. initShuttle queries the network's model table and
 * splits the names into available and already-chosen lists. OK copies the shuttle's selection into
 * sources and hides the dialog, and Cancel sets sources back to initialList. Either way, the
 * blocked setVisible call in showDialog returns and the caller receives sources; closing the
 * window any other way leaves it null.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import oracle.bali.ewt.button.DialogButtonBar;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.sparql.SPARQLArb;

public class ModelSelectionDialog extends JDialog implements LayoutControl {

  /**
   * Value that showDialog hands back; only the OK and Cancel actions assign it, so it is null if
   * neither ran.
   */
  private List<String> sources;
  /**
   * Models chosen before the dialog opened; they start on the selected side and are returned as is
   * on Cancel.
   */
  private List<String> initialList = null;
  private JButton okButton;
  private JButton cancelButton;
  private JButton helpButton;
  private Action okAction;
  private Action cancelAction;
  private Action helpAction;
  private ShuttlePanel shuttle;
  private Connection connection;
  private String networkOwner;
  private String networkName;
  private String helpTopicID;

  private JPanel panel;

  /**
   * Private, so within this class the dialog is only created through showDialog, which packs,
   * shows and disposes it.
   */
  private ModelSelectionDialog(final Window owner, final Component component,
      List<String> initialList, Connection conn, String networkOwner, String networkName) {
    super(owner);
    this.connection = conn;
    this.initialList = initialList;
    this.networkOwner = networkOwner;
    this.networkName = networkName;
    setName("ModelSelectionDialog");
    // Being modal, the dialog makes setVisible(true) in showDialog block until it is hidden or
    // disposed.
    setModal(true);
    setLocationRelativeTo(component);
    setTitle(SPARQLArb.getString("MODEL_S"));

    // initUI has to come after the field assignments above, since initShuttle reads the connection
    // and network names.
    initUI();
  }

  private void initUI() {
    okAction = new AbstractAction() {

      @Override
      public void actionPerformed(final ActionEvent arg0) {
        // This only hides the dialog; showDialog disposes it once its blocked setVisible call
        // returns.
        sources = shuttle.getSelected();
        setVisible(false);
      }
    };

    cancelAction = new AbstractAction() {

      @Override
      public void actionPerformed(final ActionEvent arg0) {
        // Cancel returns the caller's own initialList list, not a copy.
        sources = initialList;
        dispose();
      }
    };

    helpAction = new AbstractAction() {
      @Override
      public void actionPerformed(final ActionEvent e) {
      }
    };

    okButton = new JButton();
    okButton.setName("okButton");
    cancelButton = new JButton();
    cancelButton.setName("cancelButton");
    helpButton = new JButton();
    helpButton.setName("helpButton");
    // The shuttle is built, and the database queried, before any layout is done, so an exception
    // from the query escapes the constructor and no dialog is shown.
    shuttle = initShuttle();
    shuttle.setName("shuttle");

    helpButton.setAction(helpAction);
    helpButton.setText(StringUtils.stripMnemonic(RdfgraphArb
        .getString("DIALOG_HELP_BUTTON_TEXT")));
    helpButton.setMnemonic(StringUtils.getMnemonicKeyCode(RdfgraphArb
        .get("DIALOG_HELP_BUTTON_TEXT")));
    okButton.setAction(okAction);
    okButton.setText(RdfgraphArb.getString("DIALOG_OK_BUTTON_TEXT"));

    cancelButton.setAction(cancelAction);
    cancelButton.setText(RdfgraphArb.getString("DIALOG_CANCEL_BUTTON_TEXT"));

    panel = new JPanel();
    panel.setName("panel");

    getContentPane().add(GBC.createDialogMainPanel(panel));
    panel.setLayout(new GridBagLayout());

    DialogButtonBar buttonBar = new DialogButtonBar();
    buttonBar.add(okButton, DialogButtonBar.CONSTRAINT_APPLY);
    buttonBar.add(cancelButton, DialogButtonBar.CONSTRAINT_CANCEL);
    buttonBar.add(helpButton, DialogButtonBar.CONSTRAINT_HELP);

    // The shuttle sits in row 0 and fills in both directions; the button bar below it in row 1
    // stretches only horizontally.
    GridBagConstraints constraints = GBC.gbc(0, 0, 1, 1,
        GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.XY);
    constraints.insets = new Insets(5, 5, 5, 5);
    panel.add(shuttle.getPanel(), constraints);

    GridBagConstraints gbc = GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP,
        GBC.Fill.X);
    gbc.insets = new Insets(5, 10, 5, 10);
    panel.add(buttonBar, gbc);
  }

  private ShuttlePanel initShuttle() {
    DBUtil dbUtil = DBUtil.getInstance(getConnection());

    // The MDSYS table is used when the owner is null or equals MDSYS in any case. Otherwise the
    // owner and network name prefix the table, e.g. owner SCOTT and network NET1 give SELECT
    // model_name from SCOTT.NET1#RDF_MODEL$.
    String sqlQuery = "SELECT model_name from MDSYS.RDF_MODEL$";
    if(networkOwner != null && !networkOwner.equalsIgnoreCase("MDSYS")) {
      sqlQuery = "SELECT model_name from " +
              networkOwner + "." +  networkName + "#RDF_MODEL$";
    }

    // Each row map is read by the key MODEL_NAME, the upper-case form the database reports for the
    // unquoted column.
    List frmodels = (List) dbUtil.executeReturnList(sqlQuery, Collections.emptyMap()).stream()
        .map(elem -> elem.get("MODEL_NAME")).collect(Collectors.toList());
    // Names already selected are dropped so each model shows on one side only, e.g. models A, B, C
    // with initialList [B] leave A and C available. initialList must be non-null here.
    frmodels.removeAll(initialList);

    shuttle = new ShuttlePanel(frmodels, initialList);

    return shuttle;
  }

  public static List<String> showDialog(final Window owner,
      final Component component, List<String> initialList, Connection conn, String networkOwner, String networkName) {
    ModelSelectionDialog dialog = new ModelSelectionDialog(owner, component, initialList, conn, networkOwner, networkName);
    // pack sizes the dialog to the shuttle and button bar before it is shown.
    dialog.pack();
    dialog.setVisible(true);
    // This disposes a dialog that OK only hid; sources is still readable afterwards.
    dialog.dispose();
    return dialog.getSelectedSources();
  }

  private List<String> getSelectedSources() {
    return this.sources;
  }

  public Connection getConnection() {
    return connection;
  }

}
