/*
 * Carries the data behind one performance monitor editor. It holds a label used as both the short
 * and the long name, a type code (SUMMARY_INFO or TOP_SQL), and payloads set after construction: a
 * single summary, a map of summaries, a top-SQL list and a connection. GaugeChart builds a
 * SUMMARY_INFO node, stores its value through setFieldData and opens the editor in a context
 * around it.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.sql.Connection;
import java.util.HashMap;

import javafx.collections.ObservableList;

import javax.swing.Icon;

import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;
import oracle.dbtools.raptor.timesten.performancemonitor.data.TopSQLCmdBean;
import oracle.ide.model.DefaultContainer;

public class GenericPerformanceMonitorNode extends DefaultContainer{
	
	
	/**
	 * No code in this class assigns icon, so getIcon returns null.
	 */
	private Icon icon;
	private String label;
	public static int SUMMARY_INFO=1;
	public static int TOP_SQL=2;
	private HashMap<String, DashboardSummaryInfo> multipleData;
	private DashboardSummaryInfo fieldData;
	private ObservableList<TopSQLCmdBean> topSQL;
	private int type;
	private Connection conn;
	
	/**
	 * Only label and type are set here. Each payload stays null until its setter is called.
	 */
	public GenericPerformanceMonitorNode(String label,int type) {
		this.label=label;
		this.type=type;
		
	}
	

	
	
	
	public int getType() {
		return type;
	}




	public void setTopSQL(ObservableList<TopSQLCmdBean> topSQL) {
		this.topSQL = topSQL;
	}




	public void setFieldData(DashboardSummaryInfo fieldData) {
		this.fieldData = fieldData;
	}




	public void setConn(Connection conn) {
		this.conn = conn;
	}
	
	public Connection getConn() {
		return conn;
	}




	public DashboardSummaryInfo getFieldData() {
		return fieldData;
	}




	public String getLongLabel() {
	
		return label;
	}
	
	@Override
	public String getShortLabel() {
		return label;
	}


	public Icon getIcon(){
		return icon;
	}
	
	public ObservableList<TopSQLCmdBean> getTopSQL() {
		return topSQL;
	}




	public HashMap<String, DashboardSummaryInfo> getMultipleData() {
		return multipleData;
	}




	public void setMultipleData(HashMap<String, DashboardSummaryInfo> multipleData) {
		this.multipleData = multipleData;
	}




	

}
