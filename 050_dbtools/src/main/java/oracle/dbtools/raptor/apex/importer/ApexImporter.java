package oracle.dbtools.raptor.apex.importer;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.jdbc.OraclePreparedStatement;

public class ApexImporter {

	// keys in the initial step of wizard
	public static final String CONNECTION = "connection";
	public static final String APEX_NAME = "p_name"; // key for the apex application name in wwv_flow_api.create_flow procedure
	public static final String APEX_ALIAS = "p_alias"; // key for the apex application alias in wwv_flow_api.create_flow
														// procedure
	public static final String APEX_ID = "p_id"; // key for the apex application id in wwv_flow_api.create_flow procedure
	public static final String APEX_BUILD = "p_build_status"; // key for the apex application build status in
																// wwv_flow_api.create_flow procedure
	public static final String APEX_OWNER = "p_owner"; // key for the apex application owner (parsing user) in
														// wwv_flow_api.create_flow procedure
	public static final String APEX_OFFSET = "offset"; // key for the apex application offset in wwv_flow_api.g_id_offset
	public static final String APEX_SGID = "sgid"; // key for the apex application security group id in
													// wwv_flow_api.set_security_group_id procedure
	public static final String APEX_WORKSPACE = "workspace_name"; // key for the apex workspace name in
																	// wwv_flow_api.create_flow procedure
	public static final String APEX_SELECTED_COMBO = "SEL"; //selected combo on Apex app dialog info
	public static final String APEX_ISOVERWRITE = "ISOVERWRITE"; //overwrite if exists equivalent to apex_isoverwrite=overwrite
	public static final String APEX_APP_NAME = "APP_NAME";//replace app_name with name of application wanted to move to deployto
	public static final String APEX_FROM_DEPLOY = "APEX_FROM_DEPLOY";//flag for apeximportfinalpanel to break out or not depending on execution path
	public static final String APEX_INFO ="APEX_INFO";//cet APEX_INFO from APEX dialog to import dialog
	public static final String APEX_AVAILID = "APEX_AVAILID";//wizard flag from APEXdeployto to apexidpanel
	public static final String APEX_WORKSPACELIST = "APEX_WORKSPACELIST";//import file e.g. deployto from file with no select for ws
	public static final String APEX_LOCKCONNNAME = "APEX_LOCKCONNNAME";//import file e.g. deployto from file - deferred connection set on finish for lock with current name
	public static final String APEX_DBO = "APEX_DBO";
	public static final String APEX_USERNAME = "APEX_USERNAME";//store username
	public static final String APEX_TOCONN = "APEX_TOCONN";//deployto connection
	public static final String APEX_FROMCONN = "APEX_FROMCONN";//deployfrom connection
	// keys in the wizard's context
	public static final String CONTEXT_KEY = "CONTEXT";
	public static final String WIZARD_KEY = "WIZ";

	// key for temp file -which file to run - main or install
	public static final String FILE_KEY = "FILENAME";
	// key for scripts status - conditional or non conditional
	public static final String SCRIPT_STATUS_KEY = "SCRIPT.STATUS";
	// key for scripts execution status - run or not
	public static final String RUN_SCRIPT_KEY = "SCRIPT.RUN";
	// scripts statuses
	public enum ScriptStatus {
		NONE, NONCONDITIONAL, CONDTIONAL
	}

	private static final Logger LOGGER = Logger.getLogger(ApexImporter.class.getName());
	// default encoding

	public static final String ENCODING = "UTF-8";
	public static final String ENCODING_KEY = "SCRIPT.ENCODING";

	/**
	 * Show the wizard
	 * 
	 * @param context
	 */
	public static void showWizard(Context context) {
		// The first selected node is required. An empty selection throws an exception here, before
		// the wizard opens.
		context.setProperty("DB_OBJECT", new DBObject(context.getSelection()[0]));
		// let's show the wizard !!!
		Step[] steps = new Step[3];
		steps[0] = new Step(ApexImportArb.getString("FILE_TITLE"), ApexImportFilePanel.class);
		steps[0].setHelpID("f1_apeximport_file");
		steps[1] = new Step(ApexImportArb.getString("ID_TITLE"), ApexImportIDPanel.class);
		steps[1].setHelpID("f1_apeximport_id");
		steps[2] = new Step(ApexImportArb.getString("FINISH_TITLE"), ApexImportFinalPanel.class);
		steps[2].setHelpID("f1_apeximport_finish");
		Namespace wizardNamespace = new Namespace();
		wizardNamespace.put(CONTEXT_KEY, context);
		FSMWizard wiz = new FSMWizard(steps, wizardNamespace);
		wiz.setWizardTitle(ApexImportArb.getString("IMPORT_TITLE"));
		wiz.setWelcomePageAdded(false);
		wiz.setFinishPageAdded(true);
		wiz.setShowStepNumber(true);
		wiz.updateImage(ApexImportArb.getImage("WIZ_IMAGE"));
		wiz.setRoadmapVisible(false);
		WizardDialog wdialog = wiz.getDialog(Ide.getMainWindow());
		// The dialog is stored in the namespace after it is created and before it runs, so the
		// wizard panels can reach it under WIZARD_KEY.
		wizardNamespace.put(WIZARD_KEY, wdialog);
		WizardLauncher.runDialog(wdialog);
		wdialog.dispose();
	}
	/**
	 * Show the wizard
	 * 
	 * @param context
	 */
	public static void showDeployWizard(Context context) {
		context.setProperty("DB_OBJECT", new DBObject(context.getSelection()[0]));
		// let's show the wizard !!!
		Step[] steps = new Step[3];
		steps[0] = new Step(ApexImportArb.getString("DEPLOY_TITLE"), ApexDeployToConnectionPanel.class);
		steps[0].setHelpID("f1_apexdeployto_id");
		
		
		
		steps[1] = new Step(ApexImportArb.getString("ID_TITLE"), ApexImportIDPanel.class);
		steps[1].setHelpID("f1_apeximport_id");
		steps[2] = new Step(ApexImportArb.getString("FINISH_TITLE"), ApexImportFinalPanel.class);
		steps[2].setHelpID("f1_apeximport_finish");
		Namespace wizardNamespace = new Namespace();
		wizardNamespace.put(CONTEXT_KEY, context);

		//always run deployto from a file
		File file = null;    
		// The wait cursor stays on until the deploy wizard dialog closes and is disposed.
		Ide.getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// Deploying always works through a temporary .sql file. If it cannot be created, the
			// wizard is not shown.
			file = File.createTempFile("apex", ".sql");
		} catch (IOException e1) {
			Logger.getLogger(ApexImporter.class.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);	
		}
		if (file == null) {
			Ide.getMainWindow().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		final File file2 = file;
		 
	    
		wizardNamespace.put(ApexImporter.FILE_KEY,file.getAbsolutePath());
		  
		

		FSMWizard wiz = new FSMWizard(steps, wizardNamespace);
		wiz.setWizardTitle(ApexImportArb.getString("DEPLOY_WIZ_TITLE"));
		wiz.setWelcomePageAdded(false);
		wiz.setFinishPageAdded(true);
		wiz.setShowStepNumber(true);
		wiz.updateImage(ApexImportArb.getImage("WIZ_IMAGE"));
		wiz.setRoadmapVisible(false);
		WizardDialog wdialog = wiz.getDialog(Ide.getMainWindow());
		wizardNamespace.put(WIZARD_KEY, wdialog);
		WizardLauncher.runDialog(wdialog);
		wdialog.dispose();
		Ide.getMainWindow().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	}

	/**
	 *         parse APEX file and retrieve all information from
	 *         wwv_flow_api.create_flow procedure
	 * @param fileName
	 * @return parameter names mapped to their values
	 */
	public static Map<String, String> getInfo(final String fileName) {
		return getInfo(fileName, ENCODING);
	}

	/**
	 *         parse APEX file and retrieve all information from
	 *         wwv_flow_api.create_flow procedure
	 * @param fileName
	 * @param encoding
	 * @return parameter names mapped to their values
	 */
	public static Map<String, String> getInfo(final String fileName, final String encoding) {
		// prepare encoding
		String encodingInFile = encoding;
		// A null or empty encoding falls back to UTF-8. The same fallback is used by processFile
		// and getScriptStatus.
		if (encodingInFile == null || encodingInFile.equals("")) {
			encodingInFile = ENCODING;
		}

		BufferedReader reader = null;
		int lineNumber = 0;
		String line;
		final Map<String, String> result = new HashMap<String, String>();
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encodingInFile));
			boolean isFunction = false;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				if (isFunction) {
					// Parsing stops at the first line that starts with "end", so only the
					// create_flow call's parameters are collected.
					if (line.trim().toLowerCase().startsWith("end")) {
						break;
					}
					String[] vals = line.split("=>");
					if (vals.length > 1) {
						String value = vals[1].trim();
						// value may be wrapped in nvl(...,...)
						if (value.indexOf("nvl(") > -1) {
							value = value.substring(value.indexOf(",") + 1);
							value = value.substring(0, value.indexOf(")"));
						}
						// A value that is empty after trimming makes charAt(-1) throw an exception
						// that is not caught here.
						if (value.charAt(value.length() - 1) == ',') {
							value = value.substring(0, value.length() - 1);
						}
						// All single quotes are removed, including doubled quotes inside the
						// value. For example, 'It''s' becomes Its.
						value = value.trim().replaceAll("'", "");	
						result.put(vals[0].trim(), value);
					}
				}
				// This test runs after the parameter step, so the create_flow line itself is never
				// parsed. Only the lines that follow it are read as "name => value" pairs.
				if (line.trim().toLowerCase().startsWith("wwv_flow_api.create_flow")) {
					isFunction = true;
				}
			}
		} catch (final FileNotFoundException e) {
			ApexImporter.LOGGER.severe(Messages.getString("ApexImporter.27") + fileName);
		} catch (final IOException e) {
			ApexImporter.LOGGER.severe(Messages.getString("ApexImporter.28") + fileName);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
				}
			}
		}
		// If the file cannot be opened or read, the result is empty or partial, because errors are
		// only logged.
		return result;
	}

	/**
	 *         Process a file to create and overwrite wwv_flow API calls
	 * @param f1
	 * @param f2
	 * @param results
	 * @return true if the whole file was processed
	 */
	public static boolean processFile(final File f1, final File f2, final Map<String, String> results) {
		return processFile(f1, f2, results, ENCODING);
	}

	/**
	 *         Process a file to create and overwrite wwv_flow API calls
	 * @param f1
	 * @param f2
	 * @param results
	 * @param encoding
	 * @return true if the whole file was processed
	 */
	public static boolean processFile(final File f1, final File f2, final Map<String, String> results, final String encoding) {
		// prepare encoding
		String encodingInFile = encoding;
		if (encodingInFile == null || encodingInFile.equals("")) {
			encodingInFile = ENCODING;
		}

		BufferedReader reader = null;
		BufferedWriter writer = null;
		@SuppressWarnings("unused")
		int lineNumber = 0;
		String line;
		// The old create_flow values are read with the same encoding as the input file. They
		// supply the strings that the value-search pass looks for in every line.
		final Map<String, String> info = getInfo(f1.getAbsolutePath(), encodingInFile);
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f1), encodingInFile));
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f2), ENCODING));
			boolean active = true;
			// "set scan off" is written as the first line of f2, before any line copied from f1.
			writer.write("set scan off");
			writer.newLine();
			boolean isFunction = false;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				// Once the "end" after create_flow has been seen, active is false. Every remaining
				// line is then copied to f2 unchanged.
				if (active) {
					if (line.trim().toLowerCase().startsWith("wwv_flow_api.create_flow")) {
						isFunction = true;
					}
					if (isFunction) {
						if (line.trim().toLowerCase().startsWith("end")) {
							// no need to keep parsing file
							active = false;
						}
					}
					// change parameters
					boolean updated = false;
					// Splitting on "=>" or "," makes vals[0] the text before the first arrow or
					// comma, so both "p_name=>'X'," and "p_name,..." can match a key in results.
					// The rewritten line keeps that prefix with its indentation and quotes the new
					// value.
					String[] vals = line.split("=>|,");
					if (vals.length > 1 && results.containsKey(vals[0].trim())) {
						boolean isComa = false;
						if (line.trim().lastIndexOf(",") == line.trim().length() - 1) {
							isComa = true;
						}
						line = vals[0] + " => " + "'" + results.get(vals[0].trim()) + "'";
						if (isComa) {
							line = line + ",";
						}
						updated = true;
					}
					// need to change parameters
					// wwv_flow.g_flow_id := 2786;";
					if (line.indexOf("wwv_flow.g_flow_id := ") > 0) {
						// If results has no entry for APEX_ID, APEX_OFFSET or APEX_SGID, the
						// literal "null" is written into the statement.
						line = "wwv_flow.g_flow_id := " + results.get(ApexImporter.APEX_ID) + ";";
						updated = true;
					}
					// wwv_flow_api.g_id_ofset := 26801234;
					if (line.indexOf("wwv_flow_api.g_id_offset :=") > 0) {
						line = "wwv_flow_api.g_id_offset :=" + results.get(ApexImporter.APEX_OFFSET) + ";";
						updated = true;
					}
					// wwv_flow_api.set_security_group_id(p_security_group_id=>26801234);
					if (line.indexOf("wwv_flow_api.set_security_group_id(p_security_group_id=>") > 0) {
						line = "wwv_flow_api.set_security_group_id(p_security_group_id=>"
								+ results.get(ApexImporter.APEX_SGID) + ");";
						updated = true;
					}

					// The value-search pass runs only on lines that none of the fixed rewrites
					// above already changed. It replaces every occurrence of each old create_flow
					// value, taken from info, with the new value for the same key in results.
					if (!updated) {
						// search procedurealy for each of values
						for (final Map.Entry<String, String> entry : results.entrySet()) {
							String key = entry.getKey();
							String value = info.get(key);
							// indexOf must be greater than 0, so a value at the very start of the
							// line is not replaced. An empty old value matches every line at index
							// 0 and is skipped as well.
							if (value != null && line.indexOf(value) > 0) {
								line = procedurealRegexp(line, value, entry.getValue());
							}
						}
					}
				}
				writer.write(line);
				writer.newLine();
			}

		} catch (final FileNotFoundException e) {
			ApexImporter.LOGGER.severe(Messages.getString("ApexImporter.47") + f2);
			return false;
		} catch (final IOException e) {
			ApexImporter.LOGGER.severe(Messages.getString("ApexImporter.48") + f2);
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (final IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Procedural search of substring, we are looking substring surrounded
	 * with non digit symbols
	 * 
	 * @param source
	 * @param old
	 * @param neww
	 * @return the source with the replacements applied
	 */
	public static String procedurealRegexp(String source, String old, String neww) {
		// A non-numeric old value goes through String.replace, so both old and neww are used as
		// literal text.
		try {
			Long.valueOf(old);
		} catch (NumberFormatException e) {
			//if we do not parse a number let's use simple substitution
			return source.replace(old, neww);
		}

		// This path runs only when old parses as a long. Such a string holds only digits and an
		// optional sign, so compiling it as a pattern matches it literally.
		final Pattern p = Pattern.compile(old);
		final Matcher m = p.matcher(source);
		final StringBuffer sb = new StringBuffer();
		boolean result = false;
		int end = 0;
		while (m.find()) {
			String intermediate = "";
			// it must not surrounded by digits (apex function calls :ID)
			if ((m.start() != 0 && Character.isDigit(source.charAt(m.start() - 1)))
					|| (m.end() != source.length() && Character.isDigit(source.charAt(m.end())))) {
				if (m.end() == source.length()) {
					intermediate = source.substring(m.start());
				} else {
					intermediate = source.substring(m.start(), m.end());
				}
			} else {
				intermediate = neww;
			}
			// The text between the previous match and this one is copied before the match's own
			// text. "end" always marks the first character after the last match.
			if (m.start() > 0) {
				sb.append(source.substring(end, m.start()));
			}
			sb.append(intermediate);
			end = m.end();
			result = true;
		}
		// If nothing matched, the source is returned unchanged. Otherwise any text after the last
		// match is appended.
		if (!result) {
			sb.append(source);
		} else {
			if (end != source.length()) {
				sb.append(source.substring(end));
			}
		}
		return sb.toString();
	}

	/**
	 * The method to save the DDL of an object to a file in order to execute
	 * it afterwards
	 * 
	 * @param object
	 * @param f
	 */
	public static void saveToFile(DBObject object, File f) {
		if (object != null) {
			DDLGenerator.getInstance().setFile(f.getAbsolutePath(), ENCODING);
			// now at all of objects,open file for writing
			try {
				DDLGenerator.getInstance().openFile();
				DDLGenerator.getInstance().getWriter().write(DDLGenerator.getInstance().getDDL(object));
			} catch (IOException e) {
				Logger.getLogger(ApexImporter.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);	
			} catch (Exception e) {
				Logger.getLogger(ApexImporter.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);	
			} finally {
				try {
					DDLGenerator.getInstance().closeFile();
				} catch (Exception e) {
					Logger.getLogger(ApexImporter.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
		}
	}

	/**
	 * Calculate status of file
	 * 
	 * @param fileName
	 *            input file
	 * @return status of file
	 */
	public static ScriptStatus getScriptStatus(final String fileName) {
		return getScriptStatus(fileName, ENCODING);
	}
	/**
	 * Calculate status of file
	 * 
	 * @param fileName
	 *            input file
	 * @param encoding
	 *            encoding for reading file
	 * @return status of file
	 */
	public static ScriptStatus getScriptStatus(final String fileName, final String encoding) {

		// prepare encoding
		String encodingInFile = encoding;
		if (encodingInFile == null || encodingInFile.equals("")) {
			encodingInFile = ENCODING;
		}

		ScriptStatus result = ScriptStatus.NONE;
		String line;
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encodingInFile));
			// Scanning stops as soon as any install script is found. The result therefore reflects
			// only the first create_install_script block.
			while (result == ScriptStatus.NONE && result != ScriptStatus.CONDTIONAL
					&& (line = bufferedReader.readLine()) != null) {
				if (line.indexOf("wwv_flow_api.create_install_script") > -1) {
					if (result != ScriptStatus.CONDTIONAL) {
						result = ScriptStatus.NONCONDITIONAL;
					}

					line = bufferedReader.readLine();
					// Reading goes on until "end;" or the end of the file.
					while (line != null && line.indexOf("end;") == -1) {
						if (line.indexOf("p_condition") > 0) {
							result = ScriptStatus.CONDTIONAL;
						}
						line = bufferedReader.readLine();
					}
				}
			}
			bufferedReader.close();
		} catch (FileNotFoundException fnf) {
			Logger.getLogger(ApexImporter.class.getClass().getName()).log(Level.WARNING, fnf.getStackTrace()[0].toString(), fnf);
		} catch (IOException ioe) {
			Logger.getLogger(ApexImporter.class.getClass().getName()).log(Level.WARNING, ioe.getStackTrace()[0].toString(), ioe);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * The method to get uninstall script
	 * 
	 * @param connection
	 * @param applicationID
	 * @return the deinstallation script text
	 */
	public static String getUnInstallScript(Connection connection, BigDecimal applicationID) {
		StringBuilder result = new StringBuilder();
		ResultSet resultSet = null;
		OraclePreparedStatement ops = null;
		// Every query runs only while the shared connection lock is held, and the lock is always
		// released in finally. If lock() fails, the method returns its default: an empty string,
		// null or -1.
		if (Connections.getInstance().lock(connection)) {
			try {
				// chr(10) ends each script with a newline, and another newline is appended in
				// Java. The script texts from all rows are concatenated.
				ops = (OraclePreparedStatement) connection
						.prepareStatement("select  DEINSTALLATION_SCRIPT||chr(10) script "
								+ " from APEX_APPLICATION_SUPP_OBJECTS   "
								+ " where application_id = :APPLICATION_ID");
				ops.setBigDecimalAtName("APPLICATION_ID", applicationID);
				resultSet = ops.executeQuery();
				while (resultSet.next()) {
					result.append(resultSet.getString(1));
					result.append("\n");
				}
			} catch (SQLException e) {
			} finally {
				try {
					if (resultSet != null) {
						resultSet.close();
					}
					if (ops != null) {
						ops.close();
					}
				} catch (SQLException e) {
				}
				Connections.getInstance().unlock(connection);
			}
		}
		return result.toString();
	}

	public static String getNewID(Connection connection) {
		CallableStatement cs = null;
		String newID = null;
		if (Connections.getInstance().lock(connection)) {
			try {
				cs = connection.prepareCall("begin ? := apex_util.minimum_free_application_id; end; ");
				cs.registerOutParameter(1, java.sql.Types.BIGINT);
				cs.execute();
				// Returns the decimal text of the smallest free application ID. If the call fails,
				// the result stays null.
				newID = cs.getBigDecimal(1).toString();
			} catch (SQLException e) {
				// swallow the exception
			} finally {
				try {
					if (cs != null) {
						cs.close();
					}
				} catch (SQLException e) {
				}
				Connections.getInstance().unlock(connection);
			}
		}
		return newID;
	}

	// Check availability of the ID
	public static int checkAvail(Connection connection, Long id, Long workspaceId) {
		CallableStatement cs = null;
		int status = -1;
		if (Connections.getInstance().lock(connection)) {
			try {
				cs = connection.prepareCall("begin ? := apex_util.get_application_id_status(?,?); end; ");
				cs.setLong(2, id);
				cs.setLong(3, workspaceId);
				cs.registerOutParameter(1, java.sql.Types.BIGINT);
				cs.execute();
				// Stays -1 when the lock cannot be taken or the call fails, so -1 cannot be
				// mistaken for a status returned by the database.
				status = cs.getBigDecimal(1).intValue();
			} catch (SQLException sqle) {
				ExceptionHandler.handleException(sqle);
			} finally {
				try {
					if (cs != null) {
						cs.close();
					}
				} catch (SQLException e) {
				}
				Connections.getInstance().unlock(connection);
			}
		}
		return status;
	}

	public static String getAppName(Connection connection, Long id, Long workspaceId) {
		CallableStatement cs = null;
		String name = null;
		if (Connections.getInstance().lock(connection)) {
			try {
				cs = connection.prepareCall("begin ? := apex_util.GET_APPLICATION_NAME(?,?); end; ");
				cs.setLong(2, id);
				cs.setLong(3, workspaceId);
				cs.registerOutParameter(1, java.sql.Types.VARCHAR);
				cs.execute();
				name = cs.getString(1);
			} catch (SQLException sqle) {
				ExceptionHandler.handleException(sqle);
			} finally {
				try {
					if (cs != null) {
						cs.close();
					}
				} catch (SQLException e) {
				}
				Connections.getInstance().unlock(connection);
			}
		}
		return name;
	}

	//validate APEX version 
    public static boolean validateApexVersion(String conname){
    	// Returns true when any APEX_RELEASE object is visible to the connection's user. The count
    	// query is run by name through DBUtil.
    	if(Integer.parseInt(DBUtil.getInstance(conname).executeReturnOneCol("select count(1) from all_objects where object_name = 'APEX_RELEASE'", Collections.emptyList()))>0){
    		return true;
    	}
    	else{
    		return false;
    	}
    }
}
