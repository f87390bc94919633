/*
 * Shows a query result as a chart inside a scroll pane. init builds the Graph once from the
 * extension values (style, legend, grid, 3D, type) and from the NLS locale settings. refresh then
 * runs the bound query in a modal background task and hands the rows to the graph on the Swing
 * event thread. refresh uses _graph directly, so init must already have run, which getUI does. The
 * first three column names are kept in colNames, where the tooltip callback uses them as labels
 * and getBindMap uses them as bind keys. Releasing the mouse on a data value fires a selection
 * change, and a right or middle click shows the shared context menu.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dss.dataView.ComponentHandle;
import oracle.dss.dataView.DataComponentHandle;
import oracle.dss.dataView.LocalXMLDataSource;
import oracle.dss.dataView.ViewMouseEvent;
import oracle.dss.dataView.ViewMouseListener;
import oracle.dss.graph.CustomToolTipCallback;
import oracle.dss.graph.Graph;
import oracle.dss.graph.MarkerText;
import oracle.i18n.util.OraLocaleInfo;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;

public class DisplaySimpleChart extends DisplayAdapter implements ISelectionChangeListener {
	private Graph _graph;
	/**
	 * Static, so every chart shares one context menu; addActions adds the shared listener to it
	 * and close removes it.
	 */
	private static ContextMenu _graphCM = new ContextMenu();
	private JScrollPane _spSql;
	private Boolean _show; 
	private DisplaySimpleChart _instance;
	/**
	 * Names of the first three result columns, filled by refresh; they stay null until a query has
	 * returned a result set.
	 */
	private String[] colNames = new String[3];
	private static GraphContextMenuListener _menu = GraphContextMenuListener.getInstance();
    
	/**
	 * True only when the value for key is exactly "true" (case-sensitive); a missing key throws
	 * inside and yields false.
	 */
	public Boolean getBoolean( String key ){
		try{
		if (this.getExtVales().get(key).equals("true")){
			return true;
		}
		else{
			return false;
		}
		}catch (Exception e){
			return false;
		}
	}
	
	/**
	 * Upper-cases the STYLE value and turns spaces into underscores, so "a b" looks up A_B in
	 * CHART_STYLES; an unknown name or a missing STYLE gives null.
	 */
	public String getStyle(){
		String style = null;	
		String type =this.getExtVales().get("STYLE");
		if (type == null){return null;}
		type = type.toUpperCase();
		type = type.replace(" ", "_");
		try {
		style = DisplayConstants.CHART_STYLES.valueOf(type).getPath();
		} 
		catch (Exception e) {
			//ignore
		}
		return style;
	}

	/**
	 * Builds the graph only on the first call and does nothing after that, so getUI can call it on
	 * every request; TYPE values other than the five listed keep the graph's default type.
	 */
	public  void init(){
		if (_graph == null )
		{
		  	if (_instance == null) {_instance = this;}
		    _graph = new Graph();
		    _graph.addViewMouseListener(new ViewMouseListener(){
	
				@Override
				public void mouseClicked(ViewMouseEvent paramViewMouseEvent) {
					
				}
				@Override
				public void mouseEntered(ViewMouseEvent paramViewMouseEvent) {
					
				}
				@Override
				public void mouseExited(ViewMouseEvent paramViewMouseEvent) {
					
				}
				@Override
				public void mousePressed(ViewMouseEvent paramViewMouseEvent) {
					
				}
				@Override
				public void mouseReleased(ViewMouseEvent paramViewMouseEvent) {
					Object obj = _graph.getSelectedObject();
			        // only selections of data values change the selection
			        if( ( obj instanceof DataComponentHandle ) )
			        { 
			          DisplaySimpleChart.this.setDirty(false);
			          DisplaySimpleChart.this.fireSelectionChanged();
			        }
				}
		    });
			_graph.addMouseListener(new MouseAdapter()
			{ 
			  private Context _context = new Context(); 
			  public void mousePressed(MouseEvent event)  
			  {
			    int modifiers = event.getModifiers();
			    // The middle and right buttons both open the menu, but only for events whose
			    // source is the graph's getThickPFJ component.
			    if (((modifiers & InputEvent.BUTTON2_MASK) != 0) || ((modifiers & InputEvent.BUTTON3_MASK) != 0))
			    {
			      if (event.getSource() == _graph.getThickPFJ())
			      {
			    	  // The one context object is reused for every click and carries the latest
			    	  // event into the shared menu.
			    	  _context.setEvent(event);
				      _graphCM.show(_context);
			      }
			    } 
			  }
			});
		    
		    // Stays hidden until refresh has loaded data and made it visible.
		    _graph.setVisible(false);
	        try{
	        	if (getStyle() != null){
		    _graph.setStylePath( getStyle() );
	        	}
		    }catch(Exception e){
				// Logs the first stack frame as the message, with the full exception attached.
				Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
		    }

		    //this sets the initial attr of the object based on the gui tab
		    _graph.getLegendArea().setVisible(getBoolean("LEGEND"));
		    // 0 shows the major ticks, 6 hides them
		    int attr =getBoolean("GRID")? 0:6;
	        _graph.getX1MajorTick().setTickStyle(attr);
	        _graph.getY1MajorTick().setTickStyle(attr);
	        _graph.getY2MajorTick().setTickStyle(attr);
	        _graph.set3DEffect(getBoolean("THREED"));
	        String type =this.getExtVales().get("TYPE");
    	    if (type.equals("PIE_MULTI")){
    	        _graph.setGraphType( 57 );
    		}
    		else
    	    if (type.equals("BAR_HORIZ_CLUST")){
    	    	_graph.setGraphType( 24 );
    	    }
    	    else
    	    if (type.equals("BAR_VERT_CLUST")){
    	    	_graph.setGraphType( 17 );
    	    }
    	    else
    	    if (type.equals("BAR_VERT_STACK")){
    	    	_graph.setGraphType( 18 );
    	    }
    	    else
    	    if (type.equals("BAR_HORIZ_STACK")){
    	    	_graph.setGraphType( 25 );
    	    }
    	   // The chart's number and label locale follows the NLS_LANG and NLS_TERR configuration
    	   // values.
    	   OraLocaleInfo li = OraLocaleInfo.getInstance(DBConfig.getInstance().getString("NLS_LANG"),
                                                     DBConfig.getInstance().getString("NLS_TERR"));
    	 Locale loc = li.getLocale();  
    	 _graph.setLocale(loc);
     	_graph.setCustomToolTipCallback(new MyCustomToolTipCallback());
	        // The scroll pane is what getUI returns; both scroll bars are always shown, and
	        // 400x400 is only the preferred size.
	        _spSql = new JScrollPane(_graph,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	        _spSql.setPreferredSize(new Dimension(400,400));
		}
  }
	
	/**
	 * Adds column names to the graph's tooltip text: with columns DEPT, Y1 and SAL, "Group: 10"
	 * becomes "Group (DEPT): 10". Before any refresh the names print as null.
	 */
	private class MyCustomToolTipCallback implements CustomToolTipCallback{

		public String getToolTipText(String paramString,
				ComponentHandle paramComponentHandle) {
			String tip = paramString;
			if(tip != null){
				 tip = tip.replace("Group:", "Group ("+colNames[0]+"):");
				 tip = tip.replace("Series:", "Series ("+colNames[1]+"):");
				 tip = tip.replace("Value:", "Value ("+colNames[2]+"):");
			}
			return tip;
		}	
	}
	 
	@Override
	public JComponent getUI() {
		init();
		return _spSql;
	}

	@Override
	public void refresh(boolean procIn) {
		// The task is modal and cancellable; the database work runs in doWork, and only the graph
		// update is posted back to the event thread.
		RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("ResultSetTableModel.8"), true, IRaptorTaskRunMode.MODAL) {
			private PreparedStatement pstmt;
			private boolean _cancelled=false;
			@Override
			public boolean cancel() {
				// Only sets the flag; the row loop checks it before each row, and rows read before
				// the cancel are discarded.
				_cancelled=true;
	    	    return true;
	    	}
			@Override
		    protected Void doWork() throws TaskException {		    			
				// Marker text in view formats 0 to 4 shows two decimal digits.
				MarkerText mt = _graph.getMarkerText();
 		        mt.getViewFormat(0).setDecimalDigit(2);
 		        mt.getViewFormat(1).setDecimalDigit(2);
 		        mt.getViewFormat(2).setDecimalDigit(2);
 		        mt.getViewFormat(3).setDecimalDigit(2);
 		        mt.getViewFormat(4).setDecimalDigit(2);

		        ResultSet rs = null;
			 _show = false;
	        // With no connection nothing runs, and the graph keeps its current data.
	        Connection conn = DisplaySimpleChart.this.getConnection();
		    	 if (conn == null){
		    		 return null;
		    	 }
			try{
				if (getQuery().getSql() == null || getQuery().getSql().equals("")) {
					_graph.setVisible(false);
					return null;
				}
				// The connection stays locked while the statement runs and is unlocked in finally.
				Connections.getInstance().lock(conn);
			    	pstmt = conn.prepareStatement( getQuery().getSql());
			    	DBUtil.bind(getQuery().getSql(), pstmt, getBindMap()); 
			    	rs = pstmt.executeQuery();
			    	Object[][] outData = null;
					// set the col names
			    	ArrayList<Object[]> outDataList = new ArrayList<Object[]>();
			    	// The result needs at least three columns; with fewer, getColumnName throws
			    	// and the catch reports the error.
			    	colNames[0]=rs.getMetaData().getColumnName(1);
			    	colNames[1]=rs.getMetaData().getColumnName(2);
			    	colNames[2]=rs.getMetaData().getColumnName(3);
			    	while(!_cancelled && rs.next()){
			    		Object[] row = new Object[rs.getMetaData().getColumnCount()];;
			    		for (int j = 1; j < rs.getMetaData().getColumnCount()+1; j++) {
			    			// Columns 1 and 2 are read as strings and every later column as
			    			// BigDecimal, so the row (A, B, 12.5) becomes {"A", "B", 12.5}.
			    			if (j>2){
                                              // treat as BigDecimal for formatting
                                              Object obj = rs.getBigDecimal(j);
                                              row[j - 1] = obj;
			    			}
			    			else
			    			{
			    			  Object obj = rs.getString(j);
			    			  row[j - 1] = obj;
			    			}
			    		}
			    		outDataList.add(row);
			    	}

			    	// don't do anything if thread has been cancelled
			    	if(_cancelled){
			    		// After a cancel the list is emptied, so the graph receives no rows.
			    		outDataList.clear();
			    	}
			    	// Graph changes run on the Swing event thread; the Runnable captures
			    	// outDataList, which is effectively final.
			    	SwingUtilities.invokeLater(new Runnable() {
			    		
			    		  public void run() {
			                   // call swing stuff here ...
					    	_graph.setVisible(false);
							// Rows are shown as series only when there is data, and
							// setTabularData's return decides both _show and the tick label
							// alignment.
							if (outDataList.size() > 0 ) {
								_graph.setDataRowShownAsASeries( true );
							}	
							_show = _graph.setTabularData( outDataList );
							if (_show) {
								_graph.getO1TickLabel().setHorizontalAlignment( 0 );
							}
							_graph.setVisible(true);
			    		  }});
			}

			catch (Exception event)
			{
				// Errors are reported only when the task was not cancelled.
				if(!_cancelled){
					ExceptionHandler.handleException(event);
				}
				return null;
			}
			finally{
			    // Each close is in its own try, so a failure closing the statement still lets the
			    // result set close and the connection unlock.
			    try {
			    	if (pstmt != null) {pstmt.close();}
			    }
			    catch (SQLException event){
			    }
			    try {
			      if (rs != null) {rs.close();}
			    }
			    catch (SQLException event){
			    }
		        Connections.getInstance().unlock(conn);
			}

			return null;
		};

		};
		RaptorTaskManager.getInstance().addTask(task);
    }
	
	@Override
	public Map<String, Object> getBinds(Point p) {
		// The point is ignored; the binds depend only on the graph's current selection.
		return getBindMap();
	}

	public Map<String, Object> getBinds() {
		return getBindMap();
	}
	@Override
	public Map<String, Object> getBindMap() {
		// Starts from the parent's binds and, when something is selected, adds its group label,
		// series label and value under the first three column names. For example, selecting DEPT
		// 10, Y1 A, SAL 5000 adds DEPT=10, Y1=A and SAL=5000. Any exception, including a selection
		// that is not a DataComponentHandle, is swallowed and leaves the binds added so far.
		Map<String, Object> binds = new HashMap<String, Object> ();
		Map<String, Object> data = new HashMap<String, Object> ();
		int selectedRow;
		int selectedColumn;
		int selectedSeries;
		int selectedGroup;
		try{
		binds.putAll(super.getBindMap());
		Object obj = _graph.getSelectedObject();
	    if( obj != null )
	    { 
	      DataComponentHandle dch = (DataComponentHandle) obj;
	      selectedColumn = dch.getColumn();
	      selectedRow = dch.getRow();
	      selectedSeries = dch.getSeries();
	      selectedGroup = dch.getGroup();
	      LocalXMLDataSource dataSource = (LocalXMLDataSource) _graph.getDataSource();
	      Object gLabel = dataSource.getSliceLabel(0, selectedGroup, "label");
	      Object sLabel = dataSource.getSliceLabel(1, selectedSeries, "label");
	      Object value = dataSource.getValue(selectedRow,selectedColumn,"dataValue");
	      binds.put(colNames[0],gLabel);
	      binds.put(colNames[1],sLabel);
	      binds.put(colNames[2],value);
	    }
		}
		catch (Exception e){
		}
		return binds;
	}

	@Override
	public void addActions(List<ObjectAction> actions) {
		// The listener is a shared singleton, so when there are several charts, the last one to
		// call addActions is the display it points to.
		_menu.setDisplay(this);    
		_menu.setActions(actions);
		_graphCM.addContextMenuListener(_menu);

	}
	
	@Override
	public void  clear() {
		_graph.setVisible(false);
	}
	@Override
	public void parentSelectionChanged() {
		// Any change in the parent's selection reruns the query with the new binds.
		refresh(true);
		
	}
	@Override
	public void close() {
		// Removes the shared listener from the shared menu before the parent closes.
		_graphCM.removeContextMenuListener(_menu);
		super.close(); 
	}
	
}
