/*
 * Panel for searching RDF literals in the database and inserting one into a SPARQL editor. Typing
 * in the search field calls searchPerformed, which picks a prefix or plain search query by the
 * checkbox, fills in the keyword and loads the rows into a one-column table. The Insert button
 * copies the selected cell's text into the editor at the caret, replacing any selection. The
 * connection and target editor are supplied at construction; the connection can be swapped later
 * through setConn.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.rdfgraph.sparql.SPARQLArb;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.search.SearchListener;

public class InsertRDFTermDialog extends JPanel implements LayoutControl,
                                                           SearchListener {
  JTable resultTable;
  DefaultTableModel resultTableModel;
  SearchField txtSearch;
  JCheckBox chkSearchPrefix;
  Connection conn;
  BasicEditorPane editor;

  public void setConn(Connection c) {
    this.conn = c;
  }

  public Connection getConn() {
    return conn;
  }

  public InsertRDFTermDialog(JFrame frame, String title, Connection conn,
                             BasicEditorPane editor) {
    super();
    this.setLayout(new GridBagLayout());
    // May be null; searchPerformed reads it through getConn.
    this.conn = conn;
    this.editor = editor;
    initControls();
  }

  private void initControls() {
    txtSearch = new SearchField();
    txtSearch.setStyle(SearchField.Style.SEARCH);
    // The panel itself receives the search events.
    txtSearch.addSearchListener(this);
    this.add(txtSearch,
             GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X,
                     GBC.Spring.X));
    chkSearchPrefix = new JCheckBox(SPARQLArb.getString(SPARQLArb.InsertRDFTermDialog_PREFIX));
    this.add(chkSearchPrefix,
             GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP,
                     GBC.Fill.NONE));
    // One column and five empty rows, so the table shows blank lines before the first search.
    resultTableModel =
        new DefaultTableModel(new Object[] { SPARQLArb.getString(SPARQLArb.InsertRDFTermDialog_LITERAL) }, 5);
    resultTable = new JTable(resultTableModel);

    this.add(new JScrollPane(resultTable),
             GBC.gbc(0, 1, 2, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.XY));
    JButton btnInsert = new JButton(SPARQLArb.getString(SPARQLArb.InsertRDFTermDialog_INSERT));
    this.add(btnInsert, GBC.gbc(1, 2, 1, 1, GBC.Inset.LINE_CONTROL2BUTTON_COMP));
    btnInsert.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        // Column and row are both -1 when no cell is selected.
        int x = resultTable.getSelectedColumn();
        int y = resultTable.getSelectedRow();
        // Nothing to insert without a selected cell
        if (x < 0 || y < 0) {
          return;
        }
        String strInsert = (String)resultTable.getValueAt(y, x);
        if (strInsert != null) {
          // Same splice as the editor's statement help: clear the selection, insert at the caret,
          // leave the caret after the inserted text.
          editor.replaceSelection("");
          int cursorPos = editor.getCaretPosition();
          StringBuffer sb = new StringBuffer(editor.getText());
          sb.insert(cursorPos, strInsert);
          editor.setText(sb.toString());
          editor.setCaretPosition(cursorPos + strInsert.length());
        }
      }

    });
  }

  public void searchPerformed(SearchEvent evt) {
    String whereClause = "";
    DBUtil dbUtil;
    String key;
    // The checkbox only chooses which stored query runs; the keyword is substituted the same way
    // in both.
    if (chkSearchPrefix.isSelected()) 
      key = "SEARCH_RDF_LITERAL_PREFIX";
    else 
      key = "SEARCH_RDF_LITERAL"; 
    // Escape quotes so the keyword stays inside the SQL string literal
    String keyword = evt.getSearchText().replace("'", "''");
    // The SQL text comes from a query definition looked up by this class and key; it must contain
    // the ##keyword## marker.
    String sql = Utils.getQuery(this.getClass(), getConn(), key);
    // With the quotes doubled, a search for O'Neil is spliced in as O''Neil.
    sql = sql.replace("##keyword##", keyword);
    dbUtil = DBUtil.getInstance(getConn());
    // Each element is one result row as a map of column values.
    List list = dbUtil.executeReturnList(sql, new HashMap<String, Object>());
    resultTableModel.getDataVector().removeAllElements(); // a search that finds none shows none (the last search's literals stayed)
    if (!list.isEmpty()) {
      for (Map map : (List<Map>)list) 
        resultTableModel.addRow(map.values().toArray());
    }
    // The data vector was changed directly, which sends no table events, so the table is told here
    // to redraw.
    resultTableModel.fireTableDataChanged();
    // Errors are not thrown by the query call; they are read afterwards and shown in a dialog,
    // after the table has already been refreshed.
    SQLException sqe = dbUtil.getLastException();
    if (sqe!=null) {
      sqe.printStackTrace();
      JOptionPane.showMessageDialog(this, sqe.getMessage(), "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
    // The search's progress is marked finished whether or not the query failed.
    evt.getSearchProgress().finish();
  }

  /**
   * Category changes are ignored; only the search text matters.
   */
  public void searchCategoryChanged(SearchEvent evt) {
  }
}
