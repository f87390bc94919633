/*
 * Holds the lookup keys for one resource bundle and offers static accessors that all forward to a
 * single private instance of this MessagesBase subclass. Callers pass one of the public key
 * constants, or any other key string, to getString, format, getImage, getIcon or getInteger. The
 * instance built at class initialization then answers from the bundle that shares this class's
 * fully qualified name.
 */
package oracle.dbtools.importer;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class BaseResources extends MessagesBase {
	public static final String IMPORT_FILE = "IMPORT_FILE"; //$NON-NLS-1$
	public static final String DEFAULT_EXPORT_NAME = "DEFAULT_EXPORT_NAME"; //$NON-NLS-1$
	public static final String CR = "CR"; //$NON-NLS-1$
	public static final String HEADER = "HEADER"; //$NON-NLS-1$
	public static final String WHITESPACE = "WHITESPACE"; //$NON-NLS-1$
	public static final String PLATFORM_DEFAULT = "PLATFORM_DEFAULT"; //$NON-NLS-1$
	public static final String BEFORE = "BEFORE"; //$NON-NLS-1$
	public static final String DEFAULT = "DEFAULT"; //$NON-NLS-1$
	public static final String LF = "LF"; //$NON-NLS-1$
	public static final String STANDARD = "STANDARD"; //$NON-NLS-1$
	public static final String NONE = "NONE"; //$NON-NLS-1$
	public static final String TERM_OTHER = "TERM_OTHER"; //$NON-NLS-1$
	public static final String SPACE = "SPACE"; //$NON-NLS-1$
	public static final String AFTER = "AFTER"; //$NON-NLS-1$
	public static final String TAB = "TAB"; //$NON-NLS-1$
	public static final String FILE_FORMAT_DEFAULT = "FILE_FORMAT_DEFAULT"; //$NON-NLS-1$
	public static final String CRLF = "CRLF"; //$NON-NLS-1$
  
	private static final String BUNDLE_NAME = "oracle.dbtools.importer.BaseResources"; //$NON-NLS-1$
	
	/**
	 * Built eagerly when the class initializes, so every static accessor shares this one object,
	 * and the private constructor allows no other.
	 */
	private static final BaseResources INSTANCE = new BaseResources();
	
	private BaseResources() {
		super(BUNDLE_NAME, BaseResources.class.getClassLoader());
	}
	
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * Returns exactly what getString returns for the same key.
	 */
	public static String get(String key) {
		return getString(key);
	}
	
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}
	
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
