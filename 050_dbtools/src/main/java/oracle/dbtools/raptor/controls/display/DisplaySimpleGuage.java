/*
 * Shows a query result as a gauge. init builds the Gauge once, taking its type from TYPE and its
 * locale from the NLS settings. refresh runs the bound query in a modal background task and reads
 * up to five numeric columns per row. It arranges them by measure as value, min, max, low and
 * high, with one entry per row. Unless QUERY is true, only the first column comes from the query
 * and the limits come from the MIN, MAX, LOW and HIGH extension values. On success the gauge is
 * shown with a popup listing the actions from addActions, and a selection change is then fired.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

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
import oracle.dss.dataView.Dataview;
import oracle.dss.dataView.PopupManager;
import oracle.dss.gauge.Gauge;
import oracle.dss.gauge.GaugeModelAdapter;
import oracle.i18n.util.OraLocaleInfo;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

@SuppressWarnings("serial")
public class DisplaySimpleGuage extends DisplayAdapter {
	MouseListener mListen = new MouseListener() {

		@Override
		public void mouseClicked(MouseEvent e) {
			ContextMenu menu = new ContextMenu();
			String ctx = "RSETTABLE";
			Context tableContext = new Context();
			int modifiers = e.getModifiers();
		    if (((modifiers & InputEvent.BUTTON2_MASK) != 0) || ((modifiers & InputEvent.BUTTON3_MASK) != 0))
		    {
		    	tableContext.setProperty(ctx, e.getSource());
		    	tableContext.setEvent(e);
		      menu.show(tableContext);
		    } 
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			
		}

		@Override
		public void mouseExited(MouseEvent e) {

		}

		@Override
		public void mousePressed(MouseEvent e) {

		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}		
	};

	private Gauge _gauge;
	private Boolean _show; 
	private DisplaySimpleGuage _instance;
	GaugeModelAdapter _gm = null;
	private List<ObjectAction> _actions;
	
	/**
	 * True only when the value for key is exactly "true"; a missing key yields false.
	 */
	public Boolean getBoolean( String key ){
		try{
			if(this.getExtVales().get(key).equals("true")){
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
	 * Synchronized so that getUI and refresh's background task cannot both build a gauge; later
	 * calls do nothing.
	 */
	public synchronized void init(){
		if (_gauge == null )
		{
			if (_instance == null) {_instance = this;}
			_gauge = new Gauge();
			String type =this.getExtVales().get("TYPE");
		    // DIAL and STATUSMETER pick their own types, and any other TYPE value falls back to a
		    // third type.
		    if (type.equals("DIAL")){
		        _gauge.setGaugeType( 0 );
			}
			else
		    if (type.equals("STATUSMETER")){
		    	_gauge.setGaugeType( 1 );
		    }
		    else{
		    	_gauge.setGaugeType( 9 );
		    }
			OraLocaleInfo li = OraLocaleInfo.getInstance(DBConfig.getInstance().getString("NLS_LANG"),
					DBConfig.getInstance().getString("NLS_TERR"));
			Locale loc = li.getLocale();  
			_gauge.setLocale(loc);
		}
	}

	@Override
	public JComponent getUI() {
		init();
		return _gauge;
	}
	@Override
	public void refresh(boolean procIn) {
		RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("ResultSetTableModel.8"), true, IRaptorTaskRunMode.MODAL) {
			@Override
			protected Void doWork() throws TaskException {
		    	// Builds the gauge if refresh runs before getUI, holding the same lock that init
		    	// uses.
		    	synchronized (DisplaySimpleGuage.this) {
		    		if(_gauge == null){
		    			init();
		    		}
		    	}
			    PreparedStatement pstmt = null;
			    ResultSet rs = null;
				 _show = false;
			     Connection conn = DisplaySimpleGuage.this.getConnection();
			     if (conn == null){
			    	 return null;
			     }
				try{
					if (getQuery().getSql() == null || getQuery().getSql().equals("")) {
						_gauge.setVisible(false);
						return null;
					}
					// The query runs only when the lock is granted; otherwise _show stays false
					// and the gauge is hidden below.
					if (Connections.getInstance().lock(conn)) {
				    	pstmt = conn.prepareStatement( getQuery().getSql());
				    	DBUtil.bind(getQuery().getSql(), pstmt, getBindMap()); 
				    	rs = pstmt.executeQuery();
						String colName =rs.getMetaData().getColumnName(1);
						int colCount = rs.getMetaData().getColumnCount();
						// Columns beyond five are ignored to match the five measures; with QUERY
						// true and fewer columns, the unused measure rows stay null.
						if (colCount > 5 ){
							colCount = 5;
						}
						Object[][] outData = null;
				    	ArrayList<Object[]> outDataList = new ArrayList<Object[]>();
				    	while(rs.next()){
				    		Object[] row = new Object[colCount];;
				    		for (int j = 0; j < colCount; j++) {
				    			// treat as bigDecimal for formatting
                                                        Object obj = rs.getBigDecimal(j + 1);
				    			row[j] = obj;
				    		}
				    		outDataList.add(row);
				    	}
						int rowCount = outDataList.size();
						// Row names are the first column's name plus the row index: SCORE with
						// three rows gives SCORE0, SCORE1 and SCORE2.
						String[] colNames = new String[rowCount];
						// Indexed by measure and then by row, so outData[k][j] is measure k of row
						// j.
						outData= new Object[5][rowCount];
						for (int j = 0; j < rowCount; j++) {
							Object[] rowt = outDataList.get(j);
							colNames[j]=colName+Integer.toString(j);
							if (getBoolean("QUERY")){
								for (int k = 0; k < colCount; k++) {
									outData[k][j]=rowt[k];
								}
							}
							else{
								outData[0][j]=rowt[0];
								// Integer.valueOf throws on a missing or non-integer limit; the
								// catch reports it, _show stays false, and the gauge is hidden.
								outData[1][j]=Integer.valueOf(getExtVales().get("MIN"));
								outData[2][j]=Integer.valueOf(getExtVales().get("MAX"));
								outData[3][j]=Integer.valueOf(getExtVales().get("LOW"));
								outData[4][j]=Integer.valueOf(getExtVales().get("HIGH"));
							}
						}
						Object[] geomNames = new Object[5];
						// Measure names and geometry names line up by index, and low and high both
						// use the threshold measure.
						String[] measNames = {"DST_METRIC","DST_MINIMUM","DST_MAXIMUM","DST_THRESHOLD","DST_THRESHOLD"};
						geomNames[0]="value";
						geomNames[1]="min";
						geomNames[2]="max";
						geomNames[3]="low";
						geomNames[4]="high";
						  _show = _gauge.setGridData( measNames ,
								  geomNames, colNames, outData );
						
					}
			    }
			    catch (Exception event)
			    {
			    	ExceptionHandler.handleException(event);
			    }
			    finally{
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
			    // The style, visibility, colour and popup are applied only when setGridData
			    // reported success.
			    if (_show){
			    	_gauge.setThresholdDialStyle( 1 );
			    	_gauge.setVisible(true);
			    	_gauge.getIndicator().setBarFillColor(Color.BLACK);
			    	_gauge.setPopupManager(new GaugePopupManager(DisplaySimpleGuage.this));
			    }
			    else{
			    	_gauge.setVisible(false);
			    }
			    // Fired after every query attempt that reaches this point, whether or not data
			    // loaded.
			    fireSelectionChanged();

				return null;
			};

		};
		RaptorTaskManager.getInstance().addTask(task);
    }
	
	private class GaugePopupManager implements PopupManager
	{
	JPopupMenu reports;	
	private DisplaySimpleGuage _display;
	
	GaugePopupManager(DisplaySimpleGuage dis){
		_display=dis;
	}
	
	@Override
	public JPopupMenu getPopupMenu(Dataview obj,ComponentHandle ch)
	{
	  // Rebuilds the menu on each popup from the actions given to addActions. Each action is
	  // tagged as a report and given the current editor's context, which holds this display's
	  // connection name and the display itself as the target.
	  reports = new JPopupMenu(Messages.getString("DisplaySimpleGuage.16"));
	  ObjectAction oa = null;
	  if(_actions != null){
		  for ( ObjectAction action : _actions )
		  {
			oa = action;
			JMenuItem tmp = action.getMenuItem(new ContextMenu());
			oa.putProperty("ACTION_TYPE", "REPORT");
			Editor editor = EditorManager.getEditorManager().getCurrentEditor();
			Context ctx = editor.getContext();
			ctx.setProperty("ObjectAction.CONN_NAME", _display.getConnName());
			ctx.setProperty("ObjectAction.TARGET.KEY", _display);
			oa.putProperty("CONTEXT", ctx);
			reports.add(tmp);
		}
	  }

	  return reports;
	}


	@Override
	public void dataSourceChanged() {
		
	}
	}

	@Override
	public void addActions(List<ObjectAction> actions) {
		// Keeps the list itself; the popup reads it each time it opens.
		_actions = actions;
	}

	@Override
	public void  clear() {
		// Needs the gauge to exist, so init must have run through getUI or refresh.
		_gauge.setVisible(false);
	}

}
