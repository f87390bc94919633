/*
 * Searches the local machine's registry for Microsoft Access installs across a range of Office
 * version numbers. The search runs inside the constructor, so a new instance always reflects the
 * registry at creation time. Each version in range is probed separately, and any found install is
 * kept as a version/path pair. getInstalledVersions hands out copies of those pairs with the
 * highest version first.
 */
package oracle.dbtools.migration.workbench.plugin.access;

import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.ide.natives.NativeHandler;
import oracle.ide.natives.registry.RegistryKey;

/**
 * Finds Microsoft Access installed locations via the Windows registry of the local machine.
 */
public class  MSAccessInstallLocator
{
	//Access 97
	private static final String ACCESS_97_REGISTRY = "SOFTWARE\\Microsoft\\Office\\8.0\\Access\\Options";
	/**
	 * For version 8 the install path is read from the Office key itself, not from an Access
	 * InstallRoot key as with later versions.
	 */
	private static final String ACCESS_97_INSTALL_LOCATION = "SOFTWARE\\Microsoft\\Office\\8.0\\";
	private static final String ACCESS_97_LOCATION_SEARCH_KEY = "BinDirPath";
	//Newer access 
	private static final String OFFICE_REGISTRY_KEY_LOCATION = "SOFTWARE\\Microsoft\\Office\\{0}.0\\Access\\InstallRoot";
	private static final String BINARY_LOCATION_SEARCH_KEY = "Path";
	
	/**
	 * Default search range used by the no-argument constructor: versions 8 through 11.
	 */
	private static final int MIN_SUPPORTED_ACCESS_VERSION = 8;
	private static final int MAX_SUPPORTED_ACCESS_VERSION = 11;

	
	private int m_minToFind;
	private int m_maxToFind;
	
	/**
	 * Filled only by doSearch, in ascending version order.
	 */
	private ArrayList<AccessInstallInfo> m_installed;
	public static class AccessInstallInfo {
		private int m_version;
		private String m_installLocation;
		
		public AccessInstallInfo( int version, String installLocation ) {
			m_version = version;
			m_installLocation = installLocation;
		}

		public AccessInstallInfo( AccessInstallInfo cpy ) {
			this( cpy.getVersion(), cpy.getInstallLocation() );
		}

		public int getVersion() {
			return m_version;
		}

		public String getInstallLocation() {
			return m_installLocation;
		}

		public String toString() {
			return m_version + " installed at " + m_installLocation;
		}
	}
	
	/**
	 * Only the lower bound is checked. If max is below min the loop runs zero times, and
	 * getInstalledVersions returns null.
	 */
	public MSAccessInstallLocator( int minToFind, int maxToFind ) {
		
		if( minToFind < MIN_SUPPORTED_ACCESS_VERSION ) {
			throw new IllegalArgumentException( "min cannot be less than " + MIN_SUPPORTED_ACCESS_VERSION );
		}

		m_maxToFind = maxToFind;
		m_minToFind = minToFind;
		
		m_installed = new ArrayList<AccessInstallInfo>();
		
		doSearch();
	}
	
	public MSAccessInstallLocator(){
		this(MIN_SUPPORTED_ACCESS_VERSION,MAX_SUPPORTED_ACCESS_VERSION);
	}
	
	private void doSearch() {	
		for( int i = m_minToFind; i <= m_maxToFind; ++i) {
			// Version 8 uses a different key layout, so it gets its own check.
			if( i == 8 ) {
				checkForAccess97();
			}
			else {
				
				// For example, i = 9 gives "SOFTWARE\Microsoft\Office\9.0\Access\InstallRoot".
				String OFFICE_REGISTRY_KEY_LOCATION_CUR = MessageFormat.format( OFFICE_REGISTRY_KEY_LOCATION, i );
				
				try{
					// 131097 = KEY_READ
					RegistryKey accesshklm = NativeHandler.getRegistry().getLocalMachineKey().openKey( OFFICE_REGISTRY_KEY_LOCATION_CUR, 131097L );
					
					// The inner try closes the key even when reading the value throws. The outer
					// catch then drops that version and the loop moves on.
					try {
					String path = accesshklm.getStringValue(BINARY_LOCATION_SEARCH_KEY);

					if( path != null ) {
						AccessInstallInfo aii = new AccessInstallInfo( i, path );
						m_installed.add( aii );
					}
					
					} finally {
						accesshklm.close();
					}
					
				}
				catch( Exception e ) {
					// continue in case of exception
				}
			}
		}
	}
	
	/**
	 * Opens the Access Options key only to confirm that Access 97 is present, closes it at once,
	 * then reads BinDirPath from the Office 8.0 key. A failure at any step records nothing for
	 * version 8.
	 */
	private void checkForAccess97() {
		//Check if the Access 97 registry entries exist
		String ACCESS_97_REGISTRY_LOCAL = ACCESS_97_REGISTRY;  
		try{
			RegistryKey accesshklm = NativeHandler.getRegistry().getLocalMachineKey().openKey( ACCESS_97_REGISTRY_LOCAL, 131097L );
			if( null != accesshklm )
			{	
				accesshklm.close();
				
				String ACCESS_97_INSTALL_LOCATION_LOCAL = ACCESS_97_INSTALL_LOCATION;

				RegistryKey installhklm = NativeHandler.getRegistry().getLocalMachineKey().openKey( ACCESS_97_INSTALL_LOCATION_LOCAL, 131097L );
				
				if( null != installhklm ) {

				
					try {
					String path = installhklm.getStringValue(ACCESS_97_LOCATION_SEARCH_KEY);
				
					if( path != null ) {
						AccessInstallInfo aii = new AccessInstallInfo( 8, path );
						m_installed.add( aii );
					}
					
					} finally {
						installhklm.close();
					}
				}
			}
		}
		catch( Exception e ) {
			// do nothing on exception
		}
	}
	
	/**
	 * Returns null, not an empty array, when nothing was found, so callers must check for null.
	 * The copies are placed in reverse search order. If versions 8 and 11 were found, the result
	 * is [11, 8].
	 */
	public AccessInstallInfo[] getInstalledVersions() {
		if( m_installed == null || m_installed.size() == 0 ) {
			return null;
		}
		
		AccessInstallInfo[] installed = new AccessInstallInfo[m_installed.size()];
		int iterator = m_installed.size() - 1;
		for( int i = 0; i < m_installed.size(); ++i ) {
			installed[iterator--] = new AccessInstallInfo( m_installed.get(i) );
		}
		
		return installed;
	}
}
