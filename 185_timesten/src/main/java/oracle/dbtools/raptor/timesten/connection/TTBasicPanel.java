package oracle.dbtools.raptor.timesten.connection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.ide.natives.NativeHandler;
import oracle.ide.natives.registry.RegistryException;
import oracle.ide.natives.registry.RegistryKey;
import oracle.ide.natives.registry.RegistryNotAvailableException;
import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.db.ConnectionException;

/**
 * "Basic" panel, part of the TTConnectionPanel, for the TimesTen JDBC drivers
 */
public class TTBasicPanel extends JPanel implements TTComponentView
{
	/**
	 * Error messages to display in case of error
	 */
	private static final String[] ERROR_STRINGS =
	{ Messages.getString( "TTConnectionPanel.ConnectionCannotBeEmptyForUserSpecifiedDSN" ),
			Messages.getString( "TTConnectionPanel.ConnectionStringNeedsToIncludeDSNAttribure" ), Messages
					.getString( "TTConnectionPanel.ConnectionStringCannotContainDSNAttribute" ),
			Messages.getString( "TTConnectionPanel.ConnectionStringCannotContainOraclePWD" ),
			Messages.getString( "TTConnectionPanel.AccessControlIsEnabledUsernameORPassword" ),
			Messages.getString( "TTConnectionPanel.OraclePwdnull" ) };

	// The TimesTen instance containing the cache
	private TTInstanceInformation theInstance;

	// Key for cache Oracle password
	public static final String ORACLE_PWD = "oraclePassword";

	// Regular expression matching the supported TimesTen drivers
	private static final String TIMESTEN_DRIVERS_REGEX = TimesTenUtil.getRegExForSupportedDrivers();

	private static final Pattern TIMESTEN_DRIVERS_REGEX_PATTERN = Pattern.compile( TIMESTEN_DRIVERS_REGEX,
			Pattern.CASE_INSENSITIVE );

	// Registry key for ODBC
	private static final String ODBC_REGISTRY_KEY = "SOFTWARE\\ODBC\\ODBC.INI";

	// Registry subkey (below the ODBC key) for DSN names
	private static final String ODBC_DATA_SOURCES_REGISTRY_KEY = "\\ODBC Data Sources";

	// Subdirectory of the instance home holding the system ODBC.INI
	private static final String ACADIA_DEFAULT_SYSODBCINI_DIR = "conf";

	// Default file name for user ODBC.INI
	private static final String DEFAULT_USER_ODBCINI_FILE = ".odbc.ini";

	// Default file name for system ODBC.INI
	private static final String DEFAULT_SYSTEM_ODBCINI_FILE = "sys.odbc.ini";

	// Default system DSN file /var/TimesTen/sys.odbc.ini and common file /etc/odbc.ini
	private static final String DEFAULT_SYSTEM_INIFILE = "/var/TimesTen/sys.odbc.ini";
	private static final String COMMON_INIFILE = "/etc/odbc.ini";

	// Regular expression defining the data sources section header
	private static final String DATA_SOURCES_SECTION_REGEX = "\\[ODBC\\s+Data\\s+Sources\\]";

	// Name of the class of the direct JDBC driver
	public static final String DIRECT_DRIVER_CLASSNAME = "com.timesten.jdbc.TimesTenDriver";

	// List containing Client DSNs
	private List<String> theClientDSN = new ArrayList<String>( 8 );

	// Sorted list of all TimesTen DSNs found
	protected List theCompleteDSNList = new ArrayList( 32 );

	// Logger
	private static Logger theLogger = Logger.getLogger( TTBasicPanel.class.getPackage().getName() );

	// Labeled components used to display DSN name and connection attrib
	private JLabel theDSNLabel = new JLabel( "DSN" );
	protected JComboBox theDsnListJCB;
	private JLabel theConnAttribLabel = new JLabel( Messages.getString( "TTConnectionPanel.connAttributes" ) );
	protected JTextField theConnectionAttribJTF = new JTextField( 15 );
	private JLabel cachePWDLabel = new JLabel( Messages.getString( "TTConnectionPanel.oraclePassword" ) );
	protected JPasswordField theCachePWDField = new JPasswordField( 16 );

	protected JCheckBox theEnableOraclePwdJCB = new JCheckBox( );
	private JLabel theEnableOraclePwdLabel = new JLabel( );

	private TTConnectionPanel theConnPanel;

	private JLabel theOraServiceNameLbl = new JLabel( );
	protected JTextField theOraServiceNameJTF = new JTextField( 15 );

	public TTBasicPanel( TTConnectionPanel theConnPanel, TTInstanceInformation theInstance )
	{
		super( );
		try
		{
			this.theConnPanel = theConnPanel;
			this.theInstance = theInstance;
			jbInit( );
		}
		catch( Exception e )
		{
			Logger.getLogger( this.getClass( ).getName( ) ).log( Level.WARNING, e.getStackTrace( )[0].toString( ), e );
		}
	}

	/**
	 * Clear all panel components
	 */
	@Override
	public void clear( )
	{
		theDsnListJCB.setSelectedIndex( -1 );
		theConnectionAttribJTF.setText( "" );
		theOraServiceNameJTF.setText( "" );
	}

	@Override
	public void populateComponent( Properties prop ) throws ConnectionException
	{
		// The URL is built and validated first, so an invalid DSN or attribute stops the method
		// before any property is written.
		String theJdbcUrl = getDSNUrl( );

		prop.put( "URL", theJdbcUrl );
		prop.put( "customUrl", theJdbcUrl );

		if( theEnableOraclePwdJCB.isSelected( ) )
		{
			String theCachePW = new String( this.theCachePWDField.getPassword( ) );

			// An empty cache password is refused while caching is enabled; the error status is set
			// before the throw so the panel shows the same message the caller receives.
			if( theCachePW.length( ) <= 0 )
			{
				theConnPanel.setErrorStatus( ERROR_STRINGS[5] );
				throw new ConnectionException( ERROR_STRINGS[5] );
			}
			prop.put( ORACLE_PWD, theCachePW );

			if( theOraServiceNameJTF.getText( ).length( ) > 0 )
			{
				prop.put( "ORANETSERVICENAME", theOraServiceNameJTF.getText( ).toUpperCase( ).trim( ) );
			}
		}

		// The flag is written in both states, so a caller can tell "cache disabled" apart from
		// "never set".
		prop.put( "ENABLECACHE", Boolean.toString( theEnableOraclePwdJCB.isSelected( ) ) );
		// The client/direct choice is read back from the finished URL, so it always matches the
		// driver prefix chosen in getDSNUrl.
		theConnPanel.suppressPasswordAndUserName( prop, isCSUrl( theJdbcUrl ) );
		prop.setProperty( "TimesTenConnectionType",
				TimesTenConnectionType.DIRECT.name( ) );
	}

	/**
	 * Initialize the panel with the various components
	 */
	private void jbInit( ) throws Exception
	{
		// DSN discovery runs only the first time the combo box is created, so each panel scans the
		// ini files or registry once.
		if( theDsnListJCB == null )
		{
			theDsnListJCB = new JComboBox( );

			String osName = System.getProperty( "os.name" );

			if( osName.toLowerCase( ).startsWith( "windows" ) )
			{
				// Windows
				processWindowsDsn( );
			}
			else
			{
				// Not windows: we assume Unix (includes Linux and MAC & others)
				processUnixDsn( );
			}
		}

		// Layout
		this.setLayout( new GridBagLayout( ) );
		ResourceUtils.resLabel( theDSNLabel, theDsnListJCB, "DSN" );
		ResourceUtils.resLabel( theConnAttribLabel, theConnectionAttribJTF, Messages
				.getString( "TTConnectionPanel.connAttributes" ) );

		// Positioning & adding components
		GridBagConstraints theConstraints;
		Insets theInsets = new Insets( 2, 2, 0, 0 );

		theConstraints = new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				theInsets, 0, 0 );
		this.add( theDSNLabel, theConstraints );

		theConstraints = new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, theInsets, 0, 0 );
		this.add( theDsnListJCB, theConstraints );

		theConstraints = new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				theInsets, 0, 0 );
		this.add( theConnAttribLabel, theConstraints );

		theConstraints = new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, theInsets, 0, 0 );
		this.add( theConnectionAttribJTF, theConstraints );

		// enable oraclePwd
		ResourceUtils.resLabel( theEnableOraclePwdLabel, theEnableOraclePwdJCB, Messages
				.getString( "TTConnectionPanel.enableCacheFromOracle" ) );
		theConstraints = new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				theInsets, 0, 0 );
		this.add( theEnableOraclePwdLabel, theConstraints );
		theConstraints = new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, theInsets, 0, 0 );
		this.add( theEnableOraclePwdJCB, theConstraints );

		// oraclePwd
		ResourceUtils.resLabel( cachePWDLabel, theCachePWDField, Messages
				.getString( "TTConnectionPanel.oraclePassword" ) );
		theConstraints = new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				theInsets, 0, 0 );
		this.add( cachePWDLabel, theConstraints );
		theConstraints = new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, theInsets, 0, 0 );
		this.add( theCachePWDField, theConstraints );

		// servicename
		ResourceUtils.resLabel( theOraServiceNameLbl, theOraServiceNameJTF, Messages
				.getString( "TTConnectionPanel.oracleServiceName" ) );
		theConstraints = new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				theInsets, 0, 0 );
		this.add( theOraServiceNameLbl, theConstraints );
		theConstraints = new GridBagConstraints( 1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, theInsets, 0, 0 );
		this.add( theOraServiceNameJTF, theConstraints );

		// The cache fields start disabled to match the check box, which starts unselected.
		theCachePWDField.setEnabled(false);
		theOraServiceNameJTF.setEnabled(false);
		
		// Cache fields are only editable while the cache check box is selected
		theEnableOraclePwdJCB.addItemListener( new ItemListener( )
		{
			@Override
			public void itemStateChanged( ItemEvent e )
			{
				System.err.println( e.getStateChange( ) );
				// A state of 1 is ItemEvent.SELECTED. Clearing the box disables the cache fields
				// and wipes them, so a password that is no longer shown is never submitted.
				if( e.getStateChange( ) == 1 )
				{
					theCachePWDField.setEnabled( true );
					theOraServiceNameJTF.setEnabled( true );
				}
				else
				{
					theCachePWDField.setEnabled( false );
					theOraServiceNameJTF.setEnabled( false );
					cleanCacheParameters();
				}

			}
		} );
	}

	@Override
	public void setDefaultPrompts( )
	{
		clear( );
	}

	/**
	 * True if connection string connects to a client DSN
	 */
	public static boolean isCSUrl( String theUrl )
	{
		// Matches the ":client:" segment that getDSNUrl writes into client URLs.
		if( theUrl.indexOf( ":client:" ) == - 1 )
			return false;
		return true;
	}

	/**
	 * Get the JDBC URL string from the configured values
	 * 
	 * @return The JDBC URL including the driver type (direct or client)
	 * 
	 */
	private String getDSNUrl( ) throws ConnectionException
	{
		int start = 0;
		
		// Attributes are upper-cased before the DSN= and password checks, so those checks do not
		// depend on how the user typed them.
		String theConnectionAttr = theConnectionAttribJTF.getText( ).toUpperCase( ).trim( );
		
		StringBuffer sbURL = new StringBuffer( 256 );
		sbURL.append( "jdbc:timesten:" );

		// Nothing is selected when no DSN was found, or after clear() has set the index to -1.
		Object theSelectedDSN = theDsnListJCB.getSelectedItem( );
		if( theSelectedDSN == null )
		{
			theConnPanel.setErrorStatus( ERROR_STRINGS[0] );
			throw new ConnectionException( ERROR_STRINGS[0] );
		}
		String theDSN = theSelectedDSN.toString( );
		
		String tmpSN = theOraServiceNameJTF.getText( ).toUpperCase( ).trim( );
		
		String theOracleConnInfo = "";
		
		// The service name is added only while the cache check box is selected; it is emitted
		// right after the user attributes so the URL stays a single semicolon-separated attribute
		// list.
		if( theEnableOraclePwdJCB.isSelected( ) && ( tmpSN != null && tmpSN.length( ) > 0 ) )
		{
			theOracleConnInfo = "OracleNetServiceName=" + tmpSN + ";";
		}
		
		
		// The DSN comes only from the combo box, so a DSN= attribute typed by the user would give
		// the URL two DSN entries and is rejected. The check runs on the upper-cased text, so
		// "dsn=" is caught too.
		if( theConnectionAttr.indexOf( "DSN=" ) != - 1 )
		{
			theConnPanel.setErrorStatus( ERROR_STRINGS[2] );
			throw new ConnectionException( ERROR_STRINGS[2] );
		}
		else if( theConnPanel.hasPassword( theConnectionAttr ) )
		{
			theConnPanel.setErrorStatus( ERROR_STRINGS[3] );
			throw new ConnectionException( ERROR_STRINGS[3] );
		}
		else
		{
			// Explicit (user-specified) DSN
			sbURL.append( isCSDsn( theDSN ) ? "client:" : "direct:" );
			String theTmpURl = "DSN=" + theDSN + ";" + theConnectionAttr;
			sbURL.append( theTmpURl );

			// A separator is added only when the attributes do not already end with one. With DSN
			// "MYDSN" and attributes "PERMSIZE=64", this gives
			// "jdbc:timesten:direct:DSN=MYDSN;PERMSIZE=64;ConnectionName=...".
			if( ! theTmpURl.endsWith( ";" ) )
			{
				sbURL.append( ";" );
			}
			sbURL.append( theOracleConnInfo );
		}

		sbURL.append( "ConnectionName=" ).append( theConnPanel.getConnectionName( ) );

		return sbURL.toString( );
	}

	/**
	 * Build the list of odbc.ini files to scan for DSNs: the user file (ODBCINI system property or the home
	 * directory), the instance system file (SYSODBCINI system property or the instance directories) and the common
	 * system files.
	 * 
	 * @return a List&lt;String&gt; of fully qualified file names
	 */

	private List<String> getUnixODBCFiles( )
	{
		// The files are read in list order and the first occurrence of a DSN wins, so the user
		// file takes precedence over the instance and common system files.
		String theInstHomeDir = null;

		List<String> theIniFileList = new ArrayList<String>( 4 );

		try
		{
			// User .odbc.ini
			theIniFileList.add( System.getProperty(
					"ODBCINI",
					System.getProperty( "user.home" ) + "/" + DEFAULT_USER_ODBCINI_FILE ) );

			theLogger.log( Level.INFO, "Using ODBCINI file" + theIniFileList.get( 0 ) );

			// This falls back from the instance conf directory to the daemon home, then to the
			// instance info directory when the daemon home is null or empty.
			theInstHomeDir = theInstance.getEffectiveInstanceHome( ) + "/" + ACADIA_DEFAULT_SYSODBCINI_DIR;

			if( ! ( new File( theInstHomeDir ).exists( ) ) )
			{
				theLogger.log( Level.INFO, "conf directory is not present." );
				theInstHomeDir = theInstance.getEffectiveDaemonHome( );

				if( theInstHomeDir == null || theInstHomeDir.equals( "" ) )
				{
					theInstHomeDir = theInstance.getEffectiveInstanceHome( ) + "/" + "info";
				}
			}
			else
			{
				theLogger.log( Level.INFO, "conf directory is present." );
			}

			// Instance sys.odbc.ini
			theIniFileList
					.add( System.getProperty( "SYSODBCINI", theInstHomeDir
							+ "/" + DEFAULT_SYSTEM_ODBCINI_FILE ) );
			theLogger.log( Level.INFO, "Using SYSODBCINI file" + theIniFileList.get( 1 ) );

			// sys.odbc.ini var directory /var/TimesTen
			theIniFileList.add( DEFAULT_SYSTEM_INIFILE );

			// could be in some other place in that case user needs to set ODBCINI env. param(this will be user's
			// directory)
			theIniFileList.add( COMMON_INIFILE );
		}
		catch( Exception e )
		{
			// Files added before the failure are still returned, so the scan continues with a
			// partial list.
			theLogger.log( Level.WARNING,
					"Cannot access one or more system properties, DSN list may be incomplete", e );
		}

		return theIniFileList;
	}

	/**
	 * Load a sys.odbc.ini file's DSNs into DSN lists
	 * 
	 * @param theFileName the odbc.ini file to read
	 * @return an array holding the list of TimesTen DSNs and the list of client DSNs
	 */
	private static Object[] getDsnListFromOdbcIniFile( String theFileName )
	{
		FileReader theFileReader = null;
		BufferedReader theBufferedReader = null;

		List<String> theDSNList = new ArrayList<String>( 8 );
		List<String> theClientDSNNames = new ArrayList<String>( 8 );
		Object[] listArray = new Object[]
		{ theDSNList, theClientDSNNames };

		try
		{
			theFileReader = new FileReader( theFileName );
		}
		catch( FileNotFoundException fne )
		{
			return listArray;
		}

		String theLine = null;
		String[] stringComp;

		try
		{
			theLogger.info( "Processing" + theFileName );

			theBufferedReader = new BufferedReader( theFileReader );

			// Parse the contents of the file looking for data sources section header

			boolean inDSNSection = false;
			while( ( theLine = theBufferedReader.readLine( ) ) != null )
			{
				if( theLine.length( ) <= 0 || theLine.matches( "\\s*#.*" ) )
				{
					continue;
				}

				// Check if we have exited the Data Sources section
				if( theLine.matches( "\\s*\\[.*\\]" ) && inDSNSection )
				{
					break;
				}

				if( theLine.matches( DATA_SOURCES_SECTION_REGEX ) )
				{
					theLogger.info( "Found data store section<" + theLine + ">" );
					inDSNSection = true;
					continue; // Continue immediately,since we are only looking for key=value pairs
				}

				if( ! inDSNSection )
				{
					continue;
				}

				// Lines that do not split into exactly two parts are skipped, including lines with
				// a second '=' or with nothing after the '=', since trailing empty strings are
				// dropped. The driver part is matched untrimmed, so the driver pattern must allow
				// any surrounding spaces.
				stringComp = theLine.split( "=" );
				if( stringComp.length != 2 )
				{
					continue;
				}

				// If DSN driver is supported TimesTen driver then add it to list
				if( TIMESTEN_DRIVERS_REGEX_PATTERN.matcher( stringComp[1] ).matches( ) )
				{
					theDSNList.add( stringComp[0].trim( ) );
					// The client test here ignores case, while the Windows registry path checks
					// for "Client" exactly.
					if( stringComp[1].toUpperCase( ).indexOf( "CLIENT" ) != - 1 )
						theClientDSNNames.add( stringComp[0].trim( ) );

				}
			}
			return listArray;
		}
		catch( IOException ioe )
		{
			theLogger.log( Level.WARNING, "Unexpected IO error", ioe );
			return listArray;
		}
		finally
		{
			try
			{
				if( theBufferedReader != null )
				{
					theBufferedReader.close( );
				}
				if( theFileReader != null )
				{
					theFileReader.close( );
				}
			}
			catch( Exception ignored )
			{
				// Ignored
			}
		}
	}

	/**
	 * Process odbc.ini (Unix)
	 */
	private void processUnixDsn( )
	{
		String[] iniFiles = getUnixODBCFiles( ).toArray( new String[]
		{} );
		// Parse sys.odbc.ini files and load the first occurence of
		// each data source into the DSN list
		for( int i = 0; i < iniFiles.length; i++ )
		{
			Object[] returnArray = getDsnListFromOdbcIniFile( iniFiles[i] );
			List<String> listDsn = (List<String>)returnArray[0];
			List<String> clientListDsn = (List<String>)returnArray[1];

			for( String tmpDsn : listDsn )
			{
				// This keeps only the first occurrence of a DSN across files. Client names are
				// still added from every file, so the same name can appear in theClientDSN more
				// than once.
				if( theCompleteDSNList.contains( tmpDsn ) )
				{
					continue;
				}
				theCompleteDSNList.add( tmpDsn );
			}
			theClientDSN.addAll( clientListDsn );

		}

		Collections.sort( theCompleteDSNList );

		Iterator allDsnIter = theCompleteDSNList.iterator( );
		while( allDsnIter.hasNext( ) )
		{
			theDsnListJCB.addItem( allDsnIter.next( ) );
		}
	}

	private void processWindowsDsn( )
	{
		NativeHandler nh = new NativeHandler( );
		nh.initialize( );

		// System DSNs are read before user DSNs, so a name that exists in both keeps the system
		// entry.
		processWindowsSystemDsn( nh );
		processWindowsUserDsn( nh );

		Collections.sort( theCompleteDSNList );

		Iterator allDsnIter = theCompleteDSNList.iterator( );

		while( allDsnIter.hasNext( ) )
		{
			theDsnListJCB.addItem( allDsnIter.next( ) );
		}

		try
		{
			// A missing driver class is silently ignored here.
			Class.forName( DIRECT_DRIVER_CLASSNAME );
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Process Windows registry System DSN
	 */
	private void processWindowsSystemDsn( NativeHandler nh )
	{
		try
		{
			// Get a handle to the built in local machine DSN list registry key (read access)
			RegistryKey theRegistryObject = NativeHandler.getRegistry( ).getLocalMachineKey( )
					.openKey( ODBC_REGISTRY_KEY, 131097L );
			Iterator theDSNEnumeration = theRegistryObject.iterateSubKeys( );
			// Only the subkey iterator is kept. Driver names are then read from the separate "ODBC
			// Data Sources" key.
			theRegistryObject = null;

			// Construct TimesTen entries list
			addToWindowsDsnList(
					theDSNEnumeration,
					NativeHandler.getRegistry( ).getLocalMachineKey( )
							.openKey( ODBC_REGISTRY_KEY + ODBC_DATA_SOURCES_REGISTRY_KEY, 131097L ) );
		}
		catch( RegistryNotAvailableException rnae )
		{
			theLogger.log( Level.WARNING, rnae.getStackTrace( )[0].toString( ), rnae );
		}
		catch( RegistryException re )
		{
			theLogger.log( Level.WARNING, re.getStackTrace( )[0].toString( ), re );
		}
	}

	/**
	 * Process Windows registry Current User DSN
	 */
	private void processWindowsUserDsn( NativeHandler nh )
	{
		try
		{
			// Get a handle to the current users DSN list registry key (read access)
			RegistryKey theRegistryObject = NativeHandler.getRegistry( ).getCurrentUserKey( )
					.openKey( ODBC_REGISTRY_KEY, 131097L );
			Iterator theDSNEnumeration = theRegistryObject.iterateSubKeys( );
			theRegistryObject = null;
			// Construct TimesTen entries list
			addToWindowsDsnList(
					theDSNEnumeration,
					NativeHandler.getRegistry( ).getCurrentUserKey( )
							.openKey( ODBC_REGISTRY_KEY + ODBC_DATA_SOURCES_REGISTRY_KEY, 131097L ) );
		}
		catch( RegistryNotAvailableException rnae )
		{
			theLogger.log( Level.WARNING, rnae.getStackTrace( )[0].toString( ), rnae );
		}
		catch( RegistryException re )
		{
			theLogger.log( Level.WARNING, re.getStackTrace( )[0].toString( ), re );
		}
	}

	/**
	 * Select DSN given an enumeration and a registry key from which to extract the value If the enumeration contains DSN
	 * that have not already been found, and whose values match the TT DSN value, add the DSN found to the list
	 * theCompleteDSNList
	 * 
	 * @param theDSNEnumeration
	 * @param theRegistryKey
	 */
	private void addToWindowsDsnList( Iterator theDSNEnumeration, RegistryKey theRegistryKey )
	{
		String theDSNValue = null;
		Object theRegistryObject;
		while( theDSNEnumeration.hasNext( ) )
		{
			theRegistryObject = theDSNEnumeration.next( );
			theDSNValue = theRegistryObject.toString( );
			// Query for constant "Driver" format value associated with current DSN
			try
			{
				// The DSN name is replaced by its driver string. A DSN that has no entry under
				// "ODBC Data Sources" is skipped.
				theDSNValue = theRegistryKey.getStringValue( theDSNValue );
			}
			catch( RegistryException re )
			{
				// Ignore DSN without driver type
				continue;
			}

			// If its a TimesTen driver and the DSN has not been already added, add to list

			if( TIMESTEN_DRIVERS_REGEX_PATTERN.matcher( theDSNValue ).matches( )
					&& ! theCompleteDSNList.contains( theRegistryObject ) )
			{
				// The registry object itself goes into the list, while theClientDSN stores its
				// toString(). The duplicate check and the later sort depend on how this object
				// behaves.
				theCompleteDSNList.add( theRegistryObject );
				if( theDSNValue.indexOf( "Client" ) != - 1 )
					theClientDSN.add( theRegistryObject.toString( ) );
			}
		}

	}

	/**
	 * Reads the current selection and then returns, having no further effect.
	 */
	private class DsnSelectListener implements ActionListener
	{
		private final ButtonGroup theBg;

		DsnSelectListener( ButtonGroup bg )
		{
			theBg = bg;
		}

		@Override
		public void actionPerformed( ActionEvent ae )
		{
			Object selObject = null;

			if( theDsnListJCB != null )
				selObject = theDsnListJCB.getSelectedItem( );

			if( selObject == null )
			{
				return;
			}
			String theDSNName = selObject.toString( );

			return;
		}
	}

	private boolean isCSDsn( String selDsn )
	{
		return theClientDSN.contains( selDsn );
	}

	/**
	 * Empties the cache password and service name fields; it is also called when the cache check
	 * box is cleared.
	 */
	public void cleanCacheParameters( )
	{
		theCachePWDField.setText( "" );
		theOraServiceNameJTF.setText( "" );
    	
	}
}
