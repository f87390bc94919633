package oracle.dbtools.raptor.scriptrunner.commands.modeler;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.metadata.MetaFileLoader;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ModelerCommand extends CommandListener implements IHelp, SQLCLService {

    private static String MODELER = "modeler";
    private static String HELP = "help";
    private static String DDL = "ddl";
    private static String REPORT = "report";

	private static String NAME = "Modeler";
	
	
    @Override
    public String getCommand() {
        return "MODELER";
    }

    @Override
    public String getHelp() {
        return Messages.getString("MODELER_HELP_OVERVIEW") + Messages.getString("MODELER_HELP_DDL") + "\n" + Messages.getString("MODELER_HELP_REPORT");
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }


    @Override
    public String getDescription() {
        return Messages.getString("EXT_DESC");
    }

    @Override
    public boolean handleEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith(MODELER)) {
            String sql = cmd.getSql();
            ArrayList<String> cmdParts = new ArrayList<String>();
            splitArgs(sql, cmdParts);
            int len = cmdParts.size();
			List<String> commands = new ArrayList<String>() {
				{
					add(DDL);
					add(REPORT);
					add(HELP);
				}
			};
            if (matches(MODELER, cmdParts.get(0).toLowerCase())) {
            	if (len < 2) {
                    ctx.write(getHelp());
            		return true; 
            	}
            	if (!commands.contains(cmdParts.get(1).toLowerCase())) {
                    ctx.write(getHelp());
            		return true; 
            	}
                MetaFileLoader.DMWEB = true;
                if (cmdParts.get(1).equalsIgnoreCase(HELP) ) {
                	if(len <= 2) {
                		ctx.write(getHelp());                		
                	}else if(len > 2 && cmdParts.get(2).equalsIgnoreCase(DDL)) {
                        ctx.write(Messages.getString("MODELER_HELP_DDL"));
                	}else if(len > 2 && cmdParts.get(2).equalsIgnoreCase(REPORT)) {
                        ctx.write(Messages.getString("MODELER_HELP_REPORT"));
                	}
                	return true;
                }else if (cmdParts.get(1).equalsIgnoreCase(DDL) ) {
                    if(len < 6) {
                        ctx.write(Messages.getString("MODELER_HELP_DDL"));
                        return true;
                    }
                    // init all parameters
                	String designFileName = null;
                	String relModelName = null;
                	String outputFileName = null;
                	String systemTypesDir = null;
                	String settingsFileName = null;
                	String ddlConfigFileName = null;
                	String dbSiteName = null;
                    
                	// Process command line arguments and provide them to the Modeler DDL generator command
                    for (int i = 2; i < len; i++) {
                    	String option = cmdParts.get(i);
                    	if(++i >= len) {
                            ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), option));
                    		return true;
                    	}
                    	String value = cmdParts.get(i);
                    	if("-DESIGN".equalsIgnoreCase(option) || "-D".equalsIgnoreCase(option)) {
                    		designFileName = StringUtilities.removeQuotes(value.trim());
                    	}else if("-RELMODEL".equalsIgnoreCase(option) || "-RM".equalsIgnoreCase(option)) {
                    		relModelName = StringUtilities.removeQuotes(value.trim());
                    	}else if("-OUTPUTFILE".equalsIgnoreCase(option) || "-O".equalsIgnoreCase(option)) {
                    		outputFileName = StringUtilities.removeQuotes(value.trim());
                    	}else if("-SYSTEMTYPESDIR".equalsIgnoreCase(option) || "-TD".equalsIgnoreCase(option)) {
                    		systemTypesDir = StringUtilities.removeQuotes(value.trim());
                    	}else if("-SETTINGSFILE".equalsIgnoreCase(option) || "-S".equalsIgnoreCase(option)) {
                    		settingsFileName = StringUtilities.removeQuotes(value.trim());
                    	}else if("-DDLCONFIGFILE".equalsIgnoreCase(option) || "-C".equalsIgnoreCase(option)) {
                    		ddlConfigFileName = StringUtilities.removeQuotes(value.trim());
                    	}else if("-DBSITE".equalsIgnoreCase(option) || "-DS".equalsIgnoreCase(option)) {
                    		dbSiteName = StringUtilities.removeQuotes(value.trim());
                    	}else {
                            ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), option));
                    		return true;
                    	}
                    }
                    // check required arguments 
                    if(designFileName == null) {
                        ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), "-DESIGN"));
                		return true;
                    }
                    if(relModelName == null) {
                        ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), "-RELMODEL"));
                		return true;
                    }
                    
                    // call Modeler DDL generator command
    			    Map<String, String> arguments = new HashMap<String, String>();
    			    arguments.put("-DESIGN", designFileName);
    			    arguments.put("-RELMODEL", relModelName);
    			    arguments.put("-OUTPUTFILE", outputFileName);
    			    arguments.put("-SYSTEMTYPESDIR", systemTypesDir);
    			    arguments.put("-SETTINGSFILE", settingsFileName);
    			    arguments.put("-DDLCONFIGFILE", ddlConfigFileName);
    			    arguments.put("-DBSITE", dbSiteName);
					try {
						ModelerDDLGenerator gen = new ModelerDDLGenerator(ctx, arguments);
						gen.generateDDL();
					} catch (Exception e) {
	                    ctx.write(MessageFormat.format(Messages.getString("MODELER_GENERIC_ERROR"), e.getMessage()));
					}
                    
                    return true;
                }else if (cmdParts.get(1).equalsIgnoreCase(REPORT) ) {
                    if(len < 10) {
                        ctx.write(Messages.getString("MODELER_HELP_REPORT"));
                        return true;
                    }
                    
                	String designFileName = null;
                	String reportType = null;
                	String reportFileName = null;
                	String outputPath = null;
                	String relModelName = null;
                	String reportTitle = null;
                	String standardReportTemplate = null;
                	String customReportTemplate = null;
                	String reportConfTemplate = null;
                	String reportCompanyName = null;
                	String systemTypesDir = null;
                	String settingsFileName = null;
                	
                    for (int i = 2; i < len; i++) {
                    	String option = cmdParts.get(i);
                    	if(++i >= len) {
                            ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), option));
                    		return true;
                    	}
                    	String value = cmdParts.get(i);
                    	if("-DESIGN".equalsIgnoreCase(option) || "-D".equalsIgnoreCase(option)) {
                    		designFileName = StringUtilities.removeQuotes(value.trim());
                    	}else if("-TYPE".equalsIgnoreCase(option) || "-TP".equalsIgnoreCase(option)) {
                    		reportType = StringUtilities.removeQuotes(value.trim());
                    	}else if("-FILENAME".equalsIgnoreCase(option) || "-F".equalsIgnoreCase(option)) {
                    		reportFileName = StringUtilities.removeQuotes(value.trim());
                    	}else if("-OUTPUTPATH".equalsIgnoreCase(option) || "-O".equalsIgnoreCase(option)) {
                    		outputPath = StringUtilities.removeQuotes(value.trim());
                    	}else if("-RELMODEL".equalsIgnoreCase(option) || "-RM".equalsIgnoreCase(option)) {
                    		relModelName = StringUtilities.removeQuotes(value.trim());
                    	}else if("-TITLE".equalsIgnoreCase(option) || "-TT".equalsIgnoreCase(option)) {
                    		reportTitle = StringUtilities.removeQuotes(value.trim());
                    	}else if("-STANDARDTEMPLATE".equalsIgnoreCase(option) || "-ST".equalsIgnoreCase(option)) {
                    		standardReportTemplate = StringUtilities.removeQuotes(value.trim());
                    	}else if("-CUSTOMTEMPLATE".equalsIgnoreCase(option) || "-CT".equalsIgnoreCase(option)) {
                    		customReportTemplate = StringUtilities.removeQuotes(value.trim());
                    	}else if("-REPORTCONFTEMPLATE".equalsIgnoreCase(option) || "-C".equalsIgnoreCase(option)) {
                    		reportConfTemplate = StringUtilities.removeQuotes(value.trim());
                    	}else if("-COMPANYNAME".equalsIgnoreCase(option) || "-CN".equalsIgnoreCase(option)) {
                    		reportCompanyName = StringUtilities.removeQuotes(value.trim());
                    	}else if("-SYSTEMTYPESDIR".equalsIgnoreCase(option) || "-TD".equalsIgnoreCase(option)) {
                    		systemTypesDir = StringUtilities.removeQuotes(value.trim());
                    	}else if("-SETTINGSFILE".equalsIgnoreCase(option) || "-S".equalsIgnoreCase(option)) {
                    		settingsFileName = StringUtilities.removeQuotes(value.trim());
                    	}else {
                            ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), option));
                    		return true;
                    	}
                    }
                    if(designFileName == null) {
                        ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), "-DESIGN"));
                		return true;
                    }
                    if(reportType == null) {
                        ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), "-TYPE"));
                		return true;
                    }
                    if(reportFileName == null) {
                        ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), "-FILENAME"));
                		return true;
                    }
                    if(outputPath == null) {
                        ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), "-OUTPUTPATH"));
                		return true;
                    }
                    if((reportType.equalsIgnoreCase("TablesAndViews") || reportType.equalsIgnoreCase("Tables") || reportType.equalsIgnoreCase("TableViews")) && relModelName == null) {
                        ctx.write(MessageFormat.format(Messages.getString("INVALID_ARGUMENT"), "-RELMODEL"));
                		return true;
                    }
                    
    			    Map<String, String> arguments = new HashMap<String, String>();
    			    arguments.put("-DESIGN", designFileName);
    			    arguments.put("-TYPE", reportType);
    			    arguments.put("-FILENAME", reportFileName);
    			    arguments.put("-OUTPUTPATH", outputPath);
    			    arguments.put("-RELMODEL", relModelName);
    			    arguments.put("-TITLE", reportTitle);
    			    arguments.put("-STANDARDTEMPLATE", standardReportTemplate);
    			    arguments.put("-CUSTOMTEMPLATE", customReportTemplate);
    			    arguments.put("-REPORTCONFTEMPLATE", reportConfTemplate);
    			    arguments.put("-COMPANYNAME", reportCompanyName);
    			    arguments.put("-SYSTEMTYPESDIR", systemTypesDir);
    			    arguments.put("-SETTINGSFILE", settingsFileName);
    			    try {
						ModelerReportGenerator gen = new ModelerReportGenerator(ctx, arguments);
						gen.generateReport();
					} catch (Exception e) {
	                    ctx.write(MessageFormat.format(Messages.getString("MODELER_GENERIC_ERROR"), e.getMessage()));
					}
                }
                
            } else {
                ctx.write(getHelp());
            }
            return true;
        }
        return false;
    }

    @Override
    public void beginEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
    }

    @Override
    public void endEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        return this.getClass();
    }

    protected boolean splitArgs(String commandline, ArrayList<String> args) {
        int lineLength = commandline.length();
        int terminalIndex = lineLength - 1;
        char nullChar = "\u0000".toCharArray()[0];
        StringBuilder arg = new StringBuilder();
        StringBuilder quoted = new StringBuilder();
        char quoteChar = nullChar;
        // this implementation is simple but follows a proper automata design
        //  we are either parsing "raw" characters or quoted "text" can switch
        //  back and forward between the two.
        for (int i = 0; i < lineLength; i++) {
            char ch = commandline.charAt(i);
            if (quoteChar != nullChar) {
                quoted.append(ch);
                if (ch == quoteChar) {
                    arg.append(quoted);
                    quoted = new StringBuilder();
                    quoteChar = nullChar;
                }
            } else {
                if (ch == '"' || ch == '\'') {
                    quoted.append(ch);
                    quoteChar = ch;
                } else if (Character.isWhitespace(ch)) {
                    if (arg.length() > 0) {
                        args.add(arg.toString());
                        arg = new StringBuilder();
                    }
                } else {
                    arg.append(ch);
                }
            }
            // corner case where at the end the quoted was not closed
            //  switch to raw mode
            if (i == terminalIndex && quoteChar != nullChar) {
                arg.append(quoteChar);
                i -= (quoted.length() - 1);
                quoted = new StringBuilder();
                quoteChar = nullChar;
            }
        }
        if (arg.length() > 0) {
            args.add(arg.toString());
        }
        return true;
    }

	@Override
	public String getExtensionDescription() {
        return Messages.getString("EXT_DESC");
	}

	@Override
	public String getExtensionName() {
		return NAME;
	}

	@Override
	public String getExtensionVersion() {
		return Messages.getString("SQLclVersion.VERSION");
	}
	
}
