/*
 * Gives Java access to Windows registry calls implemented in the native "registry" and "mfcdao"
 * libraries. Each public method forwards to a private native method, passing a PHKey holder's int
 * handle through key.get(). regOpenKeyEx and regCreateKeyEx take a raw root handle and fill a
 * PHKey, which the other methods then use; regCloseKey releases that key. Results are raw result
 * codes, with ERROR_SUCCESS marking success.
 */
package oracle.dbtools.migration.workbench.plugin.common;

public class MsAccessRegistry
{
    /**
     * Root key handles passed as hKey to regOpenKeyEx or regCreateKeyEx; MSAccessUtils opens keys
     * under HKEY_CLASSES_ROOT.
     */
    public static final int HKEY_CLASSES_ROOT       = 0x80000000;
    public static final int HKEY_CURRENT_USER       = 0x80000001;
    public static final int HKEY_LOCAL_MACHINE      = 0x80000002;
    public static final int HKEY_USERS              = 0x80000003;
    public static final int HKEY_PERFORMANCE_DATA   = 0x80000004;
    public static final int HKEY_CURRENT_CONFIG     = 0x80000005;
    public static final int HKEY_DYN_DATA           = 0x80000006;

    /**
     * Access masks passed as samDesired; KEY_READ and KEY_EXECUTE carry the same value.
     */
    public static final int KEY_QUERY_VALUE         = 0x0001;
    public static final int KEY_SET_VALUE           = 0x0002;
    public static final int KEY_CREATE_SUB_KEY      = 0x0004;
    public static final int KEY_ENUMERATE_SUB_KEYS  = 0x0008;
    public static final int KEY_NOTIFY              = 0x0010;
    public static final int KEY_CREATE_LINK         = 0x0020;
    public static final int KEY_WRITE               = 0x20006;
    public static final int KEY_EXECUTE             = 0x20019;
    public static final int KEY_READ                = 0x20019;
    public static final int KEY_ALL_ACCESS          = 0xF003F;

    /**
     * Value type codes: regSetTextValueEx, regSetNumericValueEx and regSetBinaryValueEx fix
     * REG_SZ, REG_DWORD and REG_BINARY, while regSetValueEx takes the type from its caller.
     */
    public static final int REG_NONE                = 0;
    public static final int REG_SZ                  = 1;
    public static final int REG_EXPAND_SZ           = 2;
    public static final int REG_BINARY              = 3;
    public static final int REG_DWORD               = 4;
    public static final int REG_DWORD_LITTLE_ENDIAN = 4;
    public static final int REG_DWORD_BIG_ENDIAN    = 5;
    public static final int REG_LINK                = 6;
    public static       int REG_MULTI_SZ            = 7;
    public static       int REG_RESOURCE_LIST       = 8;
    public static       int REG_FULL_RESOURCE_DESCRIPTOR = 9;
    public static       int REG_RESOURCE_REQUIREMENTS_LIST = 10;

    public static final int REG_OPTION_NON_VOLATILE = 0;
    public static final int REG_OPTION_VOLATILE     = 1;
    public static final int REG_OPTION_BACKUP_RESTORE = 4;

    /**
     * The only result code named here; MSAccessUtils treats it as meaning the key exists.
     */
    public static final int ERROR_SUCCESS           = 0;


    /**
     * Both libraries load on every construction; an Error such as UnsatisfiedLinkError from a
     * missing library is rethrown as a checked Exception with the same message, so callers need
     * not catch Error.
     */
    public MsAccessRegistry() throws Exception {
	// load the dlls
	try {
	    System.loadLibrary("registry");
	    System.loadLibrary("mfcdao");
	}
	catch (Error ex) {
	    throw new Exception(ex.getMessage());
	}
    }


    /**
     * Native entry points implemented in the loaded libraries; nothing outside this class can call
     * them, because they are private.
     */
    private native String _getWindowsDirectory();
    private native String _getWindowsSystemDirectory();
    private native long _regOpenKeyEx( int hKey, String subkey, long ulOptions,
				       int samDesired, PHKey key );
    private native long _regCloseKey( int hKey );
    private native long _regDeleteKey( int hKey, String subkey );
    private native long _regDeleteValue( int hKey, String valueName );
    private native long _regSetValueEx( int hKey, String valueName,
					int samDesired, int type,
					// string value
					String lpData, int dwSize );
    private native long _regSetValueEx( int hKey, String valueName,
					int samDesired, int type,
					// dword value
					int lpData );
    private native long _regSetValueEx( int hKey, String valueName,
					int samDesired, int type,
					// binary value
					byte lpData );
    private native long _regCreateKeyEx( int hKey, String subkey, int samDesired,
					 String lpClass, int dwOptions, int dwOptions1,
					 String dwOptions2,
					 PHKey key, NumericAttrib lpDwordHold );

    private native long _regEnumKeyEx( int hKey, int index, TextAttrib valueHolder,
                     NumericAttrib valueSize, NumericAttrib reservedHolder,
                     TextAttrib classHolder, NumericAttrib classSize,
                     NumericAttrib lastWriteTime );

    
    private native long _regEnumValue( int hKey, int index, TextAttrib valueHolder,
				       NumericAttrib valueSize, NumericAttrib reservedHolder,
				       NumericAttrib dataTypeHolder, TextAttrib dataHolder,
				       NumericAttrib dataSizeHolder );
    
    private native boolean _jni_dao35_installed();
    private native boolean m_MigrationDao36_installed();
    
    /**
     * Opens a subkey of the raw root handle hKey and writes the opened handle into key, which
     * later calls pass back through key.get().
     */
    public long regOpenKeyEx( int hKey, String subkey, long ulOptions,
                               int samDesired, PHKey key ) {
        return _regOpenKeyEx( hKey, subkey, ulOptions, samDesired, key);
    }
    
    /**
     * Pass the PHKey filled by regOpenKeyEx or regCreateKeyEx; its held handle is what gets
     * closed.
     */
    public long regCloseKey( PHKey key ){
        return _regCloseKey( key.get() );
    }
    
    public long regDeleteKey( PHKey key, String subkey ){
        return _regDeleteKey( key.get(), subkey );
    }

    public long regDeleteValue( PHKey key, String valueName ){
        return _regDeleteValue( key.get(), valueName );
    }
    
    public long regEnumValue( PHKey key, int index, TextAttrib valueHolder,
                               NumericAttrib valueSize, NumericAttrib reservedHolder,
                               NumericAttrib dataTypeHolder, TextAttrib dataHolder,
                               NumericAttrib dataSizeHolder ) {
        return _regEnumValue( key.get(), index, valueHolder, valueSize,
                              reservedHolder, dataTypeHolder, dataHolder,
                              dataSizeHolder );
    }
    
    public long regEnumKeyEx(  PHKey key, int index, TextAttrib name, 
                                NumericAttrib nameLength, NumericAttrib reserved,
                                TextAttrib className, NumericAttrib classLength,
                                NumericAttrib lastWriteTime )
    {
        return _regEnumKeyEx( key.get(), index, name, nameLength, reserved,
                              className, classLength, lastWriteTime );
    }

    /**
     * The type argument is passed through as given, whereas the typed variants below fix it.
     */
    public long regSetValueEx( PHKey key, String valueName, int samDesired, int type,
                                String lpData, int dwSize  ){
        return _regSetValueEx( key.get(), valueName, samDesired, type,
                               lpData, dwSize);
    }

    public long regSetTextValueEx( PHKey key, String valueName,
                                    int samdesired, String lpData, int dwSize )
    {
        return _regSetValueEx( key.get(), valueName, samdesired,
                               REG_SZ, lpData, dwSize );
    }

    public long regSetNumericValueEx( PHKey key, String valueName,
                                       int samDesired, int lpData )
    {
        return _regSetValueEx( key.get(), valueName, samDesired,
                               REG_DWORD, lpData );
    }

    public long regSetBinaryValueEx( PHKey key, String valueName, int samDesired,
                                      byte lpData )
    {
        return _regSetValueEx( key.get(), valueName, samDesired,
                               REG_BINARY, lpData );
    }

    /**
     * Arguments are forwarded by position: dwOptions lands in the native samDesired slot,
     * dwOptions1 in its dwOptions slot, dwOptions2 in dwOptions1 and dwOptions3 in dwOptions2.
     */
    public long regCreateKeyEx( int hKey, String subkey, int dwOptions,
                                String lpClass, int dwOptions1,
                                int dwOptions2,
				String dwOptions3,
				PHKey key, NumericAttrib lpDwordHold )
    {
        return _regCreateKeyEx( hKey, subkey, dwOptions, lpClass, dwOptions1,
                                dwOptions2, dwOptions3, key, lpDwordHold );
    }
    
    /**
     * A native check of its own, distinct from the registry-key test that MSAccessUtils makes
     * through regOpenKeyEx.
     */
    public boolean isDao35Installed() {
        return _jni_dao35_installed();
    }    

    public  String getWindowsDirectory() {
        return _getWindowsDirectory();
    }
    
    public  String getWindowsSystemDirectory() {
        return _getWindowsSystemDirectory();
    }
    
    public boolean isDao36Installed() {
        return m_MigrationDao36_installed();
    }
    
}
