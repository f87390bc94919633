/*
 * Builds the text of a Liquibase XML changelog that installs APEX application export files.
 * genApexController writes a fixed header, then one changeSet per export row from
 * genControllerSetup, then the closing footer. Each changeSet wraps a PL/SQL block that configures
 * apex_application_install before it runs the export file with @@. For every changeSet, the
 * labels, contexts, fail-on-error and run-always options are read from the current Liquibase
 * command and turned into attributes by placeholder substitution.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.sql.Connection;
import java.util.LinkedList;

import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;

public class ApexUtils { 

    /**
     * Use the list of files passed in to generate a file to "setup" the import of the apex installs
     * 
     * @param files
     * @param conn
     * @return
     */
    public static String genApexController( LinkedList<? extends APEXExport.RowDetails> files, Connection conn ) {

        // Header, setup entries and footer are appended in that order, and the footer closes the
        // root element the header opens, so an empty list still yields a changelog with no
        // changeSets.
        StringBuilder sb = new StringBuilder();

        // Generate the header 
        sb.append(genControllerHeader());

        // The user is queried once and reused as author and ownerName in every changeSet.
        String user = QueryUtils.getUser( conn );
        
        for ( APEXExport.RowDetails detail : files ) {

            // The changeSet id is INSTALL_ plus the app id, so two rows with the same app id
            // produce the same id.
            sb.append( genControllerSetup( detail.getWorkName(), detail.getAppId(), user, detail.getFileName() ) );
        }
        
        // Generate the footer
        sb.append( genControllerFooter() );
        return sb.toString();
    }
    
    
    private static String genControllerHeader() {
        // The n0 namespace declared here is the prefix of the runApexScript elements written by
        // genControllerSetup; the root element stays open until genControllerFooter.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
        		"<databaseChangeLog \n" + 
        		"        xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n" + 
        		"        xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" + 
        		"        xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n" + 
        		"        xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n" + 
        		"        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n";
        	}
    

    /**
     * Generate the xml for the wrapper to setup apex before the import
     * This contains all the arg processing to ensure values are set correctly
     * 
     * @param workspace
     * @param appId
     * @param user
     * @param filename
     * @return
     */
    protected static String genControllerSetup( String workspace, String appId, String user, String filename ) {
        StringBuilder setup = new StringBuilder();
        
        // Now populate the call to install the apex aspect

        // get the labels
        String label =  (String) LbUtils.getCommand().getOptionValue( LBOptions.Options.LABELS );
        // Labels and contexts may be null when not given; the substitution steps further down
        // treat null and empty alike.
        String context = (String) LbUtils.getCommand().getOptionValue( LBOptions.Options.CONTEXTS );

        boolean fail;
        try {
            // A flag that is absent can make isFlagSet throw, so any exception is read as the flag
            // being off.
            fail = LbUtils.getCommand().getParsedCommand().isFlagSet( LBOptions.Options.FAIL_ON_ERROR );
        } catch ( Exception e ) {
            // just means missing
            fail = false;
        }

        boolean runalways;
        try {
            runalways = LbUtils.getCommand().getParsedCommand().isFlagSet( LBOptions.Options.RUNALWAYS );
        } catch ( Exception e ) {
            // just means missing
            runalways = false;
        }

        // The four percent placeholders stay in the opening tag until the whole changeSet is
        // built, then the substitution steps replace each of them.
        setup.append( "<changeSet id=\"INSTALL_" ).append( appId ).append( "\" author=\"" ).append( user ).append( "\"  %FAILONERROR% %CONTEXTS% %LABELS% %RUNALWAYS% >\n" );
        setup.append( "    <n0:runApexScript objectName=\"install\" objectType=\"SCRIPT\" ownerName=\"" ).append( user ).append( "\" sourceType=\"STRING\" >\n" );
        setup.append( "        <n0:source><![CDATA[\n" ); 
        setup.append( "declare \n\n" );
        setup.append( "  -- sqlcl version      = " ).append( ApexMessages.getString( "SQLclVersion.VERSION" ) ).append( " \n" );
        // The ${lb.apex.*} tokens are Liquibase changelog parameters that are filled in when the
        // changelog runs.
        setup.append( "  -- override_schema    = ${lb.apex.schema} \n" );
        setup.append( "  -- override_alias     = ${lb.apex.alias} \n" );
        setup.append( "  -- override_workspace = ${lb.apex.workspace} \n" );
        setup.append( "  -- override_app_id    = ${lb.apex.appId} \n\n" );
        // The q'[...]' quoting lets the app id and workspace contain single quotes without
        // escaping.
        setup.append( "  l_app_id apex_applications.application_id%type := q'[").append( appId ).append( "]';  \n" );
        setup.append( "  l_workspace apex_workspaces.workspace%type := q'[").append( workspace ).append( "]'; \n\n" );
        setup.append( "  l_override_workspace apex_workspaces.workspace%type := q'[${lb.apex.workspace}]'; \n" );
        setup.append( "  l_override_schema apex_workspace_schemas.schema%type := q'[${lb.apex.schema}]';  \n" );
        setup.append( "  l_override_alias apex_applications.alias%type := q'[${lb.apex.alias}]';  \n" );
        setup.append( "  l_override_app_id apex_applications.application_id%type := q'[${lb.apex.appId}]';  \n" );
        setup.append( "  l_generate_offset boolean := false;\n" );        
        setup.append( "begin  \n" );
        // clear_all drops install settings left in the session, such as those from an earlier
        // changeSet, before the new ones are set.
        setup.append( "  apex_application_install.clear_all(); \n" );
        setup.append( "  -- set workspace \n " );
        // The override workspace is used only when it is set and differs from the exported one;
        // otherwise the export's own workspace applies.
        setup.append( "  if (l_override_workspace is not null and l_override_workspace != l_workspace) then \n" );
        setup.append( "      apex_application_install.set_workspace(l_override_workspace);  \n" );
        setup.append( "  else \n" );
        setup.append( "      apex_application_install.set_workspace(l_workspace); \n" );
        setup.append( "  end if; \n" );
        setup.append( "     commit;  \n" );
        setup.append( "  -- set app id \n" );
        // Installing under a different app id, or under an alias as set further down, marks the
        // offset flag so that generate_offset is called before the import.
        setup.append( "  if (l_override_app_id is not null and l_override_app_id != l_app_id) then \n" );
        setup.append( "      apex_application_install.set_application_id(l_override_app_id);  \n" );
        setup.append( "      l_generate_offset := true;\n" );        
        setup.append( "  else  \n" );
        setup.append( "      apex_application_install.set_application_id(l_app_id); \n" );
        setup.append( "  end if; \n" );
        setup.append( "  -- ensure supporting objects get installed\n" );        
        setup.append( "   apex_application_install.set_auto_install_sup_obj(p_auto_install_sup_obj => true); \n" );
        setup.append( "  -- set schema if not same \n" );
        setup.append( "  if (l_override_schema is not null) then \n" );
        setup.append( "      apex_application_install.set_schema(l_override_schema);  \n" );
        setup.append( "  end if; \n" );
        setup.append( "  -- set alias \n" );
        setup.append( "  if (l_override_alias is not null ) then \n" );
        setup.append( "      apex_application_install.set_application_alias(l_override_alias); \n" );
        setup.append( "      l_generate_offset := true;\n" );        
        setup.append( "  end if;         \n" );
        setup.append( "  -- generate offset if necessary\n" );        
        setup.append( "  if (l_generate_offset)  then\n" );        
        setup.append( "     apex_application_install.generate_offset();\n" );        
        setup.append( "  end if;\n" );
        setup.append( "end;  \n" );
        // The slash ends the PL/SQL block, so the block runs before the @@ line pulls in the
        // export file.
        setup.append( "/\n" );

        String cleanFileName = filename;
        // The working directory is removed so the @@ path is relative; for example
        // "/w/lb/f100.sql" with CWD "/w/lb/" becomes "f100.sql". replace removes every occurrence
        // of that text, not only a leading one.
        if (filename.contains( LbUtils.getCWD())) {
            cleanFileName = filename.replace( LbUtils.getCWD(), "");
        }
        setup.append( "@@" ).append( cleanFileName ).append( "\n" );
        setup.append( "        ]]></n0:source>\n" );
        setup.append( "    </n0:runApexScript>\n" );
        setup.append( "</changeSet>\n" );

        
        String change = setup.toString();

        // Each placeholder receives either its attribute text or null for the unset case.
        if (fail) {
            change = LiquibaseStringUtils.replaceVal( "%FAILONERROR%", "failOnError=\"true\"", change );
        } else {
            change = LiquibaseStringUtils.replaceVal( "%FAILONERROR%", null, change );
        }
        // An empty context string is treated the same as a missing one.
        if (null != context && !context.isEmpty()) {
            change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", "context=\"" + context + "\"", change);
        } else {
            change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, change);
        }

        if (null != label && !label.isEmpty()) {
            change = LiquibaseStringUtils.replaceVal("%LABELS%", "labels=\"" + label + "\"", change);
        } else {
            change = LiquibaseStringUtils.replaceVal("%LABELS%", null, change);
        }

        if (runalways) {
            change = LiquibaseStringUtils.replaceVal("%RUNALWAYS%", "runAlways=\"true\"", change);
        } else {
            change = LiquibaseStringUtils.replaceVal("%RUNALWAYS%", null, change);
        }

        return change;
    }

    private static String genControllerFooter() { 
        // Closes the databaseChangeLog element opened by genControllerHeader.
        return "</databaseChangeLog> \n";
    }

}
