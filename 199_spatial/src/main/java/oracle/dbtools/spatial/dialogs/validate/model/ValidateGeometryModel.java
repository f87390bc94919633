/*
 * Holds the state of the validation dialog: the table's spatial and non-spatial column names
 * loaded through ProcessSQL, the chosen geometry column, the selected id columns, the tolerance
 * and the dimension-validation flag. setDBObject must come before setInitialModelData, and
 * setInitialModelData must come before the column, tolerance and SQL getters, because they read
 * fields it fills. The id-column names live in a DefaultListModel that the view displays directly,
 * so loading them updates the list on screen.
 */
package oracle.dbtools.spatial.dialogs.validate.model;

import java.util.Vector;

import javax.swing.DefaultListModel;

import oracle.dbtools.raptor.utils.DBObject;

public class ValidateGeometryModel {

  private Vector spatialcols;
  private ProcessSQL processSql;
  private DefaultListModel<String> idColNames;
  private String spatialcol;
  /**
   * When true, setInitialModelData keeps spatialcol as it is, and the view offers only that
   * column.
   */
  private boolean isColumnSelected;
  private String tolerance;
  private String tableName;
  private Object[] selectedIdCols = null;
  private DBObject dbObject;
  private boolean dimValidation;

  public ValidateGeometryModel() {
    this.processSql = new ProcessSQL();
    this.idColNames = new DefaultListModel<String>();
    this.spatialcol = null;
  }
  
  public void setDimValidation(boolean toSet){
      this.dimValidation = toSet;
  }
  
  public boolean getDimValidation(){
      return(this.dimValidation);
  }


  public void setDBObject(DBObject dbo){
      this.dbObject = dbo;
  }

  public void setIsColumnSelected(boolean isCurSel){
      this.isColumnSelected = isCurSel;
  }

  public boolean getIsColumnSelected(){
      return (isColumnSelected);
  }

  public void setCurrrentColumn(String curSpatialCol){
    this.spatialcol = curSpatialCol;
  }

  public DefaultListModel<String> getIdColsListModel(){
      return (this.idColNames);
  }

  public String getCurrentColumn(){
      return (this.spatialcol);
  }
  
  //True when the current column is one of the table's spatial columns.
  public boolean isSingleColumnSpatial(){
      // Matching uses equals, so a null current column never matches and gives false. With no
      // spatial columns the loop never runs.
      String currentColumn = "";
      for(int i = 0; i< this.getSpatialColumnSize(); i++){
          currentColumn = this.getCurrentColumn();
          if(this.getSpatialColumn(i).equals(currentColumn)){
              return (true);
          }
      }
      return (false);
  }

  public boolean toleranceOK() {
    return processSql.isTolerance_OK(dbObject, this.spatialcol);
  }
  
  /**
   * The list is cleared first because setIdColumns appends; without the clear, a second call would
   * list every id column twice. A column chosen beforehand with setIsColumnSelected(true) is kept;
   * otherwise the first spatial column becomes current, or null if there are none. The tolerance
   * is reset to "0.0005" on every call.
   */
  public void setInitialModelData(){
      this.spatialcols = null;
      this.idColNames.clear();
      this.setTableName(this.dbObject.getObjectName());
      this.setSpatialColumns(processSql.getSpatialColumns(this.dbObject));
      this.setIdColumns(processSql.getNonSpatialColumns(this.dbObject));
    
      if (!isColumnSelected) {
          this.spatialcol = this.getFirstColumn();
      }
      
      this.setTolerance("0.0005");
  }
  
  public String getValidationSql() {
    return processSql.getValidationSql(this.dimValidation, dbObject, spatialcol, selectedIdCols, tolerance);
  }

  public String getConnection() {
    return processSql.getConnection(dbObject);
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String name) {
    tableName = name;
  }

  /**
   * An index at or past the size gives null; a negative index reaches elementAt, which throws.
   */
  public String getIdColumn(int index) {
    if (idColNames.size() > index) {
      return idColNames.elementAt(index);
    }
    return null;
  }

  public int getIdColumnSize() {
    return idColNames.getSize();
  }

  public void setIdColumns(Vector<String> idColumns) {
      for (int i = 0; i < idColumns.size(); i++) {
          this.idColNames.addElement(idColumns.elementAt(i));
      }
  }

  public void setSelectedIdColumns(Object[] selectedIds) {
      selectedIdCols = selectedIds;
  }

  public Object[] getSelectedIdColumns() {
      return selectedIdCols;
  }        

  /**
   * tolerance is null until setTolerance or setInitialModelData runs, so calling this earlier
   * throws.
   */
  public String getTolerance() {
    return tolerance.toString();
  }

  /**
   * Null is stored as an empty string, which the view's numeric check then rejects.
   */
  public void setTolerance(String tol) {    
      if (tol == null) {
          tolerance = "";
      } else {
          tolerance = tol;
      }
  }

  public String getFirstColumn(){
      return (this.getSpatialColumn(0));
  }

  public Vector getSpatialColumns() {
      return spatialcols;
  }

  /**
   * Indexes past the end give null. spatialcols is null until setSpatialColumns or
   * setInitialModelData runs, so earlier calls throw.
   */
  public String getSpatialColumn(int index) {
    if (spatialcols.size() > index) {
        return (String)spatialcols.elementAt(index);
    }
    return null;
  }

  public int getSpatialColumnSize() {
    return spatialcols.size();
  }

  public void setSpatialColumns(Vector columns) {
    spatialcols = columns;
  }

}
