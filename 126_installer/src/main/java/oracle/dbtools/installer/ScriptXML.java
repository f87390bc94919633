/*
 * Locates a team's script-list XML inside the war archive and turns it into a Scripts object. Each
 * public static factory builds a folder path from the process kind and team, pairs it with one
 * fixed XML file name, and calls the private getScripts. That method opens the war as a zip, finds
 * the entry teamFolder + file name, and parses it with scriptsInfoFromXML. Each script element
 * becomes one Scripts entry whose argument values come from getArguments, which takes them from
 * the params map or from literal attributes. Every failure, including a missing entry or
 * attribute, reaches the caller as an IOException.
 */
package oracle.dbtools.installer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.XPaths;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the script list of a team from the script xml file inside the war.
 */

public class ScriptXML {

	// Script file name
	private static final String INSTALLCOMMONXMLFILE = "install_common.xml";
	private static final String INSTALLXMLFILE = "install.xml";
	private static final String UNINSTALLXMLFILE = "uninstall.xml";
	private static final String UPGRADEXMLFILE = "upgrade.xml";
	private static final String VALIDATEXMLFILE = "validate.xml";
	private static final String MIGRATEXMLFILE = "migrate.xml";
	private static final String EXPORTXMLFILE = "export.xml";
	private static final String IMPORTXMLFILE = "import.xml";
	private static final String PASSWORDXMLFILE = "reset_password.xml";
	
	/**
	 * Name of the XML file appended to teamFolder to form the zip entry; it is one of the file
	 * constants above, chosen by the factory method that builds the instance.
	 */
	private final String SCRIPTXMLFILE;
	private final File war;
	private final Map<String, String> params;
	/**
	 * Folder prefix inside the war, ending in '/', so it can be joined directly with
	 * SCRIPTXMLFILE; it is also handed to each Scripts object as its folder.
	 */
	private final String teamFolder;
	/**
	 * Value of the "installer" key in params at construction; null if that key is absent, and
	 * passed unchanged to the Scripts built here.
	 */
	private final String scriptType;

	/**
	 * @param war
	 * @param team
	 * @param params
	 * @param installCommonUserOnly if true, install_common.xml is read instead of install.xml
	 * @return Scripts 
	 * @throws IOException 
	 */
	public final static Scripts getInstallScripts(File war, String team, Map<String, String> params, boolean installCommonUserOnly) throws IOException {
		// scripts/install/<team>/install.xml
		final String xmlFile = installCommonUserOnly ? INSTALLCOMMONXMLFILE : INSTALLXMLFILE;  
		// For team "apex" with installCommonUserOnly false, the entry read is
		// scripts/install/apex/install.xml; with it true, scripts/install/apex/install_common.xml.
		final String teamPath = "scripts/install/" + team + "/";
		ScriptXML iScript = new ScriptXML(war, xmlFile, teamPath, params);

		return iScript.getScripts();		
	}

	/**
	 * @param war
	 * @param team
	 * @param params
	 * @return Scripts
	 * @throws IOException 
	 */
	public final static Scripts getUninstallScripts(File war, String team, Map<String, String> params) throws IOException {
		// scripts/uninstall/<team>/uninstall.xml
		final String teamPath = "scripts/uninstall/" + team + "/";
		ScriptXML uninstallScript = new ScriptXML(war, UNINSTALLXMLFILE, teamPath, params);

		return uninstallScript.getScripts();		
	}

	/**
	 * @param war
	 * @param team
	 * @param params
	 * @return Scripts
	 * @throws IOException 
	 */
	public final static Scripts getValidateScripts(File war, String team, Map<String, String> params) throws IOException {
		// scripts/validate/<team>/validate.xml
		final String teamPath = "scripts/validate/" + team + "/";
		ScriptXML validateScript = new ScriptXML(war, VALIDATEXMLFILE, teamPath, params);

		return validateScript.getScripts();		
	}

	/**
	 * @param war
	 * @param team
	 * @param params
	 * @return Scripts
	 * @throws IOException 
	 */
	public final static Scripts getResetPasswordScripts(File war, String team, Map<String, String> params) throws IOException {
		// scripts/validate/<team>/reset_password.xml
		final String teamPath = "scripts/validate/" + team + "/";
		// Reset-password lists live in the validate folder tree, so team "apex" reads
		// scripts/validate/apex/reset_password.xml.
		ScriptXML validateScript = new ScriptXML(war, PASSWORDXMLFILE, teamPath, params);

		return validateScript.getScripts();		
	}

	/**
	 * @param war
	 * @param teamPath
	 * @param params
	 * @return Scripts
	 * @throws IOException
	 */
	public final static Scripts getUpgradeScripts(File war, String teamPath, Map<String, String> params) throws IOException {
		// scripts/upgrade/<version>/<team>/upgrade.xml
		ScriptXML upgradeScript = new ScriptXML(war, UPGRADEXMLFILE, teamPath, params);

		// teamPath is used as given, so it must already end with '/'; it has the same shape that
		// getVersionTeamFolder in UpgradeVersionsXML builds, such as scripts/upgrade/18.2/apex/.
		return upgradeScript.getScripts();		
	}

	/**
	 * @param war
	 * @param team
	 * @param params
	 * @param processType
	 * @return Scripts, or null for an unknown process type
	 * @throws IOException 
	 */
	public final static Scripts getExportOrImportScripts(File war, String team, Map<String, String> params, String processType) throws IOException {

		String xmlFile = null;
		String teamPath = null;
		// Switching on a String throws NullPointerException when processType is null; any value
		// other than the two snapshot kinds falls through to the null return.
		switch (processType) {
		case "export.snapshot":
			// scripts/export/snapshot/<team>/export.xml
			teamPath = "scripts/export/snapshot/" + team + "/";
			xmlFile = EXPORTXMLFILE;
			ScriptXML exportScript = new ScriptXML(war, xmlFile, teamPath, params);
			return exportScript.getScripts();
		case "import.snapshot":
			// scripts/import/snapshot/<team>/import.xml
			teamPath = "scripts/import/snapshot/" + team + "/";
			xmlFile = IMPORTXMLFILE;
			ScriptXML importScript = new ScriptXML(war, xmlFile, teamPath, params);
			return importScript.getScripts();
		default: 
			break;
		}
		return null;	
	}

	/**
	 * @param war
	 * @param team
	 * @param params
	 * @return Scripts
	 * @throws IOException 
	 */
	public final static Scripts getMigrationScripts(File war, String team, Map<String, String> params) throws IOException {
		// scripts/migrate/<team>/migrate.xml
		final String teamPath = "scripts/migrate/" + team + "/";
		ScriptXML migrateScript = new ScriptXML(war, MIGRATEXMLFILE, teamPath, params);

		return migrateScript.getScripts();		
	}
		
	/**
	 * @param war, xmlFileName, teamFolder, params
	 */
	protected ScriptXML(File war, String xmlFileName, String teamFolder, Map<String, String> params) {
		this.war = war;
		this.SCRIPTXMLFILE = xmlFileName;
		this.teamFolder = teamFolder;
		this.params =  params;
		// params must not be null, since it is read here and kept for resolving paramFrom
		// arguments later.
		this.scriptType = params.get("installer");
	}

	/**
	 * Attribute holding a script's file path; when it is absent, getAttribute yields an empty
	 * string, which is passed to Scripts.create as is.
	 */
	public static final String FILEPATH = "filePath";
	
	/**
	 * @return Scripts.
	 */
	private Scripts getScripts() throws IOException {		
		ZipFile zip = null;
		InputStream content = null;
		try {
			String entryName = getScriptXMLName();
			// The zip is opened anew on every call and closed in the finally block, whether
			// parsing succeeds or throws.
			zip = new ZipFile(war);		
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null)
				throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ENTRY_NAME", entryName, war.toString()));
			content = zip.getInputStream(entry);			
			return scriptsInfoFromXML(content);
		} catch (Exception e) {
			// Wraps everything, including the IllegalStateException for a missing entry, so
			// callers only need to handle IOException.
			throw new IOException(e);
		} finally {
			// closing on finally covers returnings and exceptions.
			Closeables.close(content, zip);
		}
	}
	

	private String getScriptXMLName() {
		return teamFolder + SCRIPTXMLFILE;
	}

	/*
	 * Parse xml file to get scripts info
	 */
	private Scripts scriptsInfoFromXML(InputStream content) throws IOException {
		Scripts scripts = null;

		try {
			Document doc = XPaths.parse(content);
			  	// If the parsed document reports no child nodes, scripts stays null and null is
			  	// returned to the factory's caller.
			  	if (doc.hasChildNodes()) {
					scripts = new Scripts(teamFolder);
					scripts.setScriptType(scriptType);
		            // getElementsByTagName matches script elements at any depth, in document
		            // order, so that order becomes the order of entries in Scripts.
		            NodeList scriptNodeList = doc.getElementsByTagName("script");
		            if (scriptNodeList != null) {
		              	for (int i = 0; i < scriptNodeList.getLength(); i++) {
		              		Node scriptNode = scriptNodeList.item(i);
		                    Element e = (Element)scriptNode;
		                   	String scriptName = e.getAttribute("name");
		                   	String nlsDescrip = e.getAttribute("nls_descrip");
		                   	String filePath = e.getAttribute(FILEPATH);
		                   	// Only the name is mandatory; missing nls_descrip or filePath
		                   	// attributes come back from getAttribute as empty strings.
		                   	if (NullOrEmpty.nullOrEmpty(scriptName))
		                   		throw new IllegalStateException(InstallerMessages.format("NOTFOUND_SCRIPT_ATTR_NAME", getScriptXMLName()));
		                   	
		                   	// The XML file name is passed so that error messages from argument
		                   	// resolution can name the file being read.
		                   	List<String> args = getArguments(scriptName, scriptNode, params, getScriptXMLName());

		                   	scripts.create(scriptName, args, nlsDescrip,  filePath);
		                }
		            }
		        }
		} catch (Exception e) {
			throw new IOException(e);
		}
		return scripts;
	}


	/*
	 * Get arguments info for the script
	 */
	public static List<String> getArguments ( String scriptName, Node scriptNode, Map<String, String> parameters, String scriptXMLFileName) {
		// Stays null when the script has no argument children, so callers receive null rather than
		// an empty list.
		List<String> args = null;
		if (scriptNode.hasChildNodes()) {
      		NodeList argNodeList = scriptNode.getChildNodes();
          	// Only direct children named argument are taken, in document order; text nodes such as
          	// whitespace between elements are skipped by the instanceof check.
          	for (int i = 0; i < argNodeList.getLength(); i++) {
          		Node argNode = argNodeList.item(i);
          		if (argNode instanceof Element && argNode.getNodeName().equals("argument")) {
                	String argValue = null;
             		Element e = (Element)argNode;
                    e.getAttribute("pos");
                    String paramfromKey = e.getAttribute("paramFrom");
             		// A non-empty paramFrom takes precedence over any value attribute on the same
             		// element.
             		if (!NullOrEmpty.nullOrEmpty(paramfromKey)) {
                	// value comes from paramFrom
                    	argValue = parameters.get(paramfromKey);
                    	// A key absent from the map is an error rather than an empty argument. For
                    	// key db.password with value "@abc", the leading @ is stripped and "abc"
                    	// goes to Passwords.comingIn; without the @, the value is used as is.
                    	if (argValue == null)
                    		throw new IllegalStateException(InstallerMessages.format("PARAMNOTFOUND", paramfromKey, scriptName));
                    	// if the key is a ..password one and the value is flagged with @, then decrypt
                    	if (paramfromKey.contains(".password") && argValue.startsWith("@")) {
                    		//the password string, minus @, passed to common method for decryption
                    		argValue = Passwords.comingIn(argValue.substring(1));
                    	}
                	} else {
                        // The literal argument is taken straight from the value attribute when no
                        // paramFrom is given.
                        argValue = e.getAttribute("value");
                	} 	
             		if (argValue == null)
             			throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", "value", scriptXMLFileName));

             		if (args == null)
            			args = new ArrayList<String>();
            		// Values are kept positionally, in the order the argument elements appear.
            		args.add(argValue);
          		}
          	}
      	}
		return args;
    }

}
