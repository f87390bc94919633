/*
 * Hosts a query tree table in a scroll pane and offers a runnable demo. The constructor builds the
 * QueryModel with an integer bind, creates its table and fills the panel with it, but loads no
 * rows. Callers such as main must then call the model's query and reload to build and expand the
 * tree.
 */
package oracle.dbtools.raptor.controls.treetable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.ITabCloseListner;
import oracle.javatools.ui.treetable.JTreeTable;

@SuppressWarnings("serial")
public class QueryResultPanel extends JPanel {  
  public JTreeTable tbl;
  private QueryModel mdl=null;
  
  public QueryResultPanel(String query, int bindId, Connection connection) throws Exception {
      // bindId goes to the first placeholder and the query runs here, so the first mdl.query()
      // uses these rows.
      mdl = new QueryModel(query, bindId, connection);
      tbl = mdl.createGUI();
      Color c = tbl.getBackground();
      JScrollPane jsp = new JScrollPane(tbl);
      jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);  
      // The scroll pane and its viewport take the table's background, so the area below the last
      // row matches it.
      jsp.setBackground(c);
      jsp.getViewport().setBackground(c);
      this.setLayout(new BorderLayout());
      add(jsp,BorderLayout.CENTER);    
  }
  	
    
  public static void main(String[] args) throws Exception {
	int key=4;
	JFrame f = new JFrame("Result Set Panel");
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    CustomTabbedPane tb=new CustomTabbedPane();
    ITabCloseListner icl= new ITabCloseListner() { @Override public void tabClosed() {}};
	  Connection c = DriverManager.getConnection("jdbc:oracle:thin:@db-host.example:1521/DB12PERF", "hr", "PASSWORD");    
	  // Columns aliased parent_id and id give the tree links; the HTML in Elapsed lets the label
	  // renderer right-align the value and show it in bold.
	  QueryResultPanel rsp = new QueryResultPanel(
        "select pc.parentsymid parent_id, pc.childsymid id, /*LPAD(' ', (LEVEL-1) * 4) || c.owner || '.' ||*/\n" +
  	    "case when c.module = c.function then c.function else c.module||'.'||c.function end \"Callee\",\n" +
  		  "'<html><P align=\"right\"><b>'||pc.function_elapsed_time||'</b> &mu;s</p></html>' \"Elapsed\", \n" +
  		  "pc.subtree_elapsed_time \"Aggregated\", pc.calls \"Calls#\"\n" +
  	    "from dbmshp_parent_child_info pc, dbmshp_function_info p, dbmshp_function_info c\n" +
  	    "start with  pc.runid=:RUNID and p.runid = pc.runid and c.runid = pc.runid\n" +
  	    "and pc.childsymid = c.symbolid and pc.parentsymid = p.symbolid and p.symbolid=1\n" +
  	    "connect by  pc.runid=prior pc.runid and p.runid = pc.runid and c.runid = pc.runid\n" +
  	    "and pc.childsymid = c.symbolid and pc.parentsymid = p.symbolid\n" +
  	    "and prior pc.childsymid = pc.parentsymid", key, c);
    tb.addTab((Icon) null, "3Tbl Panel", rsp, Collections.singletonList(icl));
    // query must come before reload, since reload fires events for the tree that query built.
    rsp.mdl.query();
    rsp.mdl.reload(rsp.tbl.getTree());
    f.add(tb);
    f.pack();
    f.setVisible(true);
  }
}
