/*
 * Prints command help from StringTemplate templates: each public method reloads the
 * "MigrationCmdHelp" template group from the command_line/templates resource path and renders the
 * template named after a command.
 */
package oracle.dbtools.migration.command_line;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;

public class MigrationCmdHelp {
    public static final String HELP = "help";

    /**
     * An unknown command name is reported as an error and skipped, so the remaining names are
     * still printed.
     */
    public static void usages(String[] cmdnames, CMDOut out) {
        StringTemplateGroup templates = getMigrCmdHelp();
        for (String cmdname: cmdnames ) {
            try {
                templates.lookupTemplate(cmdname);
            }
            catch (Exception e) {
                 out.printError("There is no help for \"" + cmdname + "\"");
                 continue;   
            }
            print(cmdname, templates, out);
        }
    }
    
    public static void usage(String cmd, CMDOut out) {
        print(cmd, getMigrCmdHelp(), out);
    }
    
    /**
     * Prints the general "help" template, then the actions registered in migrationDetails.
     */
    public static void help(MigrationDetails migrationDetails, CMDOut out) {
        print(HELP, getMigrCmdHelp(), out);
        migrationDetails.printRegisteredActions();
    }

    private static StringTemplateGroup getMigrCmdHelp() {
        // load the templates through this class's class loader
        Thread.currentThread().setContextClassLoader(MigrationCmdHelp.class.getClassLoader());
        StringTemplateGroup.registerGroupLoader(new CommonGroupLoader("oracle/dbtools/migration/command_line/templates", null));
        StringTemplateGroup.registerDefaultLexer(DefaultTemplateLexer.class);
        StringTemplateGroup templates =  StringTemplateGroup.loadGroup(MigrationCmdHelp.class.getSimpleName());
        return templates;
    }

    private static void print(String cmd, StringTemplateGroup templates, CMDOut out) {
        // Each command needs a template with the same name in the group.
        StringTemplate st = templates.getInstanceOf(cmd);
        out.printHelp(st.toString());
    }
}
