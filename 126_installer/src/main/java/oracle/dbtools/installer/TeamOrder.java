/*
 * Returns the ordered list of team names for a process. It maps the process type to a fixed order
 * file in the war, opens the war as a zip and reads every team element's name attribute.
 * getTeamOrderList is the only entry point; it creates a throwaway instance and calls
 * getTeamOrder, which finds the zip entry and passes the content to teamsFromXML. Unknown process
 * types yield null, while a missing entry, unreadable XML or a team without a name surfaces as an
 * IOException.
 */
package oracle.dbtools.installer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.XPaths;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the order in which the teams are processed from the order xml file inside the war.
 */

public class TeamOrder {

	private static final String INSTALLORDERXML = "scripts/install/install_order.xml";
	private static final String UNINSTALLORDERXML = "scripts/uninstall/uninstall_order.xml";
	private static final String VALIDATEORDERXML = "scripts/validate/validate_order.xml";
	private static final String MIGRATEOAPEXORDERXML = "scripts/migrate/migrate_order.xml";
	private static final String EXPORTSNAPSHOTORDERXML = "scripts/export/snapshot/export_order.xml";
	private static final String IMPORTSNAPSHOTORDERXML = "scripts/import/snapshot/import_order.xml";
	private static final String TEAM = "team";
	private static final String NAME = "name";

	/**
	 * @param war
	 * @param processType
	 * @return List<String>, or null for an unknown process type
	 * @throws IOException 
	 */
	public final static List<String> getTeamOrderList(File war, String processType) throws IOException {

		// scripts/install/install_order.xml
		// scripts/uninstall/uninstall_order.xml
		String teamType = null;		
		// A null processType throws NullPointerException from the String switch; reset.passwords
		// shares the validate order file, and any unlisted type leaves teamType null.
		switch (processType) {
		case "install":
			teamType = INSTALLORDERXML;
			break;
		case "validate":
			teamType = VALIDATEORDERXML;
			break;
		case "uninstall":
			teamType = UNINSTALLORDERXML;
			break;
		case "migrate.apex.rest":
			teamType = MIGRATEOAPEXORDERXML;
			break;
		case "export.snapshot":
			teamType = EXPORTSNAPSHOTORDERXML;
			break;
		case "import.snapshot":
			teamType = IMPORTSNAPSHOTORDERXML;
			break;
		case "reset.passwords":
			teamType = VALIDATEORDERXML;  //validate order 
			break;
		default : 
			break;
		}
		if (teamType != null) {
			TeamOrder order = new TeamOrder();
			return order.getTeamOrder(war, teamType);
		} else {
			return null;
		}
	}

	/**
	 * Private, so instances are only created inside getTeamOrderList.
	 */
	private TeamOrder() {
	}

	/**
	 * @param war
	 * @param fileName
	 * @return List<String>
	 * @throws IOException 
	 */
	private List<String> getTeamOrder(File war, String fileName) throws IOException {		
		ZipFile zip = null;
		InputStream content = null;
		try {
			// Opened per call and closed in the finally block; any exception, including the
			// missing-entry IllegalStateException, is rethrown as IOException.
			zip = new ZipFile(war);		
			ZipEntry entry = zip.getEntry(fileName);
			if (entry == null)
				throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ENTRY_NAME", fileName, war.toString()));
			content = zip.getInputStream(entry);			
			return teamsFromXML(content);
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			// closing on finally covers returnings and exceptions.
			Closeables.close(content, zip);
		}
	}

	/*
	 * Parse xml file to get team order
	 */
	private List<String> teamsFromXML(InputStream content) throws IOException {
		List<String> teams = null;

		try {
			Document doc = XPaths.parse(content);
			  	if (doc.hasChildNodes()) {
					// The list exists once the document has children, so a file with no team
					// elements yields an empty list, while a childless document yields null.
					teams = new ArrayList<String>();
		            // Matches team elements at any depth, in document order; names are added in
		            // that order with duplicates kept, and this is the processing order handed to
		            // the caller.
		            NodeList teamNodeList = doc.getElementsByTagName(TEAM);
		            if (teamNodeList != null) {
		              	for (int i = 0; i < teamNodeList.getLength(); i++) {
		              		Node teamNode = teamNodeList.item(i);
		                    Element e = (Element)teamNode;
		                   	String name = e.getAttribute(NAME);
		                   	if (NullOrEmpty.nullOrEmpty(name))
		                   		throw new IllegalStateException(InstallerMessages.format("NOTFOUND_ATTR_NAME", NAME, INSTALLORDERXML));
		                   	teams.add(name);
		                }
		            }
		        }
		} catch (Exception e) {
			throw new IOException(e);
		}
		return teams;
	}

}
