/*
 * Looks up a tool by path suffix and lists every tool from the CLI configuration.
 */
package oracle.dbtools.os.cli;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface CLIConfigs {
	Tool searchForTool(String suffix);

	List<Tool> getTools() throws SAXException, ParserConfigurationException;
}
