/*
 * Fills the partition checkbox tree by running a "show partitions" query for the object's schema
 * and name on its own connection, holding the connection lock only for the duration of the query.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.utils.Connections;

public class OSCHIPartitionPanel extends HadoopPartitionPanel
{
    private static final long serialVersionUID = 1L;

    public OSCHIPartitionPanel(ExtractObject eo, ArrayList<String> partitions) {
      super(eo, partitions);
    }

    @Override
    protected void addToTree() {
      ResultSet rs = null;
      // If the lock cannot be taken, no query runs and the tree gets no nodes.
      if (Connections.getInstance().lock(_dbo.getConnectionName())) {
        try {
          rs = DBUtil.getInstance(_dbo.getConnection()).executeQuery("show partitions " + _dbo.getSchemaName()  + "." + _dbo.getObjectName(), Collections.EMPTY_MAP);
          while(rs.next()) {
            // Each result row's first column becomes one checkbox node, created with both flags
            // set to true.
            _root.add(createCheck(rs.getString(1), true, true));
          }
        }
        catch(SQLException e) {
          // On a SQL error the message is logged, and any nodes added before the failure stay in
          // the tree.
          Logger.getLogger(OSCHIPartitionPanel.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
        finally {
          // The finally block closes the result set and releases the lock on every path, including
          // errors.
          DBUtil.closeResultSet(rs);
          Connections.getInstance().unlock(_dbo.getConnectionName());
        }
      }
    }
 }
