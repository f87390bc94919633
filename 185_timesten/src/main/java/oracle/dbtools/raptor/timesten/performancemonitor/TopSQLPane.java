package oracle.dbtools.raptor.timesten.performancemonitor;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.commands.TTAutotraceTreeModel;
import oracle.dbtools.raptor.timesten.performancemonitor.data.SummaryDataProvider;
import oracle.dbtools.raptor.timesten.performancemonitor.data.TopSQLCmdBean;
import oracle.dbtools.raptor.timesten.utils.JavaFxWorker;
import oracle.dbtools.raptor.timesten.utils.SqlLikeConditionToRegex;
import oracle.dbtools.worksheet.commands.autotrace.AutotracePanel;
import oracle.ide.Ide;

/**
 * Main TopSQL UI
 */
public class TopSQLPane extends BorderPane
{
  /**
   * The full list last loaded from the database; searches filter from this list and never modify
   * it.
   */
  private ObservableList<TopSQLCmdBean> topSQL;
  private Connection conn;
  private TableView<TopSQLCmdBean> topSQLTable;
  /**
   * The rows currently shown; doSearch rebuilds it from topSQL and it starts as a copy of the list
   * passed in.
   */
  private ObservableList<TopSQLCmdBean> filteredList;
  private TextField ownerTextField;
  private TextField sqlTextField;
  /**
   * Owners skipped when the hide-system-users box is checked; the match is exact and
   * case-sensitive.
   */
  private HashSet<String> systemUsers = new HashSet<String>();
  private CheckBox hideSystem;
  private Button refresh;
  private MenuItem executionCount;
  private MenuItem executionTime;
  private MenuItem both;
  private MenuButton orderBy;
  
  /**
   * Shared by all three order-by menu items; it tells them apart by comparing the event source.
   */
  EventHandler<ActionEvent> orderBySelection;
  EventHandler<KeyEvent> enterEvent;

  /**
   * @param topSQL the sql managed by this pane
   * @param conn the connection for the underlying database
   */
  public TopSQLPane(ObservableList<TopSQLCmdBean> topSQL, Connection conn)
  {
    super();

    systemUsers.add("PUBLIC");
    systemUsers.add("SYS");
    systemUsers.add("TTREP");
    systemUsers.add("GRID");
    systemUsers.add("SYSTEM");

    orderBySelection = new EventHandler<ActionEvent>()
    {
      @Override
      public void handle(ActionEvent event)
      {
        // The menu button's text records the current order; picking the same item again causes no
        // reload.
        if (orderBy.getText().equals(((MenuItem)event.getSource()).getText()))
        {
          return;
        }
        
        if (event.getSource() == executionCount)
        {
          refreshData("executions");
        }
        else if (event.getSource() == executionTime)
        {
          refreshData("lastexecutetime");
        }
        else if (event.getSource() == both)
        {
          // Orders by the product of the two columns, so for example 10 executions at 5 ranks with
          // 50 executions at 1.
          refreshData("(executions *lastexecutetime)");
        }
        
        // The text must be set after the refresh call because manualRefresh reads it back to
        // choose the same ordering.
        orderBy.setText(((MenuItem)event.getSource()).getText());
      }
    };

    enterEvent = new EventHandler<KeyEvent>()
    {
      @Override
      public void handle(KeyEvent event)
      {
        if (event.getCode() == KeyCode.ENTER)
        {
          doSearch();
        }
      }
    };

    // load up
    this.conn = conn;
    this.topSQL = topSQL;

    // The order-by menu and the checkbox are created later in setupButton, so the handlers above
    // must not run before it is called.
    topSQLTable = new TableView();
    // A separate copy, so clearing the displayed rows leaves the loaded data untouched.
    filteredList = FXCollections.observableArrayList(topSQL);

    // create all the table columns
    TableColumn elementColumn = new TableColumn(Messages.getString("TimesTenGrid.element"));
    elementColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("elementId"));

    TableColumn sqlCmdIdColumn = new TableColumn(Messages.getString("TimestenGrid.sqlCmdId"));
    sqlCmdIdColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("sqlCmdId"));
    
    TableColumn executionsColumn = new TableColumn(Messages.getString("TimestenGrid.executions"));
    executionsColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("executions"));
    
    TableColumn preparesColumn = new TableColumn(Messages.getString("TimestenGrid.prepares"));
    preparesColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("prepares"));
    
    TableColumn repreparesColumn = new TableColumn(Messages.getString("TimestenGrid.reprepares"));
    repreparesColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("reprepares"));
    
    TableColumn startTimeColumn = new TableColumn(Messages.getString("TimestenGrid.startTime"));
    startTimeColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("startTime"));
    
    TableColumn lastExecuteTimeColumn = new TableColumn(Messages.getString("TimestenGrid.lastExecuteTime"));
    lastExecuteTimeColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("lastExecutionTime"));
    
    TableColumn maxExecuteTimeColumn = new TableColumn(Messages.getString("TimestenGrid.maxExecuteTime"));
    maxExecuteTimeColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("maxExecutionTime"));
    
    
    // create the owner column with both filter and title (label and text box on VBox)
    ownerTextField = new TextField();

    Label ownerLabel = new Label(Messages.getString("TimesTen.common.owner"));
    final VBox ownerBox = new VBox();
    ownerBox.setPadding(new Insets(5));
    ownerBox.setAlignment(Pos.CENTER);
    ownerBox.getChildren().addAll(ownerTextField, ownerLabel);

    // The owner and query columns have no text title; the VBox graphic holds the filter field and
    // its label so the filter sits in the header.
    TableColumn ownerColumn = new TableColumn();
    ownerColumn.setGraphic(ownerBox);
    ownerColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("owner"));

    sqlTextField = new TextField();
    Label queryLabel = new Label(Messages.getString("TimestenGrid.query"));
    final VBox queryBox = new VBox();
    queryBox.setPadding(new Insets(5));
    queryBox.setAlignment(Pos.CENTER);
    queryBox.getChildren().addAll(sqlTextField, queryLabel);

    TableColumn queryColumn = new TableColumn();
    queryColumn.setGraphic(queryBox);
    queryColumn.setCellValueFactory(new PropertyValueFactory<TopSQLCmdBean, String>("query"));

    // add all the columns and data into the table
    topSQLTable.getColumns().addAll(ownerColumn, queryColumn, elementColumn, sqlCmdIdColumn, preparesColumn, repreparesColumn, executionsColumn, 
      startTimeColumn, lastExecuteTimeColumn, maxExecuteTimeColumn);

    topSQLTable.setItems(filteredList);

    topSQLTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

    setContextMenuForTable();
    
    setCenter(topSQLTable);

    // Must run before the handlers fire, because orderBySelection and doSearch use the controls
    // created here.
    setupButton();
    
    // set up the enter key listener for the search fields
    ownerTextField.setOnKeyPressed(enterEvent);

    sqlTextField.setOnKeyPressed(enterEvent);

  }

  private void setupButton() 
  {
   
    // set up tool bar controls
    this.hideSystem = new CheckBox(Messages.getString("TimestenGrid.hideSystemUsers"));
    this.orderBy = new MenuButton();
    Label listByLabel = new Label(Messages.getString("TimestenGrid.listBy"));

    executionCount = new MenuItem(Messages.getString("TimestenGrid.executionCount"));
    executionTime = new MenuItem(Messages.getString("TimestenGrid.executionTime"));
    both = new MenuItem(Messages.getString("TimestenGrid.executionCountAndTime"));

    // Order by menu items listeners
    executionCount.setOnAction(orderBySelection);
    executionTime.setOnAction(orderBySelection);
    both.setOnAction(orderBySelection);

    // Sets the starting order to execution count; manualRefresh matches against this text.
    orderBy.setText(executionCount.getText());
    
    this.refresh = new Button(Messages.getString("TimestenGrid.refresh"));
    refresh.setOnAction(new EventHandler<ActionEvent>()
    {
      @Override
      public void handle(ActionEvent event)
      {
        manualRefresh();
      }
    });

    // add all items to the menu button and add the button to a toolbar
    orderBy.getItems().addAll(executionCount, executionTime, both);
    
    ToolBar bar = new ToolBar();
    bar.setPadding(new Insets(10));

    Region region = new Region();
    HBox.setHgrow(region, Priority.ALWAYS);
    
    bar.getItems().addAll(listByLabel, orderBy, region, hideSystem, refresh);
        
    setTop(bar);
    
    // set up listener for system user selection 
    hideSystem.selectedProperty().addListener(new ChangeListener<Boolean>()
    {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
      {
        // Checking or unchecking re-runs the filter with the current text fields.
        doSearch();
      }
    });
  }

  /**
   * Refresh the data from database. Will use whatever order by option is currently 
   * set in order by in menubutton.  
   */
  private void manualRefresh() 
  {
    // Chooses the ordering by comparing the menu button's text with each item's text; if nothing
    // matches, nothing reloads.
    String text = orderBy.getText();
        
    if (text.equals(executionCount.getText())) 
    {
      refreshData("executions");
    }
    else if (text.equals(executionTime.getText())) 
    {
      refreshData("lastexecutetime");
    }
    else if (text.equals(both.getText()))
    {
      refreshData("(executions *lastexecutetime)");
    }
  }
  
  /**
   * Refresh the topSQL from the data table by re-executing the query to bring back the data. Data is ordered by
   * whatever option is passed in as a parameter. Order will not change from this method.
   * 
   * @param orderby Option to order the data by. Will not change from this method
   */
  private void refreshData(final String orderby)
  {
    new JavaFxWorker()
    {
      @Override
      public void doInBackground()
      {
        SummaryDataProvider provider = new SummaryDataProvider(conn);
        // Replaces the whole list, so later searches filter the new data.
        topSQL = provider.getTopSQLCmds(orderby);
      }

      @Override
      public void done()
      {   
        // Emptied here, on the FX thread, since the table may still be showing it.
        filteredList.clear();
        // Shows the new list directly rather than filteredList, which was emptied, so any owner or
        // query filter text is not applied until the next search.
        topSQLTable.setItems(topSQL);
        
        // reset the hide system users checkbox
        hideSystem.setSelected(false);
      }
    }.execute();

  }

  /**
   * Search table to filter 
   * See {@link SqlLikeConditionToRegex} for pattern definition
   */
  private void doSearch()
  {
    // clear table first
    filteredList.clear();

    TopSQLCmdBean bean;
    // An empty pattern means "no filter" for that field, not "match the empty string".
    String patternTwo = "";
    String patternOne = "";
    SqlLikeConditionToRegex sqlToRegex = new SqlLikeConditionToRegex();
    if (!ownerTextField.getText().isEmpty())
    {
      // Converts SQL LIKE syntax into a regular expression; String.matches then has to match the
      // whole value.
      patternOne = sqlToRegex.parse(ownerTextField.getText());
    }
    if (!sqlTextField.getText().isEmpty())
    {
      patternTwo = sqlToRegex.parse(sqlTextField.getText());
    }

    // add those metrics that match patterns
    boolean hideSystemUser = hideSystem.isSelected();
    Iterator<TopSQLCmdBean> itr = topSQL.iterator();
    while (itr.hasNext())
    {
      bean = itr.next();
      // skip system users if requested
      if (hideSystemUser)
      {
        if (systemUsers.contains(bean.getOwner()))
        {
          // This check comes before the pattern checks, so hidden system users are left out even
          // when they match.
          continue;
        }
      }

      // owner and data not empty
      if (!patternOne.isEmpty() && !patternTwo.isEmpty())
      {
        if ((bean.getOwner().matches(patternOne)) && (bean.getQuery().matches(patternTwo)))
        {
          filteredList.add(bean);
        }
      }
      else if (!patternOne.isEmpty()) //just filter owner
      {
        if (bean.getOwner().matches(patternOne))
        {
          filteredList.add(bean);
        }
      }
      else if (!patternTwo.isEmpty()) // just filter data
      {
        if (bean.getQuery().matches(patternTwo))
        {
          filteredList.add(bean);
        }
      }
      else
      {
        filteredList.add(bean);
      }
    }
    // Rebinds filteredList in case a refresh had switched the table to topSQL.
    topSQLTable.setItems(filteredList);
  }
  
  /**
   * Set the context menu and mouse listener for the table. The context menu will allow users to see the explain plan for 
   * a query.  
   */
  void setContextMenuForTable()
  {
    ContextMenu contextMenu = new ContextMenu();
    MenuItem menuItem = new MenuItem(Messages.getString("TimestenGrid.showExecutionPlan"));

    menuItem.setOnAction(new EventHandler<ActionEvent>()
    {
      public void handle(ActionEvent event)
      {
        // The menu can open with nothing selected, so it does nothing in that case.
        if (topSQLTable.getSelectionModel().getSelectedItem() == null)
        {
          return;
        }
        // Values are read on the FX thread and passed as finals, because the Swing dialog runs
        // later on the Swing thread.
        final String query = topSQLTable.getSelectionModel().getSelectedItem().getQuery();
        final String id = String.valueOf(topSQLTable.getSelectionModel().getSelectedItem().getSqlCmdId());
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            new ExecutionPlanDialog(query, id);
          }
        });
      }
    });
    contextMenu.getItems().add(menuItem);
    topSQLTable.setContextMenu(contextMenu);

    topSQLTable.setOnMouseClicked(new EventHandler<MouseEvent>()
    {
      @Override
      public void handle(MouseEvent click)
      {
        // A double click on a selected row opens a read-only, wrapping view of the full query
        // text.
        if (click.getClickCount() == 2)
        {
          if (topSQLTable.getSelectionModel().getSelectedItem() != null)
          {
            Dialog<ButtonType> dlg = new Dialog<ButtonType>();

            // create the area for the sql query to reside in
            TextArea query = new TextArea(topSQLTable.getSelectionModel().getSelectedItem().getQuery());
            query.setEditable(false);
            query.setWrapText(true);
            GridPane grid = new GridPane();

            query.setMaxWidth(Double.MAX_VALUE);
            query.setMaxHeight(Double.MAX_VALUE);
            GridPane.setVgrow(query, Priority.ALWAYS);
            GridPane.setHgrow(query, Priority.ALWAYS);

            Label sqlLabel = new Label(Messages.getString("TimestenGrid.query"));
            grid.setMaxWidth(Double.MAX_VALUE);

            // set components into grid
            grid.add(sqlLabel, 0, 0);
            grid.add(query, 0, 1);

            // make and add buttons
            ButtonType okButton = new ButtonType(Messages.getString("TimesTenGrid.okButtonWizard"), ButtonBar.ButtonData.OK_DONE);
            dlg.getDialogPane().getButtonTypes().add(okButton);

            // set UI properties
            dlg.getDialogPane().setExpandableContent(grid);
            // The grid goes in as expandable content and is expanded at once, so the text area can
            // grow with the dialog.
            dlg.getDialogPane().setExpanded(true);

            dlg.show();
          }
        }
      }
    });
  }

  /**
   * Provide execution plan for a given query in UI
   */
  class ExecutionPlanDialog extends JEWTDialog
  {
    /**
     * @param query the query to explain
     * @param id the sql command id of the query
     */
    public ExecutionPlanDialog(final String query, final String id)
    {
      super();
      setTitle(Messages.getString("TimestenGrid.executionPlan"));
      // Builds a modal Swing dialog, which blocks in setVisible until it is closed; it uses the
      // outer pane's connection.
      AutotracePanel panel = new AutotracePanel(id, true, "com.timesten.jdbc.TimesTenDriver");
    
      // attach a tree model to the panel
      new TTAutotraceTreeModel(panel);

      // Runs explain before fetch, using the same query and sql command id.
      panel.explainPlan(query, id, conn);
      panel.fetchPlan(query, id, conn);

      setContent(panel);

      setResizable(true);
      setModal(true);
      setSize(400, 400);
      setLocationRelativeTo(Ide.getMainWindow());
      setVisible(true);
    }
 }
}
