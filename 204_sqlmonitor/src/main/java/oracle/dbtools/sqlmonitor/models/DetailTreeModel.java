/*
 * Builds a tree-table model of a monitored SQL execution plan. loadXML asks the database for a SQL
 * monitor report in XML for one sql_id, session id and serial, then reads that session's user, OS
 * and client details from v$session. parseXML first stores header values such as start time,
 * status, duration, fetch count and CPU samples in fields, and createNode then reads those fields
 * while turning each plan_monitor line into a DetailTreeNode. The nodes are linked by parent id,
 * and a tree-structure-changed event is fired on the Swing event thread so the table redraws.
 */
package oracle.dbtools.sqlmonitor.models;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.sqlmonitor.nodes.DetailTreeNode;
import oracle.ide.controls.AbstractTreeTableModel;
import oracle.ide.controls.TreeTableModel;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DetailTreeModel extends AbstractTreeTableModel {
  protected Connection _conn;
  public String _sqlId;
  public int _sessionId;
  public int _sessionSerial;

  public String execution_started;
  public String last_refresh_time;
  public String execution_id;
  public String user_fetch_count;
  public String status;
  public String sql;
  public int cpu;

  public String _user;
  public String _osuser;
  public String _process;
  public String _machine;
  public String _program;
  public String _module;
  public String _client;

  /**
   * Holds only the "User I/O" activity count from the report header, keyed by that class name.
   */
  private HashMap<String, String> _iowaits = new HashMap<String, String>();

  public String _xml;
  /**
   * Total duration read from the report target, or 0 when it is missing or not an integer;
   * createNode copies it into every plan node.
   */
  private int _end;
  /**
   * Read before the plan lines are parsed, because createNode uses it to decide whether a line is
   * still active.
   */
  private String _status;

  /**
   * Plan lines in document order; parseXML uses each line's parent id as an index into this list.
   */
  ArrayList<DetailTreeNode> nodes = new ArrayList<DetailTreeNode>();

  public DetailTreeModel(Connection conn, String sqlId, int sessionid,
                         int serialnumber) {
    // The node passed here is only a placeholder, since the constructor replaces root before
    // loading.
    super(new DetailTreeNode("..."));
    _sqlId = sqlId;
    _sessionId = sessionid;
    _sessionSerial = serialnumber;
    _conn = conn;
    
    // Setup Root node
    DetailTreeNode rootNode = new DetailTreeNode();
    rootNode.id = "0";
    rootNode.operation = "...";
    root = rootNode;
    // Runs both queries during construction; with a null connection it returns at once and the
    // tree stays empty.
    loadXML();
  }

  public void updateContent(Connection conn, String sqlId, int sessionid,
                         int serialnumber) {
    // initialize
    _end = 0;
    // A fresh list keeps the previous report's plan lines from being linked into the new tree.
    nodes = new ArrayList<DetailTreeNode>();
    _sqlId = sqlId;
    _sessionId = sessionid;
    _sessionSerial = serialnumber;
    _conn = conn;

    loadXML();
    
  }

  /**
   * Re-runs the report for the same connection, sql_id and session, rebuilding the node list.
   */
  public void refresh() {
    nodes = new ArrayList<DetailTreeNode>();
    loadXML();
  }

  /**
   * Fires the structure-changed event without querying again.
   */
  public void reset() {
    // Notify the TableModel that the data has changed
    Runnable runnable = new Runnable() {
      public void run() {
        fireTreeStructureChanged(DetailTreeModel.this,
                                 new TreeNode[] { (TreeNode)root }, null, null);
      }
    };

    // Swing listeners must be called on the event dispatch thread, so the event runs directly
    // there and is queued otherwise.
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  public String getXML() {
    // Loads lazily, so this stays null when there is no connection.
    if (_xml == null) {
      loadXML();
    }

    return _xml;
  }

  public void loadXML() {
    if (_conn == null) {
      return;
    }

    ((DetailTreeNode)root).removeAllChildren();

    PreparedStatement pst = null;
    ResultSet rs = null;
    try {
      // The query selects from dual, so it returns one row holding the whole XML report as a CLOB.
      pst =
        _conn.prepareStatement("select dbms_sqltune.report_sql_monitor(sql_id=>?,session_id=>?,session_serial=>?,type=>'XML') from dual");
      pst.setString(1, _sqlId);
      pst.setInt(2, _sessionId);
      pst.setInt(3, _sessionSerial);
      rs = pst.executeQuery();
      while (rs.next()) {
        Clob clob = rs.getClob(1);
        // The whole CLOB is copied into a string, with its long length cast to int.
        _xml = clob.getSubString(1, (int)clob.length());
        parseXML();
      }

      // The first statement and result set are closed here before being replaced; the last pair
      // is closed in finally.
      rs.close();
      pst.close();
      // Runs only if the report query succeeded, because any exception jumps to the catch below.
      pst =
          _conn.prepareStatement("select username,schemaname,osuser,process,machine,program,module "
                                 +",client_info from v$session where sid =? and serial# = ?");
      pst.setInt(1, _sessionId);
      pst.setInt(2, _sessionSerial);
      rs = pst.executeQuery();
      while (rs.next()) {
        // Column 2, schemaname, is selected but not stored.
        _user = rs.getString(1);
        _osuser = rs.getString(3);
        _process = rs.getString(4);
        _machine = rs.getString(5);
        _program = rs.getString(6);
        _module = rs.getString(7);
        _client = rs.getString(8);
      }

    } catch (Exception e) {
      // The message is the top stack frame; the change event below still fires, so the view shows
      // whatever was loaded before the failure.
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,e.getStackTrace()[0].toString(), e);
    } finally {
      if(rs != null){ try{rs.close();}catch(SQLException ex){}}
      if(pst != null){try{pst.close();}catch(SQLException ex){}}
    }
    // Notify the TableModel that the data has changed
    Runnable runnable = new Runnable() {
      public void run() {
        fireTreeStructureChanged(DetailTreeModel.this,
                                 new TreeNode[] { (TreeNode)root }, null, null);
      }
    };

    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  private void parseXML() {
    DOMParser d = new DOMParser();
    // Dropping whitespace-only text nodes means the child lists below hold only elements, whose
    // attributes can be read.
    d.setPreserveWhitespace(false);

    try {
      if (_xml == null) {
        return;
      }

      d.parse(new InputSource(new StringReader(_xml)));
    } catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,e.getStackTrace()[0].toString(), e);
    }
    // After a parse failure the document may be null, and the check below then skips all header
    // and plan processing.
    Document doc = d.getDocument();
    if (null != doc) {
      //Get Header information
      Node headerNode = doc.getElementsByTagName("sql_monitor_report").item(0);

      Node targetNode = XMLHelper.getChildNode(headerNode, "target");
      if (targetNode != null) {
        //get prpties needed before going through plan lines

        if (null !=
            targetNode.getAttributes().getNamedItem("sql_exec_start")) {
          execution_started =
              targetNode.getAttributes().getNamedItem("sql_exec_start").getNodeValue();
        }

        //get last refresh time
        last_refresh_time =
            XMLHelper.getNodeValue(targetNode, "last_refresh_time");

        //get status
        status = XMLHelper.getNodeValue(targetNode, "status");

        //get execution id
        if (null !=
            targetNode.getAttributes().getNamedItem("sql_exec_id")) {
          execution_id =
              targetNode.getAttributes().getNamedItem("sql_exec_id").getNodeValue();
        }

        //get duration
        String total_duration = XMLHelper.getNodeValue(targetNode, "duration");
        try {
          // Example: a duration of "42" gives 42, while a missing or non-numeric value gives 0.
          _end = Integer.valueOf(total_duration);
        } catch (Exception e) {
          _end = 0;
        }
        _status = XMLHelper.getNodeValue(targetNode, "status");

        //get SQL Text
        sql = XMLHelper.getNodeValue(targetNode, "sql_fulltext");

        //get Stats
        Node statsNode = XMLHelper.getChildNode(headerNode, "stats");
        NodeList list = statsNode.getChildNodes();
        // Each stat child's name attribute is read, but only user_fetch_count is kept.
        for (int i = 0; i < list.getLength(); i++) {
          Node statNode = list.item(i);
          String stat_name =
              statNode.getAttributes().getNamedItem("name").getNodeValue();
          String stat_value = statNode.getTextContent();

          if (stat_name.equals("user_fetch_count")) {
            user_fetch_count = stat_value;
          }
        }

        //get Activity
        Node activityNode =
          XMLHelper.getChildNode(headerNode, "activity_sampled");
        if (null != activityNode) {
          NodeList activityList = activityNode.getChildNodes();
          for (int i = 0; i < activityList.getLength(); i++) {
            Node activityNode_1 = activityList.item(i);
            // Children without a class attribute are skipped.
            if (activityNode_1.getAttributes().getNamedItem("class") !=
                null) {
              String wait_class_name =
                  activityNode_1.getAttributes().getNamedItem("class").getNodeValue();
              String wait_value = activityNode_1.getTextContent();
              if (wait_class_name.equals("Cpu")) {
                // The statement's total CPU sample count; createNode divides each line's CPU count
                // by it.
                cpu = Integer.valueOf(wait_value);
              }
              if (wait_class_name.equals("User I/O")) {
                _iowaits.put(wait_class_name, wait_value);
              }
            }
          }
        }

        //PLAN TREE
        Node treeNode = XMLHelper.getChildNode(headerNode, "plan_monitor");
        if (treeNode == null) {
          // Without plan_monitor, parsing ends with the header fields set and no nodes linked.
          return;
        }
        NodeList trList = treeNode.getChildNodes();
        for (int i = 0; i < trList.getLength(); i++) {
          Node nodeTR = trList.item(i);
          nodes.add(createNode(nodeTR));
        }
      }

      // A line without parent_id becomes the root; every other line is attached to
      // nodes.get(parent id), so ids must match list positions. Example: a line with parent_id 1
      // goes under the second line parsed.
      for (DetailTreeNode n : nodes) {
        if (n.pId == null)
          root = n;
        else {
          DetailTreeNode parentNode = nodes.get(Integer.valueOf(n.pId));
          parentNode.add(n);
          n.parent = parentNode;
        }
      }
    }
  }

  /**
   * Builds one node from a plan_monitor line and reads the header fields set earlier in parseXML.
   */
  private DetailTreeNode createNode(Node nodeTR) {
    DetailTreeNode n = new DetailTreeNode();
    n.id =
        nodeTR.getAttributes().getNamedItem("id").getNodeValue();
    if (null !=
        nodeTR.getAttributes().getNamedItem("parent_id"))
      n.pId =
          nodeTR.getAttributes().getNamedItem("parent_id").getNodeValue();
    String path = nodeTR.getAttributes().getNamedItem("name").getNodeValue();
    if (nodeTR.getAttributes().getNamedItem("options") != null) {
      // Example: name "TABLE ACCESS" with options "FULL" gives "TABLE ACCESS (FULL)".
      path = path + " (" + nodeTR.getAttributes().getNamedItem("options").getNodeValue() + ")";
    }
    n.operation =
        path;
    Node objectNode = XMLHelper.getChildNode(nodeTR, "object");
    if (objectNode != null) {
        n.name = XMLHelper.getNodeValue(objectNode, "name");
    }
    Node optimizerNode = XMLHelper.getChildNode(nodeTR, "optimizer");
    if (optimizerNode != null) {
        n.cost = XMLHelper.getNodeValue(optimizerNode, "cost");
        n.est_rows = XMLHelper.getNodeValue(optimizerNode, "cardinality");
    }
    Node statNode = XMLHelper.getChildNode(nodeTR, "stats");
    if (statNode != null) {
        NodeList statList = statNode.getChildNodes();
        // The defaults make a missing stat display as "0 / 0".
        String memory = "0";
        String max_memory = "0";
        String temp = "0";
        String max_temp = "0";
        for (int j = 0; j < statList.getLength(); j++) {
          Node s = statList.item(j);
          String stat_name = s.getAttributes().getNamedItem("name").getNodeValue();
          String stat_value = s.getTextContent();
          if (stat_name.equals("cardinality")) {
            n.actual_rows = stat_value;
          }
          if (stat_name.equals("starts")) {
            n.executions = stat_value;
          }
          if (stat_name.equals("memory")) {
            memory = stat_value;
          }
          if (stat_name.equals("max_memory")) {
            max_memory = stat_value;
          }
          if (stat_name.equals("temp")) {
            temp = stat_value;
          }
          if (stat_name.equals("max_temp")) {
            max_temp = stat_value;
          }
          if (stat_name.equals("last_active")) {
            // A line is active only when its last activity equals the report's last refresh time
            // and the report status does not start with DONE.
            if (stat_value.equals(last_refresh_time) &&
                !_status.startsWith("DONE")) {
              n.active = true;
            } else {
              n.active = false;
            }
          }
          if (stat_name.equals("from_sql_exec_start")) {
            // A non-numeric value throws NumberFormatException, which leaves parseXML and is
            // logged by loadXML's catch.
            n.sec_from_start = Integer.valueOf(stat_value);
          }
          if (stat_name.equals("duration")) {
            n.run_duration = Integer.valueOf(stat_value);
          }
        }
        n.memory = memory + " / " + max_memory;
        n.temp = temp + " / " + max_temp;
        // Each node carries the header duration and status alongside its own start offset and run
        // duration.
        n.total_duration = _end;
        n.status = _status;

      }

    Node activityNode = XMLHelper.getChildNode(nodeTR, "activity_sampled");
    if (activityNode != null) {
        NodeList activityList = activityNode.getChildNodes();
        for (int k = 0; k < activityList.getLength(); k++) {
          Node a = activityList.item(k);
          String wait_class = a.getAttributes().getNamedItem("class").getNodeValue();
          String wait_class_cnt = a.getTextContent();
          if (wait_class.equals("Cpu")) {
            n.cpu =
                String.valueOf(cpu) + "/" + wait_class_cnt + "/" + String.valueOf(Round((Float.valueOf(wait_class_cnt) /
                                                                 cpu) *
                                                                100, 2));
          }
        }
      }
    
    return n;
  }

  /**
   * Scales by 10^rank, rounds to an integer and scales back; Round(12.3456f, 2) gives 1234.56,
   * then 1235, then 12.35.
   */
  public static float Round(float n, int rank) {
    float t = (float) Math.pow(10, rank);
    return Math.round(n * t) / t;
  }

  public int getChildCount(Object parent) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent;
    return node.getChildCount();
  }

  public Object getChild(Object parent, int index) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent;
    return node.getChildAt(index);
  }

  public int getColumnCount() {
    return 10;
  }

  public String getColumnName(int column) {
    // These names are the keys DetailTreeNode.getValue resolves in getValueAt; any index not
    // listed yields "INVALID".
    String name = null;
    switch (column) {
      case 0:
        name = "OPERATION";
        break;
      case 1:
        name = "NAME";
        break;
      case 2:
        name = "ESTIMATED_ROWS";
        break;
      case 3:
        name = "COST";
        break;
      case 4:
        name = "TIMELINE";
        break;
      case 5:
        name = "EXECUTIONS";
        break;
      case 6:
        name = "ACTUAL_ROWS";
        break;
      case 7:
        name = "MEMORY/MEMORY(MAX)";
        break;
      case 8:
        name = "TEMP/TEMP(MAX)";
        break;
      case 9:
        name = "CPU";
        break;
      case 10:
        name = "WAIT";
        break;
      default:
        name = "INVALID";
    }
    return name;
  }

  public Class getColumnClass(int column) {
    // Reporting TreeTableModel for column 0 makes the tree-table draw the tree in that column.
    if (column == 0) {
      return TreeTableModel.class;
    } else {
      return String.class;
    }
  }

  public Object getValueAt(Object object, int column) {
    // Reads the value through the column's name rather than its index.
    String columnName = getColumnName(column);
    return ((DetailTreeNode)object).getValue(columnName);
  }
}
