package oracle.dbtools.spatial.mapviewer.components;

import java.util.ArrayList;

import oracle.dbtools.spatial.views.QueryEditDialog;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.tables.QueryListModel;
import oracle.dbtools.spatial.views.tables.QueryObject;

/**
 * Responsible for takin a free-form query, and verifying if it is a valid spatial query or not.
 * If a valid query, a <code>QueryObject</code> is returned so that it may be saved, stored.
 * 
 */
public class QueryGeneratorHelper {

  private QueryEditDialog queryDialog;
  private QueryObject queryObject;

  /**
   * This runs when the helper is constructed, so SpatialUtil's table model must already exist by
   * then.
   */
  private MapViewerGeometryResultSet mvGeomResultset = SpatialUtil.getTableModel().getMapViewerResultSet();

  /**
   * Creates a QueryObject, given a freeform geometry column SELECT statement, query title, etc.
   * in the format: "select geom, sdo_aggr_sum(vision) from presidential_miles group by geom"
   * <p>
   * Returns null if the map history is read-only.
   * 
   * @param strQueryTitle
   * @param strQueryText
   * @param strConnectionName
   */
  public QueryObject getQueryObjectFromGridQuery(String strQueryTitle, String strQueryText, String strConnectionName,
      QueryListModel model) {

    if (isMapHistoryReadOnly()) {
      return null;
    }

    // An invalid query also returns null, so callers get the same result as for a read-only
    // history.
    if (!mvGeomResultset.isValidSpatialQuery(strQueryText)) {
      return null;
    }

    // A named connection is added to the selected tab's combo box; without a name, the tab must
    // supply one or no object is created.
    if (strConnectionName != null && strConnectionName.length() > 0) {
      SpatialUtil.getPanel().getSelectedTabPage().getCombobox().addConnection(strConnectionName);
    }
    else {
      if (!SpatialUtil.getPanel().getSelectedTabPage().ensureConnection()) {
        return null;
      }
    }

    // strQueryTitle must be non-null; an empty title skips the duplicate check.
    if (strQueryTitle.length() > 0) {
      for (QueryObject qo : (ArrayList<QueryObject>) (ArrayList) SpatialUtil.getPanel().getSelectedModel().getRowList()) {
        if (qo.getQueryTitle().equals(strQueryTitle)) {
          // Later rows are compared against the renamed title, not the original one.
          strQueryTitle = generateUniqueName(strQueryTitle);
        }
      }
    }

    String[] firstColumns = mvGeomResultset.getColumnNames(strQueryText);
    QueryObject qo = new QueryObject(model, strQueryTitle, strQueryText, firstColumns);

    return qo;
  }

  /**
   * Appends _0, _1, ... to the original title until no row has that title; e.g. with "Roads" and
   * "Roads_0" taken, the result is "Roads_1".
   */
  private String generateUniqueName(String strQueryTitle) {
    int i = 0;
    String retValue = strQueryTitle;
    boolean isDuplicate = true;
    ArrayList<QueryObject> qoArray = (ArrayList) SpatialUtil.getTableModel().getRowList();

    while (isDuplicate) {
      for (QueryObject qo : qoArray) {
        isDuplicate = false;
        if (qo.getQueryTitle().equals(retValue)) {
          isDuplicate = true;
          break;
        }
      }
      if (isDuplicate) {
        retValue = strQueryTitle + "_" + i++;
      }
    }
    return retValue;
  }

  // TODO: This needs to be supplied
  private boolean isMapHistoryReadOnly() {
    return false;
  }
  
}
