/*
 * Abstract base for Hadoop import formats that offers a single format, "hdfs delimited". The
 * constructor presets UTF8 encoding, no header and no enclosures. The terminator and delimiter
 * getters rebuild fixed option lists and keep the current choice selectable, while the load-limit,
 * header-location and skip-row settings are fixed off. Static helpers name the external-table
 * method as the default load method, and getImportMethodSummaryNode labels a summary tree node
 * with the chosen method.
 */
package oracle.dbtools.raptor.hadoop.core;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.datatools.DataToolsResources;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.hadoop.ui.HadoopWizArb;

public abstract class HadoopImportDataFormat extends ImportDataFormat {
	
	/**
	 * The only entry returned by getFormats.
	 */
	public static String  HSV = "hdfs delimited".toLowerCase();
	
	/**
	 * Display names are read once from the HadoopWizArb resources when the class loads.
	 */
	public static String METHOD_JDBC_NAME = HadoopWizArb.getString("METHOD_JDBC");
	public static String METHOD_OCI_NAME = HadoopWizArb.getString("METHOD_OCI");
	public static String METHOD_EXTERNAL_TABLE_NAME = HadoopWizArb.getString("METHOD_EXTERNAL_TABLE");
	public static String METHOD_STAGING_EXTERNAL_TABLE_NAME = HadoopWizArb.getString("METHOD_STAGING_EXTERNAL_TABLE");
	public static String METHOD_SQLLDR_NAME = HadoopWizArb.getString("METHOD_SQLLDR");

    public static final int METHOD_OCI = 5;
    	
	private static String[] IMPORT_FORMATS_DELIMITED = {HSV};
	
    public HadoopImportDataFormat( int id, String name ) {
    	super(id, name);
    	setEncoding("UTF8");
		isHeader( false );
		setEnclosureLeft(DataToolsResources.getString("NONE"));
		setEnclosureRight(DataToolsResources.getString("NONE"));
    }
    

    /**
     * The list is rebuilt on each call. If the current _recTerm is not one of the four standard
     * entries, it is appended as a fifth so the current choice still shows.
     */
    public Vector<String> getRecordTerminators()
    {
       _recordTerminators = new Vector<String>();
       _recordTerminators.add(DataToolsResources.getString("STANDARD"));
       _recordTerminators.add(DataToolsResources.getString("LF"));
       _recordTerminators.add(DataToolsResources.getString("CRLF"));
       _recordTerminators.add(DataToolsResources.getString("CR"));
       if(_recordTerminators.contains(_recTerm)){
         return _recordTerminators;
       }else{
         _recordTerminators.add(_recTerm);
       }
       return _recordTerminators;
    }
    
   
    /**
     * Holds six fixed delimiters. A current delimiter outside them is appended as a seventh entry.
     */
    public Vector<String> getDelimiters() {
        _delimiters = new Vector<String>();
        _delimiters.add(","); 
        _delimiters.add("|");  
        _delimiters.add(";");
        _delimiters.add(":");
        _delimiters.add(DataToolsResources.getString("TAB"));
        _delimiters.add(DataToolsResources.getString("SPACE"));
        if(_delimiters.contains(getDelimiter())){
          return _delimiters;
        }else{
          _delimiters.add(getDelimiter());
        }
        return _delimiters;
      } 
    
    public boolean getUseLoadLimit() {
    	return false;
    }  
    
    public boolean isHeaderLocationSupported() {
    	return false;
    }
	
	public int getSkipRows() {
		return 0;
	}
    
    public String[] getFormats() {
    	return IMPORT_FORMATS_DELIMITED;
    }
    
    
    
    /**
     * The isPartitioned argument is ignored, so the result is always the external-table name; the
     * existing-table variant behaves the same.
     */
    public static  String getDefaultNewLoadMethodName(boolean isPartitioned) {
		String methodName = METHOD_EXTERNAL_TABLE_NAME;

		return methodName;
	}   
    
    public static  String getDefaultExistingLoadMethodName(boolean isPartitioned) {
		String methodName = METHOD_EXTERNAL_TABLE_NAME;

		return methodName;
	}
    
    /**
     * The argument is ignored, and so it is in getDefaultExistingLoadMethod below.
     */
    public static  int getDefaultNewLoadMethod(boolean isPartitioned) {
		// external table load method
		int method = 2;

		return method;
	}   
    
    public static  int getDefaultExistingLoadMethod(boolean isPartitioned) {
		// external table load method
		int method = 2;

		return method;
	}  
    
    
  
    /**
     * IS_EXISTING_TABLE must be set, because casting a null value to boolean throws. The returned
     * node's label joins the SHOW_LOAD_METHOD text and the LOAD_METHOD_NAME property.
     */
    public DefaultMutableTreeNode getImportMethodSummaryNode(HadoopProperties iProps) {
		boolean isExistingTable = (boolean) iProps.get(ImportKeys.IS_EXISTING_TABLE);
		
		String loadMethodName = (String) iProps.get( HadoopKeys.LOAD_METHOD_NAME );
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(ImportResources.getString("SHOW_LOAD_METHOD")+":"+" "+loadMethodName);
				
		DefaultMutableTreeNode childNode1 = new DefaultMutableTreeNode(ImportResources.getString("METHOD_OPTIONS"));

		return childNode;
	}   
    
}
