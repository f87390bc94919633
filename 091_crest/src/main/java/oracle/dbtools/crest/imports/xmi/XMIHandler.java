/*
 * Imports a file into a design on a background thread, then lays its diagram views out in grids.
 * parse prepares the design and starts a Runner, which hides the main views and drives a progress
 * dialog through parsing. It then calls rearrangeTypes, rearrangeEntities and rearrangeTables,
 * restores the views and shows the import log. The design, monitor and importLog fields are shared
 * between the calling thread and the worker. The layout cursor fields are shared by the three
 * rearrange methods, and each one resets them before use.
 */
package oracle.dbtools.crest.imports.xmi;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

import oracle.dbtools.crest.imports.Messages;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.StructuredTypeSet;
import oracle.dbtools.crest.model.design.logical.Entity;
import oracle.dbtools.crest.model.design.logical.EntitySet;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableSet;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.swingui.LogReport;
import oracle.dbtools.crest.swingui.ProgressDialog;
import oracle.dbtools.crest.swingui.TopView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.ide.Ide;

public class XMIHandler {
	/**
	 * Filled once by the static block below; keys are the XMI_DATATYPE_ constants, values the
	 * target type names declared after them.
	 */
	private static final Map DATATYPE_MAP = new HashMap();	
	private static final String XMI_DATATYPE_P_INTEGER = "P-INTEGER"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_SMALLINT = "P-SMALLINT"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_BYTE = "P-BYTE"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_DOUBLE = "P-DOUBLE"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_P_FLOAT = "P-FLOAT"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_NUMERIC = "P-NUMERIC"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_P_REAL = "P-REAL"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_DECIMAL = "P-DECIMAL"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_TIMESTAMP = "P-TIMESTAMP"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_P_VARCHAR = "P-VARCHAR"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_TEXT = "P-TEXT"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_CHARACTER = "P-CHARACTER"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_CURRENCY = "P-CURRENCY"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_DATE = "P-DATE"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_TIME = "P-TIME"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_DATETIME = "P-DATETIME"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_BINARY = "P-BINARY"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_P_STRING = "P-STRING"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_INTEGER = "INTEGER"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_INT = "INT"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_SMALLINT = "SMALLINT"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_BYTE = "BYTE"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_DOUBLE = "DOUBLE"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_FLOAT = "FLOAT"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_NUMERIC = "NUMERIC"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_REAL = "REAL"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_DECIMAL = "DECIMAL"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_TIMESTAMP = "TIMESTAMP"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_VARCHAR = "VARCHAR"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_TEXT = "TEXT"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_CHARACTER = "CHARACTER"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_CURRENCY = "CURRENCY"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_DATE = "DATE"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_TIME = "TIME"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_DATETIME = "DATETIME"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_BINARY = "BINARY"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_STRING = "STRING"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_BOOLEAN = "BOOLEAN"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_CHAR = "CHAR"; //$NON-NLS-1$
	private static final String XMI_DATATYPE_BLOB = "BLOB"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_CLOB = "CLOB"; //$NON-NLS-1$	
	private static final String XMI_DATATYPE_ROWID="ROWID"; //$NON-NLS-1$
	
	/**
	 * Target names for DATATYPE_MAP values; several XMI names share one target, e.g. SMALLINT and
	 * BYTE both map to INTEGER, while INTEGER and INT map to BIGINT.
	 */
	private static final String INTEGER = "INTEGER"; //$NON-NLS-1$
	private static final String DATE_TIME = "datetime"; //$NON-NLS-1$
	private static final String ALPHANUMERIC = "alphanumeric"; //$NON-NLS-1$
	private static final String BIGINT = "BIGINT"; //$NON-NLS-1$
	private static final String DOUBLE = "Double"; //$NON-NLS-1$	
	private static final String FLOAT = "Float"; //$NON-NLS-1$	
	private static final String DECIMAL = "Decimal"; //$NON-NLS-1$	
	private static final String NUMERIC = "Numeric"; //$NON-NLS-1$	
	private static final String TEXT = "Text"; //$NON-NLS-1$
	private static final String REAL = "real"; //$NON-NLS-1$
	private static final String TIMESTAMP = "timestamp"; //$NON-NLS-1$	
	private static final String DATE = "Date"; //$NON-NLS-1$
	private static final String BINARY = "Binary"; //$NON-NLS-1$
	private static final String LONG_ALPHANUMERIC = "long alphanumeric"; //$NON-NLS-1$
	private static final String BOOLEAN = "boolean"; //$NON-NLS-1$
	private static final String BLOB = "Blob"; //$NON-NLS-1$		
	private static final String CLOB = "Clob"; //$NON-NLS-1$	
	private static final String ROWID="ROWID"; //$NON-NLS-1$
	
	private ApplicationView appView;	
	private String designName;
	private Design design;
	private ProgressDialog monitor;
	/**
	 * Layout cursor: left/top is where the next view goes, height the tallest view so far in the
	 * current row, count the views placed in that row. Each rearrange method resets these first,
	 * since they run one after another and would otherwise start where the previous one stopped.
	 */
	private int left = 20;
	private int top = 20;
	private int width = 35;
	private int height = 25;	
	private int count = 0;	
	private static Logger LOGGER = new Logger(XMIHandler.class);
	/**
	 * Created fresh in Runner.run and turned into the report shown at the end of each import.
	 */
	private ImportLogger importLog;
	
	public XMIHandler (ApplicationView view) {
		appView = view;
	}

	/**
	 * Prepares the design on the calling thread and returns as soon as the worker starts, so the
	 * import is not finished on return. A null dsnName restores the design path read on entry and
	 * does nothing else. Failures inside the worker never reach this catch; Runner handles them
	 * itself.
	 */
	public void parse(File file, String dsnName) {
		try {
			String oldDesignPath = appView.getCurrentDesign().getDesignPath();
			designName = dsnName;
			if (designName != null) {				
				// Points the current design at the temp directory, then deletes any design already
				// known under that name before naming the current one.
				appView.getCurrentDesign().setDesignPath(ApplicationView.TEMP_DIR);
				if (appView.designExists(designName)) {
					appView.deleteDesign(designName);
				}
				appView.setDesignName(designName);
				// Set before th.start(), so the worker thread is guaranteed to see this value.
				design = appView.getCurrentDesign();
				design.setFileName(designName);				
				
				final Runnable r = new Runner (file.getAbsolutePath());
				Thread th = new Thread(r);				
				th.start();				
			} else {
				appView.getCurrentDesign().setDesignPath(oldDesignPath);
			}			
		} catch (Exception e) {
			LOGGER.error("Error parsing file: " + file.getAbsolutePath(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Runs the whole import on its own thread. The nested finally blocks unwind in a fixed order:
	 * the importing flag is cleared, then the dialog closes, then the loading flag is cleared and
	 * the logical and relational views are shown. Only after that does the outer catch see a
	 * failure, destroy the design, null the field and show an error dialog.
	 */
	private class Runner implements Runnable {
		private String file;

		public Runner(String file) {
			this.file = file;
		}

		public void run() {
			try{
				// Main views stay hidden while the model is filled; the last finally shows the
				// logical and relational ones again, but the data types one only becomes visible
				// after layout succeeds.
				design.getLogicalDesign().setMainViewVisible(false);
				design.getRelationalDesign().setMainViewVisible(false);
				design.getDataTypesDesign().setMainViewVisible(false);
				importLog = new ImportLogger();
				try {
					// Progress runs 0 to 100: 10 before parsing, 80 before layout, 100 when done.
					monitor = new ProgressDialog(appView, "", 0, 100); //$NON-NLS-1$
					try {
						try {						
							monitor.setNote(Messages.getString("XMIHandler.ParseFile")); //$NON-NLS-1$
							monitor.setProgress(10);
							parseFile(file);
							monitor.setNote(Messages.getString("XMIHandler.RearrangeLayout")); //$NON-NLS-1$
							monitor.setProgress(80);
							// rearrange top views
							try {
								// Layout failures are only logged, so a parsed design is kept even
								// if arranging fails; in that case the data types view is not made
								// visible here.
								rearrangeTypes();
								rearrangeEntities();
								rearrangeTables();
								design.getDataTypesDesign().setMainViewVisible(true);
							}catch(Exception e) {
								LOGGER.error("Unable to rearrange Layout", e); //$NON-NLS-1$
							}
							
							monitor.setProgress(100);
							// Clears the temp directory path set in parse before the title is
							// refreshed.
							appView.getCurrentDesign().setDesignPath(""); //$NON-NLS-1$
							appView.synchronizeTitle();
							System.gc();
							
						} finally {
							appView.setImporting(false);
						}
					} finally {
						monitor.close();
					}
				} finally {					
					ApplicationView.loading = false;
					design.getLogicalDesign().setMainViewVisible(true);
					design.getRelationalDesign().setMainViewVisible(true);
					// Opens the relational diagram when the import produced any tables, otherwise
					// the logical one.
					if (design.getRelationalDesign().getTableSet().size() > 0)
					{
						appView.setCurrentDPV(design.getRelationalDesign().getMainView());
					}
					else
					{
						appView.setCurrentDPV(design.getLogicalDesign().getMainView());
					}
					
				}
				// The report is always built; only showing it as a 750 by 550 dialog depends on
				// showImportLog.
				LogReport logPanel = new LogReport(appView);
				logPanel.setLog(importLog.generateReport(appView));
				if (appView.getSettings().showImportLog()) {
					logPanel.showDialog(new Dimension(750, 550));
				}
			} catch (Exception e) {
				// Reached for a failure anywhere above, including one thrown from the finally
				// blocks; the partly built design is discarded and the field cleared before the
				// dialog appears.
				design.destroyAll(false);
				design = null;
				LOGGER.error("Error Parsing File: " + file, e); //$NON-NLS-1$

				JOptionPane.showMessageDialog(
						Ide.getMainWindow(), 
						Messages.getString("XMIHandler.UnableToImportTheFile"), //$NON-NLS-1$
						Messages.getString("XMIHandler.ErrorImportingFile"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE
					);				
			}
		}
	}

	Map typeMap = new HashMap();

	private void parseFile(String file) {
	}

		
	static {
		// Each P- name maps to the same target as its plain form, so a lookup gives the same type
		// with or without the prefix. Keys are upper case and HashMap matching is case-sensitive.
		// CHAR maps to Text while CHARACTER maps to alphanumeric.
		DATATYPE_MAP.put(XMI_DATATYPE_P_INTEGER, BIGINT);
		DATATYPE_MAP.put(XMI_DATATYPE_P_SMALLINT, INTEGER);
		DATATYPE_MAP.put(XMI_DATATYPE_P_BYTE, INTEGER);
		DATATYPE_MAP.put(XMI_DATATYPE_P_DOUBLE, DOUBLE);		
		DATATYPE_MAP.put(XMI_DATATYPE_P_FLOAT, FLOAT);
		DATATYPE_MAP.put(XMI_DATATYPE_P_NUMERIC, NUMERIC);
		DATATYPE_MAP.put(XMI_DATATYPE_P_REAL, REAL);
		DATATYPE_MAP.put(XMI_DATATYPE_P_DECIMAL, DECIMAL);
		DATATYPE_MAP.put(XMI_DATATYPE_P_TIMESTAMP, TIMESTAMP);		
		DATATYPE_MAP.put(XMI_DATATYPE_P_VARCHAR, ALPHANUMERIC);
		DATATYPE_MAP.put(XMI_DATATYPE_P_TEXT, TEXT);
		DATATYPE_MAP.put(XMI_DATATYPE_P_CHARACTER, ALPHANUMERIC);
		DATATYPE_MAP.put(XMI_DATATYPE_P_CURRENCY, DECIMAL);
		DATATYPE_MAP.put(XMI_DATATYPE_P_DATE, DATE);
		DATATYPE_MAP.put(XMI_DATATYPE_P_TIME, DATE_TIME);
		DATATYPE_MAP.put(XMI_DATATYPE_P_DATETIME, DATE_TIME);
		DATATYPE_MAP.put(XMI_DATATYPE_P_BINARY, BINARY);
		DATATYPE_MAP.put(XMI_DATATYPE_P_STRING, LONG_ALPHANUMERIC);
		DATATYPE_MAP.put(XMI_DATATYPE_INTEGER, BIGINT);
		DATATYPE_MAP.put(XMI_DATATYPE_INT, BIGINT);
		DATATYPE_MAP.put(XMI_DATATYPE_SMALLINT, INTEGER);
		DATATYPE_MAP.put(XMI_DATATYPE_BYTE, INTEGER);
		DATATYPE_MAP.put(XMI_DATATYPE_DOUBLE, DOUBLE);		
		DATATYPE_MAP.put(XMI_DATATYPE_FLOAT, FLOAT);
		DATATYPE_MAP.put(XMI_DATATYPE_NUMERIC, NUMERIC);
		DATATYPE_MAP.put(XMI_DATATYPE_REAL, REAL);
		DATATYPE_MAP.put(XMI_DATATYPE_DECIMAL, DECIMAL);
		DATATYPE_MAP.put(XMI_DATATYPE_TIMESTAMP, TIMESTAMP);		
		DATATYPE_MAP.put(XMI_DATATYPE_VARCHAR, ALPHANUMERIC);
		DATATYPE_MAP.put(XMI_DATATYPE_TEXT, TEXT);
		DATATYPE_MAP.put(XMI_DATATYPE_CHARACTER, ALPHANUMERIC);
		DATATYPE_MAP.put(XMI_DATATYPE_CURRENCY, DECIMAL);
		DATATYPE_MAP.put(XMI_DATATYPE_DATE, DATE);
		DATATYPE_MAP.put(XMI_DATATYPE_TIME, DATE_TIME);
		DATATYPE_MAP.put(XMI_DATATYPE_DATETIME, DATE_TIME);
		DATATYPE_MAP.put(XMI_DATATYPE_BINARY, BINARY);
		DATATYPE_MAP.put(XMI_DATATYPE_STRING, LONG_ALPHANUMERIC);
		DATATYPE_MAP.put(XMI_DATATYPE_BOOLEAN, BOOLEAN);
		DATATYPE_MAP.put(XMI_DATATYPE_CHAR, TEXT);
		DATATYPE_MAP.put(XMI_DATATYPE_BLOB, BLOB);
		DATATYPE_MAP.put(XMI_DATATYPE_CLOB, CLOB);
		DATATYPE_MAP.put(XMI_DATATYPE_ROWID, ROWID);
	}
	
	/**
	 * Places each entity that has a top view on a grid, left to right, wrapping after cols views.
	 * A view's x is 20 plus, for each earlier view in its row, that view's width plus 50. Each new
	 * row starts at the previous row's y plus its tallest view plus 50. Entities without a top
	 * view are skipped and do not count toward the row.
	 */
	private void rearrangeEntities() {
		left = 20;
		top = 20;
		width = 35;
		height = 25;
		count = 0;

		if (design != null) {
			EntitySet entitySet = design.getLogicalDesign().getEntitySet();
			if (entitySet.size() > 0) {
				Iterator it = entitySet.iterator();
				// Row length is the truncated square root of the count, plus one more that is
				// always added: 9 entities give 3, the check leaves it at 3, and the final
				// increment makes rows of 4.
				float square = (float) Math.sqrt(entitySet.size());
				int cols = (int) square;
				if (Math.sqrt(square * square) != square) {
					cols++;
				}
				cols++;
								
				for (; it.hasNext();) {
					Entity entity = (Entity) it.next();
					TopView topView = entity.getTopView();
					if (topView != null) {
						count++;						
						Dimension dim = getEntitySize(entity);						
						width = dim.width;
						// height restarts at 25 for each row, so every row is at least 25 tall.
						height = Math.max(dim.height, height);
						if (topView.getCellView() != null) {
							topView.getCellView().setNewBounds(new Rectangle(new Point(left, top), dim));
						} else {
							topView.setBounds(new Rectangle(new Point(left, top), dim));
						}
						left += width + 50; 
						if (count == cols) {
							count = 0;
							left = 20;
							top = top + height + 50;
							height = 25;
						}
					}			
				}
			}
		}
	}

	/*
	 *  Calculate size of TopView
	 */
	private Dimension getEntitySize(Entity entity) {
		// Height is 25 plus 14 per attribute; when at least one key is not a foreign key, it gains
		// 4 plus 14 per non-FK key. Width is 35 plus 7 per character of the longest attribute name
		// and of the longest data type text. Example: 3 attributes, one non-FK key, longest name
		// 10 characters, longest type text 8 gives height 25+42+4+14 = 85 and width 35+70+56 =
		// 161.
		int w = 35;
		int h = 25;
		int colCount = entity.getElements().length;
		
		h += colCount*14;
		
		if ( entity.getKeys().length > 0 && !allKeysAreFK(entity.getKeys()) ) {
			h += 4;
			
			for ( int i=0; i<entity.getKeys().length; i++) {
				if ( !entity.getKeys()[i].isFK()) {
					h += 14;
				}
			}
		}
		
		int colLength = 1;
		int dtLength = 1;
		
		for (int i=0; i<colCount; i++) {
			ContainedObjectWithDomain element = (ContainedObjectWithDomain)entity.getElement(i);
			int cl = element.getName().length()*7; 
			int dtl = element.getDataType().toString().length()*7;
	
			colLength = Math.max(cl, colLength);
			dtLength = Math.max(dtl, dtLength);  
		}
				
		// colLength stays 1 only when there are no attributes or all their names are empty; the
		// entity name's width is then used, while dtLength remains 1.
		if ( colLength == 1 ) {
			colLength = entity.getName().length()*7;
		}
		
		return new Dimension(w+colLength+dtLength,h);
	}
	
	/**
	 * Same grid as rearrangeEntities, applied to tables and sized by getTableSize.
	 */
	private void rearrangeTables() {
		left = 20;
		top = 20;
		width = 35;
		height = 25;
		count = 0;

		if (design != null) {
			TableSet tableSet = design.getRelationalDesign().getTableSet();
			if (tableSet.size() > 0) {
				Iterator it = tableSet.iterator();
				float square = (float) Math.sqrt(tableSet.size());
				int cols = (int) square;
				if (Math.sqrt(square * square) != square) {
					cols++;
				}
				cols++;
				for (; it.hasNext();) {
					Table table = (Table) it.next();
					TopView topView = table.getTopView();
					if (topView != null) {
						count++;						
						Dimension dim = getTableSize(table);						
						width = dim.width;
						height = Math.max(dim.height, height);
						if (topView.getCellView() != null) {
							topView.getCellView().setNewBounds(new Rectangle(new Point(left, top), dim));
						} else {
							topView.setBounds(new Rectangle(new Point(left, top), dim));
						}
						left += width + 50; 
						if (count == cols) {
							count = 0;
							left = 20;
							top = top + height + 50;
							height = 25;
						}
					}			
				}
			}
		}
	}

	/**
	 * Same grid for structured types, with sizes taken from the data types design's getTypeSize;
	 * Runner calls this first of the three.
	 */
	private void rearrangeTypes() {
		left = 20;
		top = 20;
		width = 35;
		height = 25;
		count = 0;

		if (design != null) {
			StructuredTypeSet typeSet = design.getDataTypesDesign().getStructuredTypeSet();
			if (typeSet.size() > 0) {
				Iterator it = typeSet.iterator();
				float square = (float) Math.sqrt(typeSet.size());
				int cols = (int) square;
				if (Math.sqrt(square * square) != square) {
					cols++;
				}
				cols++;
				for (; it.hasNext();) {
					StructuredType type = (StructuredType) it.next();
					TopView topView = type.getTopView();
					if (topView != null) {
						count++;						
						Dimension dim = design.getDataTypesDesign().getTypeSize(type);						
						width = dim.width;
						height = Math.max(dim.height, height);
						if (topView.getCellView() != null) {
							topView.getCellView().setNewBounds(new Rectangle(new Point(left, top), dim));
						} else {
							topView.setBounds(new Rectangle(new Point(left, top), dim));
						}
						left += width + 50; 
						if (count == cols) {
							count = 0;
							left = 20;
							top = top + height + 50;
							height = 25;
						}
					}			
				}
			}
		}
	}

	/**
	 * Same formula as getEntitySize, applied to a table's columns and keys: e.g. no columns and no
	 * keys gives height 25 and width 36 plus 7 per character of the table name.
	 */
	private Dimension getTableSize(Table table) {
		int w = 35;
		int h = 25;
		int colCount = table.getElements().length;
		
		h += colCount*14;
		
		if ( table.getKeys().length > 0 && !allKeysAreFK(table.getKeys()) ) {
			h += 4;
			
			for ( int i=0; i<table.getKeys().length; i++) {
				if ( !table.getKeys()[i].isFK()) {
					h += 14;
				}
			}
		}
		
		int colLength = 1;
		int dtLength = 1;
		
		for (int i=0; i<colCount; i++) {
			ContainedObjectWithDomain element = (ContainedObjectWithDomain)table.getElement(i);
			int cl = element.getName().length()*7; 
			int dtl = element.getDataType().toString().length()*7;
	
			colLength = Math.max(cl, colLength);
			dtLength = Math.max(dtl, dtLength);  
		}
				
		if ( colLength == 1 ) {
			colLength = table.getName().length()*7;
		}
		
		return new Dimension(w+colLength+dtLength,h);
	}

	
	/**
	 * Returns true when no key is a non-FK key, which includes an empty array; the size methods
	 * test length first, so an empty array adds nothing there.
	 */
	private boolean allKeysAreFK(KeyObject[] keys) {
		boolean result = true;
		for ( int i=0; i<keys.length; i++) {
			if ( !keys[i].isFK() ) {
				result = false;
				break;
			}
		}
		return result;
	}	
}
