package oracle.dbtools.migration.workbench.core.ui;

import java.util.List;

import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.treeTable.MigrationTreeNode;
import oracle.dbtools.migration.workbench.core.ui.treeTable.TreeTableFilter;

/**
 * Passes tree nodes whose log info, or any descendant's, carries a MigrationConnectionId equal to
 * the filter object.
 */
public final class TreeTableFilterImpl implements TreeTableFilter {
  private Object _filterObject;

  // searches through a MigrationTreeNode looking for supplementary data
  // containing the _filterObject
  private boolean searchNode (MigrationTreeNode inputNode) {

    // if the input node is a leaf, search for supplementary info
    if (inputNode.getUserObject() != null) {
      // search through node for LogInfo type parameter
      List<LogInfo> logInfoList;

      logInfoList = MigrationLogUtil.searchParameterByType(inputNode.getUserObject().getParameters(), LogInfo.class);

      // search the first found LogInfo type parameter for _filterObject
      if (logInfoList.size() > 0) {
        // Only the first LogInfo parameter is examined.
        LogInfo logInfo = logInfoList.get(0);

        // search through LogInfo for match on _filterObject
        for (Object entry : logInfo.getSupplementaryInfo()) {
          if (entry instanceof Object[]) {
            Object[] pair = (Object[])entry;
            // Entries are key/value pairs; a pair with a null first element throws here.
            if (pair[0].equals("MigrationConnectionId") && pair[1].equals(_filterObject)) {
              return true;
            }
          }
        }
      }

    }
    // if the node is not a leaf, iterate through nearest generation of children looking for the leaves
    else if (inputNode.getChildCount() > 0) {
      for (int i = 0; i < inputNode.getChildCount(); i++) {
        if (searchNode(inputNode.getChildAt(i))) {
          return true;
        }
      }
    }

    return false;
  }

  public boolean pass (MigrationTreeNode inputNode) {
    // always pass if no filter object
    if (_filterObject == null) {
      return true;
    }

    // A node with neither a user object nor children never passes.
    return searchNode(inputNode);
  }

  public void setFiltered (Object object) {
    _filterObject = object;
  }

  public Object getFilterObject () {
    return _filterObject;
  }
}
