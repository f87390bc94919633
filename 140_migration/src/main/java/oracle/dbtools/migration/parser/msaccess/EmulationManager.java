/*
 * Supplies the MS Access values that the shared emulation base class needs: the utility package
 * name and the path of the SQL body file. A single shared instance is created lazily on first
 * request, and its constructor runs the inherited init step.
 */
package oracle.dbtools.migration.parser.msaccess;

import java.util.ArrayList;

import oracle.dbtools.migration.parser.plugin.AbstractEmulationManager;

public class EmulationManager extends AbstractEmulationManager {
	public static final String EMULATIONPKGNAME = "msaccess_utilities";
	   private static final String EMULATIONFILE="emulation/msaccess_emulation_body.sql"; 


	 private static EmulationManager m_em = null;
	 private EmulationManager()
	 {
	   super();
	   init();
	 }
	 public static EmulationManager getEmulationManager()
	 {
	   if (m_em == null)
	   {
	     m_em = new EmulationManager();
	   }
	   return m_em;
		    
	 }


	@Override
	public String getEmulationPackageName() {
		return EMULATIONPKGNAME;
	}
	@Override
	public String getEmulationFile() {
		return EMULATIONFILE;
	}
	@Override
	public StringBuffer addPrivateFunctions(ArrayList<String> privateFuncs, StringBuffer sb) {
		// Adds nothing. The buffer comes back unchanged, whatever private function names are
		// passed.
		return sb;
	}

}
