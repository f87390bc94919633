/*
 * Drives server-side paging and sorting of a TableView of DXRow items. Sort choices live in the
 * sortOrders list, and header clicks edit it and request a panel restart. On start the list is
 * copied onto the table's sort order. It is also turned, together with the page number and size,
 * into minRowNo, maxRowNo and orderBy query parameters of the item. The returned rows are shown
 * through a SortedList ordered by their row-number column. onInit locates that row-number column,
 * which both onStart and the header filters leave out of sorting.
 */
package oracle.dbtools.raptor.metrics.panel;

import com.sun.javafx.scene.control.skin.TableColumnHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public class PagedTableViewMonitor extends AbstractTableViewMonitor {

   /**
    * One sort key: the index of a column among the table's top-level columns, and its direction.
    * Index -1 marks a row-number entry, which every loop here skips when mapping keys to columns.
    */
   public static class SortOrder {

      private final int columnIndex;
      private final TableColumn.SortType sortType;

      public SortOrder( int aColumnIndex, TableColumn.SortType aSortType ) {
         columnIndex = aColumnIndex;
         sortType = aSortType;
      }

      public int getColumnIndex() {
         return columnIndex;
      }

      public TableColumn.SortType getSortType() {
         return sortType;
      }
   }

   /**
    * Rows per page. With the zero-based pageNo it fixes the row window; for example, size 20 and
    * page 2 give rows 41 to 60.
    */
   private final IntegerProperty pageSizeProperty = new SimpleIntegerProperty(this, "pageSize", 20);
   private final IntegerProperty pageNoProperty = new SimpleIntegerProperty(this, "pageNo", 0);
   /**
    * Value column of the row-number column. It is matched against each cell factory's value column
    * to find that column, kept out of orderBy, and read by the display comparator.
    */
   private final StringProperty rowNoColumnNameProperty = new SimpleStringProperty(this, "rowNoColumnName", "Row#");

   public int getPageSize() {
      return pageSizeProperty.get();
   }

   public void setPageSize( int aValue ) {
      pageSizeProperty.set(aValue);
   }

   public IntegerProperty pageSizeProperty() {
      return pageSizeProperty;
   }

   public int getPageNo() {
      return pageNoProperty.get();
   }

   public void setPageNo( int aValue ) {
      pageNoProperty.set(aValue);
   }

   public IntegerProperty pageNoProperty() {
      return pageNoProperty;
   }

   public String getRowNoColumnName() {
      return rowNoColumnNameProperty.get();
   }

   public void setRowNoColumnName( String aValue ) {
      rowNoColumnNameProperty.set(aValue);
   }

   public StringProperty rowNoColumnNameProperty() {
      return rowNoColumnNameProperty;
   }

   /**
    * Sort keys in priority order. Header clicks edit them, and onStart seeds them from the table
    * only while the list is empty.
    */
   private final ObservableList<SortOrder> sortOrders = FXCollections.observableArrayList();
   /**
    * Stays null when no column's cell factory names the row-number column.
    */
   private TableColumn<DXRow, ?> rowNoColumn;

   public ObservableList<SortOrder> getSortOrders() {
      return sortOrders;
   }

   @Override
   protected void onInit( Context aContext ) {
      // Without a TableView container nothing is bound and no header filters are installed.
      TableView<DXRow> tableView = aContext.<TableView<DXRow> > getContainer(TableView.class);
      if ( tableView != null ) {

         // locate rowNo TableColumn
         for ( TableColumn<DXRow, ?> c : tableView.getColumns() ) {
            AbstractCellFactory cellFactory = getCellFactory(c);
            if ( cellFactory != null ) {
               // check if this is the right Row# TableColumn
               if ( getRowNoColumnName().equals(cellFactory.getValueColumn()) ) {
                  rowNoColumn = c;
                  break;
               }
            }
         }

         // bind dataObject ...
         bindTableView(aContext, tableView);

         // ... for end-user interactions
         setupTableViewSortingUpdates(aContext, tableView);
      }
   }

   @Override
   protected void onStart( Context aContext ) {
      TableView<DXRow> tableView = aContext.<TableView<DXRow> > getContainer(TableView.class);
      if ( tableView != null ) {
         // First start: the table's own sort order seeds the list. For each sorted column a
         // row-number entry (-1) is appended, then the column itself if it is sortable and not the
         // row-number column.
         if ( sortOrders.isEmpty() ) {
            for ( TableColumn<DXRow, ?> c : tableView.getSortOrder() ) {
               // append Row#
               sortOrders.add(new SortOrder(-1, TableColumn.SortType.DESCENDING));
               // append others
               if ( c != rowNoColumn && c.isSortable() ) {
                  int index = tableView.getColumns().indexOf(c);
                  sortOrders.add(new SortOrder(index, c.getSortType()));
               }
            }
         } else {
            // Later starts: the saved keys become the table's sort order so the header arrows
            // match the query. Their indexes must still be valid for the current columns, or get
            // throws.
            tableView.getSortOrder().clear();
            for ( SortOrder o : sortOrders ) {
               if ( 0 <= o.columnIndex ) {
                  TableColumn<DXRow, ?> c = tableView.getColumns().get(o.columnIndex);
                  c.setSortType(o.getSortType());
                  tableView.getSortOrder().add(c);
               }
            }
         }

         // copy paging and ordering values from getItemParameters() into the query parameters
         initializeDynamicItemParameters(getItemParameters(tableView));

         setupTableViewSorting(tableView);
      }
   }

   /**
    * Builds the query parameters for the current page. orderBy lists the sort keys first, then, as
    * descending, every column not yet listed. Each key is written as '+' or '-' plus its value
    * column and joined by commas; row-number entries and columns without a cell factory are left
    * out. For example, keys [-1, NAME ascending] over value columns ID, NAME, Row# give
    * '+NAME,-ID'.
    */
   private Map<String, Object> getItemParameters( TableView<DXRow> aTableView ) {
      int pageNo = getPageNo();
      int pageSize = getPageSize();
      // One-based, inclusive bounds; page 0 of size 20 gives 1 to 20.
      int minRowNo = pageNo * pageSize + 1;
      int maxRowNo = (pageNo + 1) * pageSize;

      Set<Integer> columnIndexes = new HashSet<>();
      for ( SortOrder o : sortOrders ) {
         columnIndexes.add(o.columnIndex);
      }
      List<SortOrder> tmpSortOrders = new ArrayList<>(sortOrders);
      for ( int i = 0; i < aTableView.getColumns().size(); i++ ) {
         if ( !columnIndexes.contains(i) ) {
            tmpSortOrders.add(new SortOrder(i, TableColumn.SortType.DESCENDING));
         }
      }

      StringBuilder orderBy = new StringBuilder();
      String rowNoColumnName = getRowNoColumnName();

      boolean isFirstColumn = true;
      for ( SortOrder o : tmpSortOrders ) {
         if ( 0 <= o.columnIndex ) {
            AbstractCellFactory cellFactory = getCellFactory(aTableView.getColumns().get(o.columnIndex));
            if ( cellFactory != null ) {
               if ( !cellFactory.getValueColumn().equals(rowNoColumnName) ) {
                  if ( isFirstColumn ) {
                     isFirstColumn = false;
                  } else {
                     orderBy.append(',');
                  }
                  if ( o.sortType == TableColumn.SortType.ASCENDING ) {
                     orderBy.append('+');
                  } else {
                     orderBy.append('-');
                  }
                  orderBy.append(cellFactory.getValueColumn());
               }
            }
         }
      }

      Map<String, Object> itemParameters = new HashMap<>();
      itemParameters.put("minRowNo", minRowNo);
      itemParameters.put("maxRowNo", maxRowNo);
      // The builder itself is stored; initializeDynamicItemParameters turns it into text through
      // toString.
      itemParameters.put("orderBy", orderBy);

      return itemParameters;
   }

   /**
    * Shows the item's rows through a SortedList. The comparator is bound to the table only while
    * the sort order is rebuilt, then unbound and replaced. The headers therefore show the chosen
    * keys while the rows stay in ascending row-number order.
    */
   private void setupTableViewSorting( TableView<DXRow> aTableView ) {
      SortedList<DXRow> sortedList = new SortedList<>(getItem().<DXRow> getObservable());
      aTableView.setItems(sortedList);
      sortedList.comparatorProperty().bind(aTableView.comparatorProperty());

      aTableView.getSortOrder().clear();
      for ( SortOrder o : sortOrders ) {
         if ( 0 <= o.columnIndex ) {
            aTableView.getColumns().get(o.columnIndex).setSortType(o.sortType);
            aTableView.getSortOrder().add(aTableView.getColumns().get(o.columnIndex));
         }
      }

      // fallback
      sortedList.comparatorProperty().unbind();
      // Every row needs a non-null Long under the row-number column, since both values are unboxed
      // for Long.compare.
      sortedList.comparatorProperty().set((o1, o2) -> {
         Long l1 = o1.<Long> get(getRowNoColumnName(), Long.class).get();
         Long l2 = o2.<Long> get(getRowNoColumnName(), Long.class).get();
         return Long.compare(l1, l2);
      });
   }

   private void setupTableViewSortingUpdates( Context aContext, TableView<DXRow> aTableView ) {
      // CSS and layout passes create the header nodes so lookupAll can find them.
      aTableView.applyCss();
      aTableView.layout();

      for ( Node headerNode : aTableView.lookupAll(".column-header") ) {
         if ( headerNode instanceof TableColumnHeader ) {
            TableColumnBase c = ((TableColumnHeader)headerNode).getTableColumn();
            if ( c != rowNoColumn && c.isSortable() ) {
               int columnIndex = aTableView.getColumns().indexOf(c);
               // Only top-level columns have an index; nested columns give -1 and get no filter.
               if ( 0 <= columnIndex ) {
                  // A filter runs before the header's own handlers. A primary click is consumed
                  // there, so the table's built-in sort toggle does not also fire.
                  headerNode.addEventFilter(MouseEvent.MOUSE_CLICKED, ( e ) -> {
                     if ( !e.isConsumed() ) {
                        processHeaderMouseClick(aContext, columnIndex, e);
                     }
                  });
               }
            }
         }
      }
   }

   /**
    * Cycles a column's key: absent becomes descending, descending becomes ascending in the same
    * position, and ascending is removed. A plain click on a new column replaces all keys with a
    * row-number entry and that column; with Shift held, the column is appended as a lower-priority
    * key. A panel restart is then requested.
    */
   private void processHeaderMouseClick( Context aContext, int aColumnIndex, MouseEvent aEvent ) {
      if ( aEvent.getButton() == MouseButton.PRIMARY ) {
         SortOrder p = null;
         for ( SortOrder t : sortOrders ) {
            if ( aColumnIndex == t.columnIndex ) {
               p = t;
               break;
            }
         }

         if ( p == null ) {
            p = new SortOrder(aColumnIndex, TableColumn.SortType.DESCENDING);
            if ( !aEvent.isShiftDown() ) {
               sortOrders.clear();
               sortOrders.add(new SortOrder(-1, TableColumn.SortType.ASCENDING));
            }
            sortOrders.add(p);
         } else {
            int i = sortOrders.indexOf(p);

            switch ( p.getSortType() ) {
               case ASCENDING:
                  sortOrders.remove(i);
                  break;
               case DESCENDING:
                  p = new SortOrder(aColumnIndex, TableColumn.SortType.ASCENDING);
                  sortOrders.set(i, p);
                  break;
            }
         }

         // restart
         aContext.requestPanelRestart();

         aEvent.consume();
      }
   }

   private void initializeDynamicItemParameters( Map<String, Object> aItemParameters ) {
      ObservableMap<String, String> queryParams = getItem().getQueryParameters();
      for ( String key : aItemParameters.keySet() ) {
         // Values are stored as text, the bounds as decimal numbers and orderBy as its built
         // string. Existing keys of the same name are overwritten.
         queryParams.put(key, aItemParameters.get(key).toString());
      }
   }
}
