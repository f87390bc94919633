package oracle.dbtools.raptor.hadoop.ui;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.utils.Connections;

public class OLHIPartitionPanel extends HadoopPartitionTreePanel {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Create the panel.
	 */
	public OLHIPartitionPanel(ExtractObject eo, ArrayList<String> existingPartitions) {
		super(eo, existingPartitions);
	}

	@SuppressWarnings( "unchecked" )
	@Override protected void addToTree () {
		ResultSet rs = null;
		// If the connection lock cannot be taken, no query runs and the tree gets no partition
		// nodes.
		if(Connections.getInstance().lock(_dbo.getConnectionName())) {
			try {
				rs = DBUtil.getInstance(_dbo.getConnection()).executeQuery("show partitions " 
									+ _dbo.getSchemaName() + "." + _dbo.getObjectName(), 
									Collections.EMPTY_MAP);
				// Each row's first column becomes one child of the root.
				while (rs.next()) {
					_root.add(new DefaultMutableTreeNode(rs.getString(1)));
				}
			} catch (SQLException ex) {
				// On a query failure, the error is logged and nodes already added stay in the tree;
				// the finally block still closes the result set and releases the lock.
				Logger.getLogger(OLHIPartitionPanel.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
				return;
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(_dbo.getConnectionName());
			}
		}
	}
}
