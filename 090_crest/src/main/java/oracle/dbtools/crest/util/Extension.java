/*
 * Reads the Data Modeler extension's details from the IDE's extension registry: which extension ID
 * is in force (viewer or full modeler), a display version string, whether the Subversion extension
 * is loaded, and the install base directory. getExtensionID chooses the viewer ID whenever the
 * viewer extension is registered, and both getExtensionVersion and getBaseDir look up whichever ID
 * it returns. The version string is computed once and cached in a static field.
 */
package oracle.dbtools.crest.util;

import java.io.File;

import oracle.ide.ExtensionRegistry;
import oracle.ideri.util.Product;

public class Extension {
	public static final String EXTENSION_ID = "oracle.datamodeler";
	public static final String VIEWER_EXTENSION_ID = "oracle.datamodeler.viewer";
	public static final String SVN_EXTENSION_ID = "oracle.jdeveloper.subversion";
	public static boolean isExtension = true;
	private static String extVersion = null;
	/**
	 * Computes the string on the first call only; later calls return the cached value even if the
	 * registry has changed since.
	 */
	public static String getExtensionVersion() {
		if (extVersion == null) {
			ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
			javax.ide.extension.Extension extension = registry.findExtension(getExtensionID());
			if (extension != null ) {
				// Joins the extension's name and version with a single space.
				extVersion =  extension.getName() + " " + extension.getVersion().toString();	
			} else {
				// Falls back to a message-bundle string when no extension with the current ID is
				// registered.
				extVersion = Messages.getString("Extension.Version"); 
			}
		}
		return extVersion;	
	}
	
	public static boolean isViewer(){
		ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
		if(registry.findExtension(Extension.VIEWER_EXTENSION_ID) != null){
			return true;
		}else{
			return false;
		}
	}
	public static boolean isSVNExtensionLoaded() {
		ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
		if(registry.findExtension(Extension.SVN_EXTENSION_ID) != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * If both extensions are registered, the viewer ID wins.
	 */
	public static String getExtensionID(){
		if (isViewer()){
			return VIEWER_EXTENSION_ID;
		}else{
			return EXTENSION_ID;
			}
	}
	
	public static boolean isDataModeler() {
		return "oracle.datamodeler".equals(Product.getProductID());
	}
	
	/**
	 * Get Data Modeler installation base dir. Under this dir will be the ide & modules dir.
	 * @return the base dir, or null if it cannot be determined
	 */
	public static String getBaseDir() {
		// True only when the running product's ID equals the same string as EXTENSION_ID, meaning
		// it runs as the standalone product rather than inside a host IDE.
		if (!Extension.isDataModeler()) {
			// Running as an extension inside another product
			ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
			javax.ide.extension.Extension extension = registry.findExtension(Extension.getExtensionID());
			if (extension != null) {
				return registry.getInstallDirectory(extension).getAbsolutePath();
			}			
		} else {
			ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
			javax.ide.extension.Extension extension = registry.findExtension(Extension.getExtensionID());
			if (extension != null) {
				File extensionJAR = registry.getExtensionJAR(extension);
				if (extensionJAR != null) {
					/* The base dir is two levels above the extension JAR */
					File parentDir = extensionJAR.getParentFile();
					if (parentDir != null) {
						return parentDir.getParent();
					}
				}
			}
		}
		
		// Reached whenever a registry lookup, the JAR or its parent directory yields null.
		return null;
	}
}
