/*
 * Builds and drives the right-click menu of the SPARQL query editor. The menu is created once in
 * the constructor and reused; showPopup records which editor pane asked for it, and every menu
 * action edits that recorded pane. Statement help inserts a completion template at the caret and
 * selects its first placeholder; Insert Literal opens a literal search dialog; Query Options opens
 * the options dialog for the owning editor.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.Connection;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.rdfgraph.sparql.SPARQLArb;
import oracle.ide.Ide;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.PopupManager;

/**
 * Creates the popup menu of the SPARQL editor
 *
 */
public class ContextMenuManager implements PopupManager {

  /**
   * Owning editor; supplies the initial code area and the connection handed to the literal dialog.
   */
  SPARQLQueryEditor sparqlEditor;
  /**
   * Target pane of all insert actions; replaced on every showPopup.
   */
  BasicEditorPane basicEditor;
  JPopupMenu popupMenu;
  InsertRDFTermDialog insertDialog;
  QueryOptionsDialog queryOptionsDialog;
  /**
   * Only checked for null, to decide whether the literal dialog gets a connection.
   */
  Connection conn;

  public void setConn(Connection c) {
    this.conn = c;
  }

  public Connection getConn() {
    return conn;
  }

  public ContextMenuManager(Connection conn, SPARQLQueryEditor editor) {
    this.conn = conn;
    this.sparqlEditor = editor;
    basicEditor = sparqlEditor.getCodeArea();
    initMenu();
  }

  @Override
  public void showPopup(BasicEditorPane editor, MouseEvent e) {
    // Store the pane first so the menu actions act on the pane that was clicked.
    basicEditor = editor;
    popupMenu.show(basicEditor, e.getX(), e.getY());

  }

  @Override
  public void hidePopup(BasicEditorPane editor) {
    // Hide only when showing, so repeated hide requests do nothing.
    if (popupMenu.isShowing())
      popupMenu.setVisible(false);
  }

  private void initMenu() {
    popupMenu = new JPopupMenu();
    JMenu statementHelpMenu =
      new JMenu(SPARQLArb.getString(SPARQLArb.ContextMenuManager_STATEMENT_HELP));
    JMenuItem insertLiteralItem =
      new JMenuItem(SPARQLArb.getString(SPARQLArb.ContextMenuManager_INSERT_LITERAL___));
    JMenuItem queryOptionsItem =
      new JMenuItem(SPARQLArb.getString(SPARQLArb.ContextMenuManager_QUERY_OPTIONS));
    // StatementHelp supplies the help submenu; one shared action is then attached to its items,
    // and each item's text is the key for its completion template.
    statementHelpMenu = StatementHelp.getStatementHelpMenu();
    StatementHelp.setListener(statementHelpMenu,
                              new AbstractAction(SPARQLArb.getString(SPARQLArb.ContextMenuManager_TRIPLES_BLOCK)) {
        @Override
        public void actionPerformed(ActionEvent evt) {
          // Delete any selected text first, so the template replaces it and the caret sits where
          // the selection began.
          basicEditor.replaceSelection("");
          String strCompletion =
            StatementHelp.getCompletion(((JMenuItem)evt.getSource()).getText());
          int cursorPos = basicEditor.getCaretPosition();
          // Bars mark the placeholder; e.g. "STR(|expr|)" gives selStart 4 and selEnd 9 - 1 = 8,
          // which are the bounds of "expr" in "STR(expr)" once the bars are removed.
          int selStart = strCompletion.indexOf('|');
          int selEnd = strCompletion.indexOf('|', selStart + 1) - 1; // the first placeholder (sameTerm has two: its selection ran past the template)
          strCompletion = strCompletion.replace("|", "");
          // The whole document is rebuilt with the template spliced in at the caret, then written
          // back.
          StringBuffer sb = new StringBuffer(basicEditor.getText());
          sb.insert(cursorPos, strCompletion);
          basicEditor.setText(sb.toString());
          // Put the caret after the inserted text; the next two calls then drag the selection back
          // onto the placeholder, from cursorPos + selStart to cursorPos + selEnd.
          basicEditor.setCaretPosition(cursorPos + strCompletion.length());
          if (selStart >= 0) { // a template without a placeholder (NOW(), STRUUID()) leaves the caret after it
            basicEditor.moveCaretPosition(cursorPos + selStart);
            basicEditor.setSelectionEnd(cursorPos + selEnd);
          }
        }

      });
    insertLiteralItem.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
          insertDialog =
            new InsertRDFTermDialog(Ide.getMainWindow(), SPARQLArb.getString(SPARQLArb.ContextMenuManager_INSERT_LITERAL),
                                    getConn() == null ? null : sparqlEditor.connection(), basicEditor); // opened again after the navigator's Disconnect
          UIUtils.createPanelDialog(insertDialog, SPARQLArb.getString(SPARQLArb.ContextMenuManager_INSERT_LITERAL),
                                    null, 0).setVisible(true);

        }

      });
    queryOptionsItem.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
          // The dialog receives the whole editor rather than a connection.
          queryOptionsDialog =
            new QueryOptionsDialog(Ide.getMainWindow(), SPARQLArb.getString(SPARQLArb.ContextMenuManager_QUERY_OPTIONS),
                                   sparqlEditor);
        }

      });
    // Order of items: help submenu, Insert Literal, a separator, then Query Options.
    popupMenu.add(statementHelpMenu);
    popupMenu.add(insertLiteralItem);
    popupMenu.add(new JSeparator());
    popupMenu.add(queryOptionsItem);
  }
}
