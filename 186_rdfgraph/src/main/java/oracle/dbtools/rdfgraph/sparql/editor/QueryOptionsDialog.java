/*
 * Modal dialog that edits a SPARQL query editor's execution options: dynamic sampling, parallel
 * degree, URI shortening, and the match model and match options. initControls loads the editor's
 * current values into the controls. Only the OK button writes the values back through the editor's
 * setters; Cancel or closing the window throws the edits away. The constructor packs and shows the
 * dialog itself, so it returns only after the dialog has closed.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ButtonActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.SideBySideActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.sparql.SPARQLArb;

public class QueryOptionsDialog extends JDialog implements LayoutControl {

  /**
   * Both source and target of every option: it is read when the controls are built and written to
   * when OK is pressed.
   */
  SPARQLQueryEditor editor;

  public QueryOptionsDialog(JFrame parent, String title, SPARQLQueryEditor ed) {
    super(parent, title, true); // Make a modal dialog.
    if (parent != null) {
      Dimension dialogSize = parent.getSize();
      Point loc = parent.getLocation();
      // The dialog is offset by a quarter of the parent's size, e.g. a parent at (100, 50) sized
      // 800x600 places it at (300, 200). With no parent, the default location stays.
      setLocation(loc.x + dialogSize.width / 4, loc.y + dialogSize.height / 4);
    }
    editor = ed;
    // The controls must exist before pack below, so that the packed size includes them.
    initControls();
    // Closing the window disposes the dialog just as Cancel does, leaving the editor unchanged.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    pack();
    setSize(Math.max(getWidth(), 450), getHeight()); // its text fields packed to a few letters' width (the match models' list)
    // Because the dialog is modal, this call blocks until OK or Cancel disposes the dialog, and
    // only then does construction finish.
    setVisible(true);
  }

  private void initControls() {
    // The current editor values become the controls' initial contents. The parallel degree is
    // shown as text and must parse back to an int on OK.
    int dynamicSampling = editor.getQueryDynamicSampling();
    int dop = editor.getQueryDop();
    editor.getQueryTimeout();
    String matchModel = editor.getMatchModel();
    String matchOption = editor.getMatchOptions();

    PropertyPanelActionControl propertyPanelControl = new PropertyPanelActionControl(
        "query_options",
        SPARQLArb.getString("QueryOptionsDialog.QUERY_OPTIONS"));

    SpinnerActionControl options_spin = new SpinnerActionControl("dynamic",
        SPARQLArb.getString("QueryOptionsDialog.DYNAMIC_SAMPLING_"),
        dynamicSampling, 0, 11, 1);

    TextBoxActionControl options_dop_txtBox = new TextBoxActionControl("dop",
        SPARQLArb.getString("QueryOptionsDialog.PARALLEL_"),
        Integer.toString(dop));

    BooleanCheckBoxActionControl shorten_uris_chk = new BooleanCheckBoxActionControl(
        "chk_shorten",
        SPARQLArb.getString("QueryOptionsDialog.SHORTEN_URIS"),
        editor.isShortenURIs());

    TextBoxActionControl matchModel_text = new TextBoxActionControl(
        "matchModel",
        SPARQLArb.getString("QueryOptionsDialog.MATCH_MODEL"), 
        matchModel);

    TextBoxActionControl matchOption_text = new TextBoxActionControl(
        "matchOptions",
        SPARQLArb.getString("QueryOptionsDialog.MATCH_OPTIONS"), 
        matchOption);

    ButtonActionControl btn_ok = new ButtonActionControl(RdfgraphArb
        .getString("DIALOG_OK_BUTTON_TEXT"));
    btn_ok.getUI().addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Nothing is written back until OK; a non-numeric parallel degree makes parseInt throw and
        // leaves the dialog open with no settings applied.
        int newDop = Integer.parseInt(options_dop_txtBox.getValue()
            .get());
        // The spinner's value comes back as text and is parsed into an int for the editor.
        editor.setQueryDynamicSampl(Integer.parseInt(options_spin.getValue()
            .get()));
        editor.setQueryDop(newDop);
        // parseBoolean gives true only for "true" in any letter case; any other text turns URI
        // shortening off.
        editor.setShortenURIs(Boolean.parseBoolean(shorten_uris_chk.getValue()
            .get()));
        // The match model and match options are stored as typed, with no parsing.
        editor.setMatchModel(matchModel_text.getValue().get());
        editor.setMatchOptions(matchOption_text.getValue().get());
        QueryOptionsDialog.this.dispose();
      }
    });

    ButtonActionControl btn_cancel = new ButtonActionControl(RdfgraphArb
        .getString("DIALOG_CANCEL_BUTTON_TEXT"));
    btn_cancel.getUI().addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // The dialog is disposed without calling any editor setter, so every edit is lost.
        QueryOptionsDialog.this.dispose();
      }
    });

    // OK and Cancel share one row and are added after all the option controls.
    SideBySideActionControl SideBySide_buttons = new SideBySideActionControl(
        "buttons", "", btn_ok, btn_cancel);

    // Anonymous ArrayList subclass whose initializer block adds the controls; they reach the
    // property panel in this order.
    propertyPanelControl.addChildControls(new ArrayList<ActionControl>() {
      {
        add(options_spin);
        add(options_dop_txtBox);
        add(shorten_uris_chk);
        add(matchModel_text);
        add(matchOption_text);
        add(SideBySide_buttons);
      }
    });

    getContentPane().add(
        GBC.createDialogMainPanel(propertyPanelControl.getUI()));
  }
}
