package oracle.dbtools.os.cli;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.xml.parsers.ParserConfigurationException;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.XPaths;
import oracle.dbtools.os.CommandReaderI;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Provides
public class CLIConfigProvider implements CLIConfigs {
	private final Configuration conf;
	private final CommandReaderI commandReader;

	@Inject
	public CLIConfigProvider(Configuration conf, CommandReaderI commandReader) {
		this.conf = conf;
		this.commandReader = commandReader;
	}

	/**
	 * the tool xml file has a set of tool nodes, each with
	 * a name, a path and a commands file
	 *  <tools>
	 *   <tool>
	 *		<name>...</name>
	 *      <path>...</path>
	 *      <commands>...</commands>
	 *   </tool>
	 *  </tools>
	 */
	private static final String TOOL = "tool";
	private static final String TOOL_NAME = "name";
	private static final String TOOL_COMMANDS_FILE = "commands";
	private static final String TOOL_PATH = "path";
	
	
	/**
	 * Returns null for null input and strips at most one trailing "/", so "tools//" becomes
	 * "tools/".
	 */
	private String removeTrailingSlash(String path) {
		if (path == null ) { return null; }
		String result = path;
		if (path.endsWith("/")) {
			result = path.substring(0, path.length() - 1);
		}
		return result;

	}
	
	// search for a tool which handles this request
	// the paths will have any trailing slash removed for a comparison
	// If no tool matches, throws an error wrapping a ToolNotFoundException
	@Override
	public Tool searchForTool(String suffix) {
		// Both sides lose their trailing slash before comparing, so "sql/" matches a configured
		// path "sql".
		String processedSuffix = removeTrailingSlash(suffix);
         List<Tool> tools;
		try {
			// The config file is parsed again on every search, so edits to it take effect on the
			// next request.
			tools = getTools();
		} catch (SAXException | ParserConfigurationException e) {
			throw ToolParseException.getException(e);
		}
		if (tools != null) {
			for (Tool tool : tools) {
				String path = removeTrailingSlash(tool.path);
				// Matching ignores case. A tool whose node was not an element keeps a null path,
				// and this call then throws.
				if (path.equalsIgnoreCase(processedSuffix)) {
					return tool;
				}			
			}	
		}
		
		// none found
		throw ToolNotFoundException.getException("Tool not found for pattern: " + suffix); 
	}
	
	// get all the tools defined in the CLI xml config
	// it returns a list of tools, possibly only a single tool
	@Override
	public List<Tool> getTools() throws SAXException, ParserConfigurationException {
		return parse(getCLIPath());
	}
	
	
	public String getCLIPath () {
		// Falls back to "~/.ords/cli.xml" when "cli.properties" is not set.
		String path = conf.get("cli.properties", "~/.ords/cli.xml");
		return path;
	}

    private List<Tool> parse(String path) throws SAXException, ParserConfigurationException {
        File commandFile = Files.file(path);
        InputStream commandStream = null;
        Document doc = null;
        List<Tool> tools = new ArrayList<Tool>();
        
        try {
        	commandStream = Files.inputStream(commandFile);
        	doc = XPaths.parse(commandStream);
            // Matches "tool" elements at any depth, not only direct children of the root.
            NodeList cmds = doc.getElementsByTagName(TOOL);
            for (int i = 0; i < cmds.getLength(); i++) {
                Node cmd = cmds.item(i);
                Tool currentTool = new Tool(commandReader);
                if (Node.ELEMENT_NODE == cmd.getNodeType()) {
                    Element elem = (Element) cmd;
                    // Each tool must have name, path and commands children. If one is missing,
                    // item(0) is null and this line throws.
                    String toolName = elem.getElementsByTagName(TOOL_NAME).item(0).getTextContent();
                    String toolPath = elem.getElementsByTagName(TOOL_PATH).item(0).getTextContent();
                    String toolCommandsFile = elem.getElementsByTagName(TOOL_COMMANDS_FILE).item(0).getTextContent();
                    
                    currentTool.name = toolName;
                    currentTool.path = toolPath;
                    currentTool.commandsFile = toolCommandsFile;
                }
                // The tool is added even when the node is not an element, leaving its fields null.
                tools.add(currentTool);
            }
        } catch (IOException e) {
        	// Read failures, such as a missing config file, are reported as a tool not found.
        	throw ToolNotFoundException.getException(e);
        } finally {
        	Closeables.close(commandStream);
        }
        return tools;
    }
}
