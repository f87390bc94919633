/*
 * Handles drops of database objects, or of a whole connection, onto an open Oracle connection node
 * in the navigator, copying dragged tables, views, PL/SQL and similar objects from the source
 * connection through CopyAPI. canTransferData gates the drop on a COPY action and the offered
 * flavors. transferData finds the source connection, rejects a charset mismatch, checks the first
 * dragged node's kind, collects ObjectNode and PlSqlNode items and starts the copy dialog. It then
 * records the matching target folder and nodes rebuilt under the target in two fields, which
 * refresh() reads to announce the new children; each drop overwrites both fields.
 */
package oracle.dbtools.raptor.navigator.folders.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.controls.RaptorDnD;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.schemacopy.CopyAPI;
import oracle.dbtools.raptor.schemacopy.IAutoRefresh;
import oracle.dbtools.raptor.standalone.ExtrasArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.dnd.DropHelper;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ide.util.dnd.TransferablesList;
import oracle.ideimpl.explorer.dnd.MultiTransferable;
import oracle.javatools.dialogs.MessageDialog;

public class OracleConnectionDropHelper implements DropHelper, IAutoRefresh {
    /**
     * Folder node under the drop target chosen by getParentFolder during transferData; refresh()
     * fires the children-added message on its element, and it keeps the last drop's value until
     * the next drop replaces it.
     */
    private NavigatorTreeNode _refreshParent = null;
    /**
     * Nodes rebuilt under the target connection by buildSelectedElements, trimmed to the entries
     * that resolved; refresh() reports them as added children.
     */
    private Element[] _selNodes = null;

  public OracleConnectionDropHelper() {
    super();
  }

  

  /**
   * Accepts only a COPY onto a node whose element is a DatabaseConnection that is open and Oracle.
   * The connection node flavor alone is enough; otherwise the flavors must also include the
   * transferables list or tree node flavor. A MOVE, or a COPY onto a closed connection, returns
   * false, and any failure while checking is logged and yields false.
   */
  public boolean canTransferData(Object object, DataFlavor[] dataFlavors, int action) {
    DatabaseConnection tgt = null;
    Element elt = ((NavigatorTreeNode)object).getElement();
    if (elt instanceof DatabaseConnection) {
      tgt = (DatabaseConnection)elt;
    }    
    try {
      if (action != TransferHandler.COPY){
          return false;
       }
      if (Arrays.asList(dataFlavors).contains(ConnectionDragHelper.CONN_NODE_FLAVOR)) {
         return (tgt != null && Connections.getInstance().isConnectionOpen(tgt.getQualifiedConnectionName()) && Connections.getInstance().isOracle(tgt.getConnection()));
      }else if ((tgt != null && Connections.getInstance().isConnectionOpen(tgt.getQualifiedConnectionName()) && Connections.getInstance().isOracle(tgt.getConnection())) && 
                 (Arrays.asList(dataFlavors).contains(TransferablesList.TRANSFERABLE_LIST_FLAVOR) || Arrays.asList(dataFlavors).contains(TransferableTreeNode.TREE_NODE_FLAVOR))){
        return true;
      }else{
        return false;
      }
    } catch (Exception e) {
        Logger.warn(OracleConnectionDropHelper.class, e);
        return false;
    }
  }

    private boolean isDistinctSourceAndTarget(DatabaseConnection src, DatabaseConnection tgt) throws Exception {
        boolean isDistinct = true;
        return isDistinct;
    }

    /**
     * Returns true only when a non-empty set of object nodes was handed to the copy dialog; a
     * charset mismatch, a rejected node type or a logged failure all yield false.
     */
    public boolean transferData(Object object, Transferable[] transferables, int dropAction) {
        boolean status = false;
        // The target is the connection of the node dropped onto, which canTransferData required to
        // be a DatabaseConnection.
        DatabaseConnection tgt = (DatabaseConnection)((NavigatorTreeNode)object).getElement();
        DatabaseConnection src = getSourceConnection(transferables);
        try {
            // Check For Charset mismatch, do not allow if they mismatch.
           String scharset = NLSUtils.getDBCharset(src.getConnection());
           String tcharset = NLSUtils.getDBCharset(tgt.getConnection());
           // The charset test runs before the Oracle and node type checks, so a mismatch shows the
           // dialog and stops the drop before anything is copied.
           if (!scharset.equals(tcharset)) {
              MessageDialog.information(Ide.getMainWindow(), 
                                        ExtrasArb.getString("DNDCharSet"),
                                        ExtrasArb.getString("DNDTitle"),
                                        null);
              return false;
           }
            // isAcceptableNodeType looks only at the first dragged node, so the selection may
            // still hold other kinds; getSourceObjectNodes keeps only the ObjectNode and PlSqlNode
            // entries.
            if (tgt != null && Connections.getInstance().isOracle(tgt.getConnection()) && src!= null && Connections.getInstance().isOracle(src.getConnection())  && isAcceptableNodeType(transferables) && isDistinctSourceAndTarget(src, tgt)) {
               
                ArrayList nodes = null;
                nodes = getSourceObjectNodes(transferables);
                // getSourceObjectNodes returns null rather than an empty list when nothing
                // qualifies, hence both tests.
                if (nodes != null && nodes.size() > 0) {
                    CopyAPI copy = new CopyAPI(src.getConnection(), tgt.getConnection(), "DROP");
                    copy.initObjectFilters(nodes, true);
                   // The parent folder and rebuilt nodes are recorded only after copyWithDialog
                   // returns, so refresh() finds this drop's values in the two fields only once
                   // both assignments below have run.
                   copy.copyWithDialog(this);
                   _refreshParent = getParentFolder(object, transferables);
                   buildSelectedElements(object, transferables);               
                    status = true;
                }
            }
        } catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        return status;
    }
    
    /**
     * Rebuilds each dropped object as a node under the target connection, found or created through
     * its navigator URL, so that refresh() can announce them as new children. Entries that cannot
     * be resolved are left out, because _selNodes is trimmed to the i matched items at the end.
     */
    private void buildSelectedElements(Object object, Transferable[] transferables){
        NavigatorTreeNode tgt = null;
        ObjectNode on = null;
        ObjectNode noden = null;
        PlSqlNode pn = null;
        PlSqlNode p = null;
        Element elt = null;
        Object uo = null;
        String type = null;
        int i = 0;
        DatabaseConnection rt = (DatabaseConnection)((NavigatorTreeNode)object).getElement();
        try
        { 
          List tl = RaptorDnD.getTransferableNodes(transferables);
          // For example, three dragged items where one holds neither node kind leave the last slot
          // empty, and the trim at the end yields an array of two.
          _selNodes = new Element[tl.size()];
          if (tl.size() > 0) {
             Iterator iter = tl.iterator();
             while (iter.hasNext()) {
                Object item = iter.next();
                on = null;
                pn = null;
                type = null;
                if (item instanceof MultiTransferable) {
                    // A MultiTransferable wraps the tree node, so it is unwrapped through the tree
                    // node flavor.
                    tgt = (NavigatorTreeNode)((MultiTransferable)item).getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
                } else if (item instanceof DefaultMutableTreeNode){
                    tgt = (NavigatorTreeNode)item;
                }              
                
                elt = tgt.getElement();
                if (elt != null){
                   uo = elt.getData();
                    if (uo != null) { 
                        if (uo instanceof ObjectNode) {
                            on = (ObjectNode)uo;
                            type = on.getObjectType();
                        }else if (uo instanceof PlSqlNode) {
                            pn = (PlSqlNode)uo;
                            type = pn.getObjectType();
                        }
                      // on, pn and type are reset for each item, so an item whose data is
                      // neither node kind is skipped.
                      ObjectFactory factory =
                                    ObjectFactory.getFactory(rt.getConnectionName(), rt.getConnection());
                      // The factory belongs to the target connection, so the new node instances
                      // are made for the target, not the source; a missing factory or an unknown
                      // type skips the item.
                      if (factory != null && type != null) {
                          DBObjectInstance nInst = null;
                                if (on != null) {
                                   nInst =
                                      factory.createNodeInstance(type);
                                    // The inner getURL builds the navigator address from the
                                    // "sqldev.nav" prefix, the target's connection name, catalog,
                                    // login user name and object type, and the outer call appends
                                    // the dragged object's name, so the source name is looked up
                                    // under the target connection.
                                    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav",
                                            Connections.getInstance().getConnectionName(rt.getConnection()),
                                            rt.getConnection().getCatalog(),
                                            rt.getConnection().getMetaData().getUserName(), type),
                                            on.getObjectName());
                                   
                                    // findOrCreate returns the node registered for this URL or
                                    // makes one; six of its properties are copied into the fresh
                                    // instance, which then becomes the node's instance before it
                                    // is stored.
                                    noden = (ObjectNode)NodeFactory.findOrCreate(ObjectNode.class, url);
                                    nInst.setProperty("NAME", noden.getProperty("INTERNAL_NAME"));
                                    nInst.setProperty("SCHEMA", noden.getProperty("SCHEMA"));
                                    nInst.setProperty("TYPE", noden.getProperty("TYPE"));
                                    nInst.setProperty("ConnectionName", noden.getProperty("ConnectionName"));
                                    nInst.setProperty("DBObject", noden.getProperty("DBObject"));
                                    nInst.setProperty("DBObjectProvider", noden.getProperty("DBObjectProvider"));
                                    noden.setNodeInstance(nInst);
                                    _selNodes[i++] =  noden;
                                }else if (pn != null) {
                                   nInst =
                                      factory.createNodeInstance(type);

                                    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav",
                                            Connections.getInstance().getConnectionName(rt.getConnection()),
                                            rt.getConnection().getCatalog(),
                                            rt.getConnection().getMetaData().getUserName(), type),
                                            pn.getObjectName());
                                    // Same steps as the ObjectNode branch, with the node found or
                                    // created as a PlSqlNode.
                                    p = (PlSqlNode)NodeFactory.findOrCreate(PlSqlNode.class, url);
                                    nInst.setProperty("NAME", p.getProperty("INTERNAL_NAME"));
                                    nInst.setProperty("SCHEMA", p.getProperty("SCHEMA"));
                                    nInst.setProperty("TYPE", p.getProperty("TYPE"));
                                    nInst.setProperty("ConnectionName", p.getProperty("ConnectionName"));
                                    nInst.setProperty("DBObject", p.getProperty("DBObject"));
                                    nInst.setProperty("DBObjectProvider", p.getProperty("DBObjectProvider"));
                                    p.setNodeInstance(nInst);
                                    _selNodes[i++] =  p;
                                }
                      }                   
                    }                
                }
             }
          }
        }catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        // The trim runs even after a failure and keeps only the i entries filled before it; if the
        // failure came before the new array was made, an array left by an earlier drop is cut to
        // length zero.
        if (_selNodes != null) {
            _selNodes = Arrays.copyOf(_selNodes, i);
        }
    }
    
       /**
        * Announces the rebuilt nodes as added children of the recorded parent only when the
        * parent's element is an ObjectFolder and at least one node was rebuilt; in every other
        * case, including before any drop, it only logs a warning. Being synchronized, calls to
        * refresh() run one at a time.
        */
       @Override
    public synchronized void refresh() {
        Element parentElement=_refreshParent!=null?_refreshParent.getElement():null;
        if(parentElement instanceof ObjectFolder && _selNodes != null && _selNodes.length > 0){
            UpdateMessage.fireChildrenAdded((ObjectFolder)parentElement,Arrays.asList(_selNodes));
        }else{
            Logger.warn(OracleConnectionDropHelper.class, "Internal Error: Unexpect Folder type"+ (parentElement!=null?parentElement.toString():"(null)"));
            
        }
    }
    
    /**
     * Takes the object type of the first dragged node only and returns the child of the drop
     * target whose data is an ObjectFolder of that type; a dragged node of type TABLE selects the
     * target's TABLE folder. Returns null when no child matches, when the first node is neither
     * kind (type stays null and equals fails for each folder), or when a failure is logged.
     */
    private NavigatorTreeNode getParentFolder(Object object, Transferable[] transferables){
        NavigatorTreeNode p = null;
        NavigatorTreeNode tgt = null;
        Object uo = null;
        Object userObj = null;
        String type = null;
        try
        { 
          List tl = RaptorDnD.getTransferableNodes(transferables);
          if (tl.size() > 0) {
             Iterator iter = tl.iterator();
             if (iter.hasNext()) {
                Object item = iter.next();
                uo = ((DefaultMutableTreeNode)item).getUserObject();
                if (uo instanceof ObjectNode) {
                   type = ((ObjectNode)uo).getObjectType();
                }else if (uo instanceof PlSqlNode) {
                   type = ((PlSqlNode)uo).getObjectType();
                }                
                Enumeration<?> children = ((NavigatorTreeNode)object).children();
                while (children != null && children.hasMoreElements()) {
                   tgt = (NavigatorTreeNode)children.nextElement();
                   userObj = tgt.getElement().getData();
                   if (userObj instanceof ObjectFolder && 
                       ((ObjectFolder)userObj).getObjectType().equals(type)) {
                      p = tgt;
                      break;
                   }
                }
             }
          }
        }catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        // p stays null unless a folder matched, and instanceof is false for null, so this returns
        // p as found.
        return (p instanceof NavigatorTreeNode)?p:(NavigatorTreeNode)null;
    }
    
    /**
     * Decides on the first dragged node only: a DatabaseConnection is accepted, and a DatabaseNode
     * is accepted when its object type is one of the nine names listed, such as TABLE or PACKAGE.
     * An INDEX node, an empty list or any logged failure gives false.
     */
    private boolean isAcceptableNodeType(Transferable[] transferables){
       boolean acceptable = false;
       DefaultMutableTreeNode dtgt = null;
       Object uo = null;
       try { 
           List tl = RaptorDnD.getTransferableNodes(transferables);
           if (tl.size() > 0) {
              Iterator iter = tl.iterator();
              if (iter.hasNext()) {
                 Object item = iter.next();
                 // A MultiTransferable wraps the tree node, so it is unwrapped through the tree
                 // node flavor.
                 if (item instanceof MultiTransferable) {
                     dtgt = (DefaultMutableTreeNode)((MultiTransferable)item).getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
                 }else if (item instanceof DefaultMutableTreeNode) {
                     dtgt = (DefaultMutableTreeNode)item;
                 }
                if (dtgt != null) {
                   uo = dtgt.getUserObject();
                   if (uo instanceof DatabaseConnection) {
                      acceptable = true;                  
                   }else if (uo instanceof DatabaseNode) {
                      String type = ((DatabaseNode)uo).getObjectType();
                      if ("TABLE".equals(type) || 
                          "VIEW".equals(type) ||
                          "SEQUENCE".equals(type) || 
                          "SYNONYM".equals(type) || 
                          "PROCEDURE".equals(type) || 
                          "FUNCTION".equals(type) || 
                          "PACKAGE".equals(type) || 
                          "TRIGGER".equals(type) || 
                          "TYPE".equals(type)) {
                              
                          acceptable = true;
                      }
                   }
                 }
              }
           }
       }catch (Exception e) {
           Logger.warn(OracleConnectionDropHelper.class, e);
       }
        return acceptable;
    }
    
    /**
     * Collects, in drag order, each dragged node whose user object is an ObjectNode or PlSqlNode,
     * unwrapping MultiTransferable items first. The list is created on the first match, so the
     * result is null when nothing qualifies, and a failure midway returns the entries gathered so
     * far.
     */
    private ArrayList<DatabaseNode> getSourceObjectNodes(Transferable[] transferables) {
        ArrayList<DatabaseNode> objectnodes = null;
        DefaultMutableTreeNode dtgt = null;
        DatabaseNode dbnode = null;
        
        try {
            List tl = RaptorDnD.getTransferableNodes(transferables);
            if (tl.size() > 0) {
                for (Iterator i = tl.iterator(); i.hasNext();) {
                    Object item = i.next();
                    dtgt = null;
                    dbnode = null;

                    if (item instanceof MultiTransferable) {
                        dtgt = (DefaultMutableTreeNode) ((MultiTransferable) item).getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
                    } else if (item instanceof DefaultMutableTreeNode) {
                        dtgt = (DefaultMutableTreeNode) item;
                    }
                    // dbnode is reset for each item, so an item of another kind is skipped.
                    if (dtgt == null)
                        continue;
                    if (dtgt.getUserObject() instanceof ObjectNode) {
                            dbnode = (ObjectNode) dtgt.getUserObject();
                    } else if (dtgt.getUserObject() instanceof PlSqlNode) {
                        dbnode = (PlSqlNode) dtgt.getUserObject();
                    }
                    if (dbnode != null && objectnodes == null)
                        objectnodes = new ArrayList<DatabaseNode>();

                    if (dbnode != null)
                        objectnodes.add(dbnode);
                }
            }
        } catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        return objectnodes;
    }
    
    /**
     * Finds where the drag came from in two passes. The first returns at once the first
     * transferable carrying an Oracle connection under the connection node flavor, while gathering
     * tree nodes offered under the list or single node flavor. The second takes the connection
     * name of the first gathered ObjectNode or PlSqlNode and looks up its connection node through
     * Databases. Returns null when neither pass finds one or a failure is logged.
     */
    private DatabaseConnection getSourceConnection(Transferable[] transferables) {
        DatabaseConnection conn = null;
        List transferableNodes = new ArrayList();
        DefaultMutableTreeNode node = null;
        String connectionName = null;
        try {
            for (int i = 0; i < transferables.length; i++) {
                if (transferables[i].isDataFlavorSupported(CONN_NODE_FLAVOR)) {
                    DatabaseConnection tgt = (DatabaseConnection) transferables[i].getTransferData(ConnectionDragHelper.CONN_NODE_FLAVOR);
                    
                    if (tgt != null && Connections.getInstance().isOracle(tgt.getConnection())) {
                        return tgt;
                    }
                }else if (transferables[i].isDataFlavorSupported(TransferablesList.TRANSFERABLE_LIST_FLAVOR)) {
                    // A list flavor contributes all its entries, a single node flavor one entry;
                    // both are resolved in the second pass.
                    transferableNodes.addAll((TransferablesList) transferables[i].getTransferData(TransferablesList.TRANSFERABLE_LIST_FLAVOR));
                } else if (transferables[i].isDataFlavorSupported(TransferableTreeNode.TREE_NODE_FLAVOR)) {
                    transferableNodes.add(transferables[i].getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR));
                }
            }
            if (transferableNodes.size() > 0) {
                for (Iterator iter = transferableNodes.iterator(); iter.hasNext();) {
                    Object item = iter.next();
                    if (item instanceof MultiTransferable) {
                        node = (DefaultMutableTreeNode) ((MultiTransferable) item).getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
                    } else if (item instanceof DefaultMutableTreeNode) {
                        node = (DefaultMutableTreeNode) item;
                    }
                 
                    if (node.getUserObject() instanceof ObjectNode) {
                        connectionName = ((ObjectNode) node.getUserObject()).getConnectionName();
                    } else if (node.getUserObject() instanceof PlSqlNode) {
                        connectionName = ((PlSqlNode) node.getUserObject()).getConnectionName();
                    }
                    if (connectionName != null) {
                          // The first node that yields a name decides, even when later nodes come
                          // from other connections.
                          conn = Databases.getConnectionNode(connectionName, true);
                          break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        return conn;
    }

  /**
   * Returns the same weight of 10 for every drop.
   */
  public float getWeight() {
    return 10f;
  }
    /**
     * Local object-reference flavor whose representation class is ConnectionDragHelper;
     * getSourceConnection tests each transferable for it to spot a dragged connection.
     */
    public static final DataFlavor CONN_NODE_FLAVOR =
        new DataFlavor("application/x-java-jvm-local-objectref; class=" + ConnectionDragHelper.class.getName(),
                       "Connection Node");
}
