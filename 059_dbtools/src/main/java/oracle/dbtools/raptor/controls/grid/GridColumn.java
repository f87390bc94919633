/*
 * Holds the per-column settings of a grid: skip, hidden and sortable flags, optional sort and
 * highlight parameters, and generic metadata; the original and alias names come from AliasedName.
 * The sort setter only accepts a sort parameter on columns that are neither skipped nor
 * unsortable. Columns order themselves by sort position, so sorting a list of them yields the sort
 * key sequence.
 */
package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.raptor.utils.AliasedName;

/**
 *  A grid column object holding the sort, highlight and visibility
 *  settings of a column along with optional metadata.
 */
public class GridColumn<M> extends AliasedName implements Comparable<GridColumn>
{
  protected boolean _skip = false;
  protected GridColumnSortParameter _sortParam = null;
  protected boolean _isSortable = true;

  protected GridColumnHighlightParameter _highlightParam = null;
  
  protected boolean _hidden = false;
  
  protected M _metadata = null;
  
  public GridColumn(String original, boolean skip)
  {
    super(original);
    _skip = skip;
  }
  
  /**
   * Takes both the original name and the alias from another AliasedName, so a copy keeps the
   * display alias.
   */
  public GridColumn(AliasedName aliasName, boolean skip)
  {
    super(aliasName.getOriginal());
    this._aliasName = aliasName.getAlias();
    this._skip = skip;
  }
  
  public boolean isSkiped()
  {
    return _skip;
  }

  public void setSkipped(boolean skip)
  {
    _skip = skip;
  }
  
  public boolean isHidden()
  {
    return _hidden;
  }

  public void setHidden(boolean skip)
  {
    _hidden = skip;
  }
  
  /**
   * The guard only applies at set time. Calling setSkipped(true) or setSortable(false) afterwards
   * does not clear a parameter that is already stored.
   */
  public void setSortParameter(GridColumnSortParameter param)
  {
    /*
     * Do not allow skipped or unsortable columns to have 
     * sort properties.
     */
    if (_skip || !isSortable())
      _sortParam = null;
    else
      _sortParam = param;
  }

  public GridColumnSortParameter getSortParameter()
  {
    return _sortParam;
  }
  
  public GridColumnHighlightParameter getHighlightParameter()
  {
    return _highlightParam;
  }

  public void setHighlightParameter(GridColumnHighlightParameter param)
  {
    if (_skip)
      _highlightParam = param;
    else
      _highlightParam = null;
  }

  public boolean isSortable()
  {
      return _isSortable;
  }

  public void setSortable (boolean canSort)
  {
      _isSortable = canSort;
  }
  
  public GridColumn clone() throws CloneNotSupportedException
  {
    // setSortable runs before setSortParameter because the sort setter checks isSortable;
    // reversing the order could drop the copied sort.
    GridColumn<M> copy = new GridColumn(super.clone(), isSkiped());
    copy.setSortable(isSortable());
    copy.setHidden(this._hidden);
    
    if (this._sortParam != null)
      copy.setSortParameter(new GridColumnSortParameter(this._sortParam));
    if (this._highlightParam != null)
      copy.setHighlightParameter(new GridColumnHighlightParameter(
        this.getHighlightParameter().getColumnName(),
        this.getHighlightParameter().getHighlightColor()));
    
    // The metadata reference is shared with the original, not copied.
    copy._metadata = this._metadata;
    
    return copy;
  }
  
  /**
   * Unsorted columns sort before sorted ones and are ordered by original name. Sorted columns are
   * ordered by sort order, e.g. orders 1 and 2 compare as -1. Equal orders return 0 even when the
   * names differ.
   */
  public int compareTo(GridColumn o)
  {
    GridColumnSortParameter sortParam = this.getSortParameter();
    GridColumnSortParameter oSortParam = o.getSortParameter();

    if (sortParam == null && oSortParam == null)
      return this.getOriginal().compareTo(o.getOriginal());
    else if (sortParam != null && oSortParam == null)
      return 1;
    else if (sortParam == null && oSortParam != null)
      return -1;
    else if (sortParam.getSortOrder() > oSortParam.getSortOrder())
      return 1;
    else if (sortParam.getSortOrder() < oSortParam.getSortOrder())
      return -1;
    else
      return 0;
  }
  
  public M getMetaData()
  {
    return _metadata;
  }
  
  public void setMetaData(M metadata)
  {
    _metadata = metadata;
  }

  public String toString()
  {
    // Shows the alias if one is set, otherwise the original name, followed by a space and the sort
    // parameter when present.
    return (this._aliasName != null ? this._aliasName : this._originalName) + 
      (this.getSortParameter() != null ? (" " + this.getSortParameter()) : "");
  }
}
