/*
 * Menu action that imports a SQL translation profile from a file the user chooses. The file's
 * content is streamed as a CLOB to DBMS_SQL_TRANSLATOR.IMPORT_PROFILE on the selected object's
 * connection, and the profile name is taken from the file name. Any failure is printed and shown
 * in a dialog, and the reader and the statement are closed afterwards.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;

/**
 * A menu action for the Babelfish profiles
 * 
 *
 */
public class ImportProfileAction  extends AbstractMenuAction {
	/**
	 * Parameter 1 is the profile name and parameter 2 is the CLOB content.
	 */
	private String storedProc = " { call DBMS_SQL_TRANSLATOR.IMPORT_PROFILE(  profile_name =>  ?, CONTENT =>  ?) }";
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction#launch()
	 */
	@Override
	public void launch() {
		File file;
		CallableStatement callableStatement = null;
		InputStreamReader reader = null;
		try {
			file = chooseImportFile(Ide.getMainWindow()); 
			if (file != null) {
				FileInputStream fis = new FileInputStream(file);
				reader = new InputStreamReader(fis);
				callableStatement = getDBObject().getConnection().prepareCall(storedProc);
				String profileName = file.getName();
				// Keeps the text before the first dot: "prof.xml" gives "prof" and "a.b.xml" gives
				// "a". A name with no dot makes substring throw, and that error is shown in the
				// dialog.
				profileName = profileName.substring(0, profileName.indexOf(".")); 
				callableStatement.setString (1, profileName);
				// The reader uses the platform default charset; it and the stream are closed
				// in the finally block.
				callableStatement.setClob(2, reader);
				
				callableStatement.execute();
			} 
		 
			 

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(Ide.getMainWindow(), e.getLocalizedMessage());
		}finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (callableStatement!=null){
				try {
					callableStatement.close();
				} catch (SQLException e) {
				 
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The arguments are ignored.
	 */
	@Override
	public void setArgs(String args) {
		
	}
	
	
	/**
	 * Select the file for import
	 * @param bufferParent
	 * @return a File
	 */
	private File chooseImportFile(Component bufferParent) {
		URLFileChooser uc = new URLFileChooser();

		// start in the user's home directory
		final File currentDirectory = new File(Ide.getTrueUserHomeDirectory());
		// Preselects the user's home directory.
		uc.setSelectedFile(currentDirectory);
		// A save dialog is used for picking the file. Any result other than CANCEL_OPTION returns
		// the selected file.
		int selection = uc.showSaveDialog(bufferParent);
		if (selection == JFileChooser.CANCEL_OPTION) {
			return null;
		} else {
			return uc.getSelectedFile();
		}
	}
	

}
