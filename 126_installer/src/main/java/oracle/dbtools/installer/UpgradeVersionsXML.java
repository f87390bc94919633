/*
 * Reads upgrade_versions.xml from the war once, at construction, and keeps what applies to a given
 * schema version. versionsFromXML walks every upgrade element and keeps the versions for which
 * VersionFormat.isEarlierVersion(schemaVer, version) holds. It maps each kept version to its team
 * folders under scripts/upgrade/. It then collects the scripts under init-script, final-script and
 * update-schema-version into three Scripts objects, resolving their arguments through
 * ScriptXML.getArguments. The protected getters expose these results, and isUpgradeRequired
 * reports whether any kept version had team folders.
 */
package oracle.dbtools.installer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.dbtools.rest.utils.version.VersionFormat;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.XPaths;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the upgrade versions, their team folders and the init, final and
 * schema version scripts from upgrade_versions.xml inside the war.
 */

public class UpgradeVersionsXML {

	/**
	 * Applicable upgrade versions in document order; a version is listed even when it has no team
	 * elements, so it may be missing from versionFolders.
	 */
	private List<String> versions;
	/**
	 * Created only when the first applicable version with teams is found, so it stays null when
	 * none qualifies; LinkedHashMap keeps the versions in document order.
	 */
	private Map<String, List<String>> versionFolders;
	/**
	 * Built from all script children of init-script elements; null when the file has no upgrade
	 * element or no init-script element. The same holds for the final and version-update scripts
	 * below.
	 */
	private Scripts initScripts;
	private Scripts finalScripts;
	private Scripts updVersionScripts;

	//path to scripts folder
	private static final String UPGRADEFOLDER = "scripts/upgrade/";
	
	// upgrade_versions.xml
	private static final String UPGRADEVERSIONSXML = UPGRADEFOLDER + "upgrade_versions.xml";
	
	// versions to upgrade - <versions><upgrade version="18.2"><team name="xyz" ..

	private static final String UPGRADE = "upgrade";
	private static final String TEAM = "team";
	private static final String SCRIPT = "script";
	private static final String INITSCRIPT = "init-script";
	private static final String FINALSCRIPT = "final-script";
	private static final String VERSIONSCRIPT = "update-schema-version";
	private static final String FILEPATH = "filePath";
	private static final String NAME = "name";
	private static final String VERSION = "version";

	/**
	 * 
	 * @param war
	 * @param params
	 * @param schemaVer
	 * @return UpgradeVersionsXML
	 * @throws IOException 
	 */
	public final static UpgradeVersionsXML getUpgradeVersions(File war, Map<String, String> params, String schemaVer) throws IOException {
		
		return new UpgradeVersionsXML(war, params, schemaVer);
	}

	/**
	 * Creates the instance of UpgradeVersionsXML by loading and parsing the upgrade_versions.xml
	 * @param war
	 * @param params
	 * @param schemaVer
	 * @throws IOException
	 */
	private UpgradeVersionsXML(File war, Map<String, String> params, String schemaVer) throws IOException {
		// Everything is loaded eagerly here, so a missing entry or bad XML fails the constructor
		// and no partly filled instance is returned.
		loadUpgradeVersions(war, params, schemaVer);
	}

	private void loadUpgradeVersions(File war, Map<String, String> params, String schemaVer) throws IOException {
		ZipFile zip = null;
		InputStream content = null;
		try {
			// The zip is opened for this single read and closed in the finally block, whether
			// parsing succeeds or throws.
			zip = new ZipFile(war);		
			ZipEntry entry = zip.getEntry(UPGRADEVERSIONSXML);
			if (entry == null)
				throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ENTRY_NAME", UPGRADEVERSIONSXML, war.toString()));
			content = zip.getInputStream(entry);
			versionsFromXML(content, params, schemaVer);
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			// closing on finally covers returnings and exceptions.
			Closeables.close(content, zip);
		}
	}
			
	/*
	 * Parse xml file to get upgrade version info
	 */
	private void versionsFromXML(InputStream content, Map<String, String> params, String schemaVer) throws IOException {

		try {
			// A null or empty schema version fails before the file is parsed; the IOException
			// raised here is caught below and reaches the caller wrapped in another IOException.
			if (NullOrEmpty.nullOrEmpty(schemaVer))
         		throw new IOException(InstallerMessages.format("ERRORINVALIDSCHEMAVER", schemaVer));
			versions = null;
			Document doc = XPaths.parse(content);
			  	if (doc.hasChildNodes()) {
					versions = new ArrayList<String>();
		            NodeList upgradeNodeList = doc.getElementsByTagName(UPGRADE);
		            // With no upgrade elements, none of the three Scripts fields is read and all
		            // stay null, while versions remains an empty list.
		            if (upgradeNodeList != null && upgradeNodeList.getLength() > 0) {
		              	for (int i = 0; i < upgradeNodeList.getLength(); i++) {
		              		Node upgradeNode = upgradeNodeList.item(i);
		              		//<upgrade version="12.2">
		              		//   <team name="apex"</team>
		              		//</upgrade>
		              		
		                    Element e = (Element)upgradeNode;
		                   	String upgradeVersion = e.getAttribute(VERSION);
		                   	if (NullOrEmpty.nullOrEmpty(upgradeVersion))
		                   		throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", VERSION, UPGRADEVERSIONSXML));
		                   	
		                   	//If the upgrade is applicable get the version and teams
		                   	if (VersionFormat.isEarlierVersion(schemaVer, upgradeVersion)) {
		                   		versions.add(upgradeVersion);
		                   		List<String> teamFolders = getTeamFolders(upgradeVersion, upgradeNode);
		                   		if (!NullOrEmpty.nullOrEmpty(teamFolders)) {
			                   		if (versionFolders == null )
			                   			versionFolders = new LinkedHashMap<String, List<String>>();
			                   		versionFolders.put(upgradeVersion, teamFolders);
		                   		}
		                   	}
		                }
		            	// These are read from the whole document, regardless of which versions
		            	// applied, once at least one upgrade element exists.
		            	initScripts = getScripts(params, doc, INITSCRIPT, UPGRADEFOLDER);
		            	finalScripts = getScripts(params, doc, FINALSCRIPT, UPGRADEFOLDER); 
		            	updVersionScripts = getScripts(params, doc, VERSIONSCRIPT, UPGRADEFOLDER);
		            }
		        }
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	// <init-script> <...>
	// <final-script> <..>
	// <update-schema-version> <..>
	/*
	 * Parse xml file to return scripts info
	 */
	private Scripts getScripts(Map<String, String> params, Document doc, String parentScriptElementName, String scriptfolder) throws Exception {
		
		Scripts scripts = null;		

		NodeList parentScriptNodeList = doc.getElementsByTagName(parentScriptElementName);
        // All matching parent elements anywhere in the document feed one Scripts object rooted at
        // scripts/upgrade/ and typed "upgrade".
        if (parentScriptNodeList != null && parentScriptNodeList.getLength() > 0) {
        	scripts = new Scripts(scriptfolder);
        	scripts.setScriptType("upgrade");
          	for (int i = 0; i < parentScriptNodeList.getLength(); i++) {
          		Node parentScriptNode = parentScriptNodeList.item(i);
          		if (parentScriptNode instanceof Element && parentScriptNode.getNodeName().equals(parentScriptElementName)) {
                	NodeList scriptNodeList = parentScriptNode.getChildNodes();
                  	// Only direct script children are taken, in order; deeper elements and
                  	// whitespace text nodes are ignored.
                  	for (int j = 0; j < scriptNodeList.getLength(); j++) {
                 		Node scriptNode = scriptNodeList.item(j);
                 		if (scriptNode instanceof Element && scriptNode.getNodeName().equals(SCRIPT)) {
                   			Element e = (Element)scriptNode;
                   			String scriptName = e.getAttribute(NAME);
                   			String nlsDescrip = e.getAttribute("nls_descrip");
                   			String filePath = e.getAttribute(FILEPATH);
                   			if (NullOrEmpty.nullOrEmpty(scriptName))
                   				throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", NAME, UPGRADEVERSIONSXML));
                            // Shares ScriptXML's argument rules: paramFrom values come from
                            // params, literals come from value, and errors name
                            // upgrade_versions.xml.
                            List<String> args = ScriptXML.getArguments(scriptName, scriptNode, params, UPGRADEVERSIONSXML);
                            scripts.create(scriptName, args, nlsDescrip,  filePath);
                 		}
                  	}
          		}   		
        	}
        }
		return scripts;
	}
	
	//<upgrade version="18.2"
	//    <team name="xyz".. 
	private List<String> getTeamFolders(String version, Node upgradeNode) throws Exception {
		
		// Always returns a list, empty when the upgrade element has no team children; the caller
		// then stores no folders for that version.
		List<String> teams = new ArrayList<String>();
		if (upgradeNode.hasChildNodes()) {
      		NodeList teamNodeList = upgradeNode.getChildNodes();
          	for (int i = 0; i < teamNodeList.getLength(); i++) {
          		Node teamNode = teamNodeList.item(i);
          		if (teamNode instanceof Element && teamNode.getNodeName().equals(TEAM)) {
                	Element e = (Element)teamNode;
                	String name = e.getAttribute(NAME);
                   	if (NullOrEmpty.nullOrEmpty(name))
                   		throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", NAME, UPGRADEVERSIONSXML));

                	teams.add(getVersionTeamFolder(version, name));
          		}
      		}		
        }
		return teams;
	}

	private String getVersionTeamFolder(String version, String teamName) {
		// Version 18.2 and team apex give scripts/upgrade/18.2/apex/, a folder ending in '/' that
		// is ready to prefix upgrade.xml.
		return UPGRADEFOLDER + version + "/" + teamName + "/";
	}

	protected List<String> getVersions() {
		return versions;
	}
	protected Map<String, List<String>> getVersionFolders() {
		return versionFolders;
	}
	protected Scripts getInitialScripts() {
		return initScripts;
	}
	protected Scripts getFinalScripts() {
		return finalScripts;
	}
	protected Scripts getUpdateVersionScripts() {
		return updVersionScripts;
	}
	/**
	 * True only when at least one applicable version had team folders; a version listed in
	 * versions without teams does not count.
	 */
	protected boolean isUpgradeRequired() {
		if (versionFolders != null && !versionFolders.isEmpty())
			return true;
		return false;
	}

}
