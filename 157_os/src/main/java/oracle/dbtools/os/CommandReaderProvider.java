/*
 * Reads an XML command file into OSCommand objects, each holding verbs that in turn hold
 * parameters, and looks commands up by name. searchCommand picks the file, either the given path
 * or the configured os.cmds value (default ~/.ords/os.xml), then getCommands parses that file
 * again on every call and scans the result for the first matching name. parse walks the command,
 * verb and parameter elements, fills fields on the model objects, and builds each parameter
 * through the injected OSParameters factory. After the file is read, a built-in internal command
 * with clean and version verbs is appended; its clean verb depends on the logging switch and the
 * log directory.
 */
package oracle.dbtools.os;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.xml.parsers.ParserConfigurationException;

import oracle.dbtools.common.app.Version;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.XPaths;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.os.model.OSCommand;
import oracle.dbtools.os.model.Verb;
import oracle.dbtools.os.model.parameters.OSParameter;
import oracle.dbtools.os.model.parameters.OSParameters;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Provides
public class CommandReaderProvider implements CommandReaderI {

    /**
     * Decides, through osLoggingEnabled, whether the internal clean verb deletes log files or only
     * echoes a notice.
     */
    private final OSPropertiesI osProperties;
    /**
     * Source of the os.cmds setting that names the default command file.
     */
    private final Configuration conf;
    /**
     * Supplies the log directory for the internal clean verb; getSafeLogPath may create that
     * directory or throw.
     */
    private final OSDirsI osDirs;
    /**
     * Factory that turns each parameter's parsed strings into an OSParameter.
     */
    private final OSParameters osParameters;

    @Inject
    public CommandReaderProvider(Configuration conf, OSPropertiesI osProperties, OSDirsI osDirs, OSParameters parameters) {
        this.conf = conf;
        this.osProperties = osProperties;
        this.osDirs = osDirs;
        this.osParameters = parameters;
    }

    /**
     * Element names read from the command XML; getElementsByTagName matches them against all
     * descendants, not just direct children.
     */
    private static final String COMMAND = "command";
    private static final String COMMAND_NAME = "cname";
    private static final String VERB = "verb";
    private static final String VERB_NAME = "name";
    private static final String EXEC = "exec";
    private static final String POSTEXEC = "postexec";
    private static final String STREAM = "stream";
    private static final String PARAMETER = "parameter";
    private static final String PARAMETER_NAME = "pname";
    private static final String PARAMETER_TYPE = "type";
    private static final String PARAMETER_DESCRIPTION = "description";
    private static final String PARAMETER_DEFAULT_VALUE = "default";
    private static final String LOGGABLE = "loggable";
    private static final String PATTERN = "pattern";
    private static final String REQUIRED = "required";

    @Override
    public OSCommand searchCommand(String command) {
        return searchCommand(command, null);
    }

    @Override
    public OSCommand searchCommand(String command, String path) {
        List<OSCommand> clist;
        if (path != null) {
            clist = getCommands(path);
        } else {
            clist = getCommands();
        }
        if (clist != null) {
            for (OSCommand cmd : clist) {
                if (cmd.commandName.equals(command)) {
                    return cmd;
                }
            }
        }
        return null;
    }

    @Override
    public List<OSCommand> getCommands() {
        // A configured os.cmds value wins; otherwise the default path is passed on.
        return getCommands(conf.get(OSConstants.OS_CMD_FILE, "~/.ords/os.xml"));
    }
    

    @Override
    public List<OSCommand> getCommands(String path) {
        // Wraps any failure from parse in an InternalServerException with no reasons, including an
        // unreadable file, malformed XML, or a required child element that is missing.
        try {
            return parse(path);
        } catch (Exception e) {
            throw new InternalServerException(e, new Reason[0]);
        }
    }

    private List<OSCommand> parse(String path) throws SAXException, ParserConfigurationException {
        File commandFile = Files.file(path);
        InputStream commandStream = null;
        Document doc = null;
        List<OSCommand> commands = new ArrayList<OSCommand>();

        try {
            commandStream = Files.inputStream(commandFile);
            // The stream is closed in the finally block whether or not parsing succeeds.
            doc = XPaths.parse(commandStream);

            // Collects every command element anywhere in the document in document order, so list
            // order follows file order and a duplicate name resolves to the earliest one.
            NodeList cmds = doc.getElementsByTagName(COMMAND);

            for (int i = 0; i < cmds.getLength(); i++) {
                Node cmd = cmds.item(i);
                // The new command is added to the list at the end of each pass, whatever the
                // element check below decides.
                OSCommand currentCommand = new OSCommand();

                if (Node.ELEMENT_NODE == cmd.getNodeType()) {
                    Element elem = (Element) cmd;
                    // cname is required: without one, item(0) is null, and the
                    // NullPointerException aborts the whole parse.
                    String cname = elem.getElementsByTagName(COMMAND_NAME).item(0).getTextContent();
                    currentCommand.commandName = cname;

                    // Verbs nested anywhere under this command belong to it; likewise the name,
                    // exec and parameter lookups below take the first matching descendant of the
                    // verb.
                    NodeList verbs = elem.getElementsByTagName(VERB);
                    for (int j = 0; j < verbs.getLength(); j++) {
                        Node tentativeVerb = verbs.item(j);
                        if (Node.ELEMENT_NODE == tentativeVerb.getNodeType()) {
                            Element verb = (Element) tentativeVerb;
                            Verb currentVerb = new Verb();
                            String output = verb.getAttribute("output");
                            // The output attribute is matched case-insensitively, so output="json"
                            // gives JSON, while a missing or unrecognised value leaves TEXT.
                            Types type = Types.TEXT;

                            if ("JSON".equalsIgnoreCase(output)) {
                                type = Types.JSON;
                            } else if ("XML".equalsIgnoreCase(output)) {
                                type = Types.XML;
                            } else if ("DYNAMIC".equalsIgnoreCase(output)) {
                                type = Types.DYNAMIC;
                            }

                            // name and exec are required for each verb; a missing one throws and
                            // fails the parse.
                            String name = verb.getElementsByTagName(VERB_NAME).item(0).getTextContent();
                            String exec = verb.getElementsByTagName(EXEC).item(0).getTextContent();
                            String stream = "";
                            String postExec = "";

                            //Check if has a stream command and add it to the verb
                            NodeList streamList =  verb.getElementsByTagName(STREAM);
                            // stream is assigned only when a stream element exists; otherwise this
                            // reader leaves currentVerb.stream untouched.
                            if(streamList.getLength()>0){
                                stream = streamList.item(0).getTextContent();
                                currentVerb.stream=stream;
                            }

                            //Check if has a post exec command and add it to the verb
                            NodeList execList =  verb.getElementsByTagName(POSTEXEC);
                            // Unlike stream, postExec is always assigned below and keeps its
                            // initial value when the element is absent.
                            if (execList.getLength()>0){
                                postExec = execList.item(0).getTextContent();

                            }

                            currentVerb.postExec = postExec;
                            currentVerb.name = name;
                            currentVerb.exec = exec;
                            // parent links the verb back to its owning command.
                            currentVerb.parent = currentCommand;
                            currentVerb.type = type;
                            // by default all are loggable
                            currentVerb.loggable = true;
                            // check if the verb is loggable
                            NodeList loggableList = verb.getElementsByTagName(LOGGABLE);
                            if (loggableList.getLength()>0) {
                                String loggableOption = loggableList.item(0).getTextContent();
                                // Boolean.parseBoolean yields true only for a case-insensitive
                                // "true", so <loggable>yes</loggable> disables logging, while an
                                // absent element keeps true.
                                currentVerb.loggable = Boolean.parseBoolean(loggableOption);
                            }
                            
                            // The verb is added before its parameters are parsed; since the list
                            // holds the same object, parameters added afterwards still appear on
                            // it.
                            currentCommand.verbs.add(currentVerb);

                            NodeList parameters = verb.getElementsByTagName(PARAMETER);
                            for (int k = 0; k < parameters.getLength(); k++) {
                                Node tentativeParameter = parameters.item(k);
                                if (Node.ELEMENT_NODE == tentativeParameter.getNodeType()) {
                                    Element xmlParameter = (Element) tentativeParameter;
                                    // pname and type are required for each parameter and fail the
                                    // parse when missing.
                                    String parameterName = xmlParameter.getElementsByTagName(PARAMETER_NAME).item(0).getTextContent();
                                    String rawType = xmlParameter.getElementsByTagName(PARAMETER_TYPE).item(0).getTextContent();
                                    /* Try to get a default value, no worries if one is not found */
                                    String defaultValue = null;
                                    NodeList defaultValueList = xmlParameter.getElementsByTagName(PARAMETER_DEFAULT_VALUE);
                                    if (defaultValueList.getLength() > 0) {
                                        defaultValue = defaultValueList.item(0).getTextContent();
                                    }

                                    String description = null;
                                    NodeList descriptionList = xmlParameter.getElementsByTagName(PARAMETER_DESCRIPTION);
                                    if (descriptionList.getLength() > 0) {
                                        description = descriptionList.item(0).getTextContent();
                                    } else {
                                        // Without a description element, the parameter name
                                        // doubles as the description.
                                        description = parameterName;
                                    }

                                    String patternValue = null;
                                    NodeList patternValueList = xmlParameter.getElementsByTagName(PATTERN);
                                    if (patternValueList.getLength() > 0) {
                                        patternValue = patternValueList.item(0).getTextContent();
                                    }
                                    String requiredVal = null;
                                    NodeList requiredValList = xmlParameter.getElementsByTagName(REQUIRED);
                                    if (requiredValList.getLength() > 0) {
                                        requiredVal = requiredValList.item(0).getTextContent();
                                    } else {
                                        // required defaults to false; as with loggable, only a
                                        // case-insensitive "true" makes it true.
                                        requiredVal="false";
                                    }
                                    
                                    String walletPath = null;
                                    // wallet_path and wallet_pass are optional and are looked up
                                    // by literal tag names.
                                    NodeList walletPathList = xmlParameter.getElementsByTagName("wallet_path");
                                    if (walletPathList.getLength() > 0) {
                                        walletPath = walletPathList.item(0).getTextContent();
                                    } else {
                                        walletPath = "";
                                    }

                                    char[] walletPass;
                                    NodeList walletPassList = xmlParameter.getElementsByTagName("wallet_pass");
                                    if (walletPassList.getLength() > 0) {
                                        String content =  walletPassList.item(0).getTextContent();
                                        // The password is handed on as a char array, zero-length
                                        // when the element is missing.
                                        walletPass = content != null ? content.toCharArray() : new char[0];
                                    } else {
                                        walletPass = new char[0];
                                    }



                                    // Conversion of rawType and pattern is left to the
                                    // OSParameters factory; only required is converted here.
                                    OSParameter parameter = osParameters.createParameter(parameterName, rawType, description, defaultValue, patternValue, Boolean.parseBoolean(requiredVal), walletPath, walletPass);                                    
                                    currentVerb.parameters.add(parameter);
                                }
                            }
                        }
                    }
                }
                commands.add(currentCommand);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from opening or reading the file is rethrown unchecked, and
            // getCommands then wraps it again.
            throw new RuntimeException(e);
        } finally {
            Closeables.close(commandStream);
        }

        // Internal commands come after all file commands, so a file command also named internal is
        // found first by searchCommand.
        addInternalCommands(commands);

        return commands;
    }

    /**
     * Builds the internal command with two verbs. clean echoes a notice unless logging is enabled;
     * in that case it changes to the directory from getSafeLogPath and removes ORDS_OS_*.log
     * files, and if getSafeLogPath throws, the whole parse fails. version echoes the running
     * version. Neither verb gets a type, loggable flag or parameters here.
     */
    private void addInternalCommands(List<OSCommand> commands) {
        OSCommand cmd = new OSCommand();
        cmd.commandName = "internal";

        Verb cleanVerb = new Verb();
        cleanVerb.name = "clean";
        cleanVerb.exec = "echo Logging is disabled";
        if (osProperties.osLoggingEnabled()) {
            // With os.logs=/var/log/ords, this becomes "cd /var/log/ords/; rm -v ORDS_OS_*.log",
            // where the trailing slash comes from trailingSlashDir.
            cleanVerb.exec = "cd " + osDirs.getSafeLogPath() + "; rm -v ORDS_OS_*.log";
        }
        cleanVerb.parent = cmd;

        Verb verionVerb = new Verb();
        verionVerb.name = "version";
        verionVerb.exec = "echo " + Version.INSTANCE.getVersion();
        verionVerb.parent = cmd;

        cmd.verbs.add(cleanVerb);
        cmd.verbs.add(verionVerb);

        commands.add(cmd);

    }

}
