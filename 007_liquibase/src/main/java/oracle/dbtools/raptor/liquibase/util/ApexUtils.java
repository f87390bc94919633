/*
 * Builds the text of a Liquibase XML changelog that installs exported APEX applications.
 * genApexController writes the header first: the XML declaration, a comment block listing the
 * sorted "lb.parameters" settings, and the opening databaseChangeLog element. It then appends one
 * changeSet per export row from genControllerSetup and ends with the closing element from
 * genControllerFooter, so header and footer must bracket the change sets. Each changeSet carries
 * an anonymous PL/SQL block that sets up apex_application_install from the export's own values and
 * the ${lb.apex.*} override tokens, then runs the export file. The parameter values come from the
 * shared LbUtils context on every call.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.sql.Connection;
import java.text.MessageFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.help.ApexMessages;

public class ApexUtils {
	
    /**
     * The database user is looked up once and used as both the author and the ownerName of every
     * change set. Rows are written in list order. An empty list still yields a well-formed
     * changelog with only the header and the footer.
     */
    public static String genApexController(LinkedList<APEXExport.RowDetails> files,Connection conn) {
        StringBuilder sb = new StringBuilder();
        sb.append(genControllerHeader());
        String user = QueryUtils.getUser(conn);
        for(APEXExport.RowDetails detail : files) {
            sb.append(genControllerSetup(detail.getWorkName(),detail.getAppId(), user, detail.getFileName(),detail.getOverrideSchema(),detail.getOverrideAlias(),detail.getOverrideWorkspace(),detail.getOverrideAppId()));    		
        }
        sb.append(genControllerFooter());
        return sb.toString();
    }
    
    /**
     * Closes the databaseChangeLog element that genControllerHeader leaves open.
     */
    private  static String genControllerFooter() {
    	return "</databaseChangeLog> \n";
    }        

    // do not display these parameters
    private static ArrayList<String> doNotDisplayParms = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		{
            add("ddl");
            add("filename");
            add("isSqlCl");
            add("object-name");
            add("object-type");
            add("ddl");
            add("sql");
        }
    };

    /**
     * Chooses which parts of the XML comment wrapper commentParamSettings emits. TOP opens it with
     * "<!--" and a timestamp line, BOTTOM adds the end line and "-->", and SINGLE does both. A TOP
     * call followed later by a BOTTOM call therefore produces one comment that spans both
     * parameter groups.
     */
    public static enum Position { TOP, BOTTOM, SINGLE };

    /**
     * Keys are printed in sorted order because they are copied into a TreeMap. A null parameter
     * map leaves the map empty, so only the heading lines appear. Each entry is the key padded to
     * 30 characters, then " : ", then the value as MessageFormat renders it.
     */
    public static String commentParamSettings(String parms, Position pos) {
        StringBuilder sb = new StringBuilder();
        HashMap<String,Object> Params = LbUtils.getContext().getParameterInstance().getParameters(parms);
        Map<String, Object> sortedMap = new TreeMap<>();
        if (Params != null) {
            sortedMap = new TreeMap<>(Params);
        }
        if (pos == Position.TOP || pos == Position.SINGLE) {
            // only add outer comment on the very top - not the sub options.
            sb.append("<!--\n");
            // The pattern produces a 19-character timestamp, so the pad to 10 leaves it unchanged.
            sb.append("############ " + pad(ZonedDateTime.now(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("uuuu.MM.dd.HH.mm.ss")), 10) +" #################################\n");
        }

        // The group heading carries the parameter group name; "lb.parameters" is 13 characters, so
        // it is not padded either.
        sb.append("############ " + pad(parms, 10) +" ########################################\n");
        for (String key : sortedMap.keySet()) {
            if (!doNotDisplayParms.contains(key)) {
                sb.append(MessageFormat.format("{0} : {1}\n",pad(key,30), sortedMap.get(key)));
            }
        }
        if (pos == Position.BOTTOM || pos == Position.SINGLE) {
            // only add outer comment on the very local bottom. Adding to each sub-option duplicates the comment on itself and the previous alias
            sb.append("############ " + pad("End Parameters",10) +" #######################################\n");
            sb.append("-->");
        }
        return sb.toString();
    }
    
    /**
     * Appends spaces until the word reaches newLength and returns longer words as they are. For
     * example, pad("ab", 5) gives "ab   " and pad("abcdef", 5) gives "abcdef".
     */
    private static String pad(String word, int newLength) {
    	while (word.length()  < newLength){
    		word += " ";
    	}
    	return word;
    }

    private static String genControllerHeader() {
        // Calls commentParamSettings once with SINGLE, so the whole parameter dump forms one
        // closed XML comment ahead of the root element. The root element stays open for the change
        // sets.
        return
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                commentParamSettings("lb.parameters",Position.SINGLE) +
                "\n<databaseChangeLog \n        xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"+
                        "        xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"+
                        "        xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"+
                        "        xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n"+
                        "        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n";

    }

    /**
     * The changeSet tag is first written with the %FAILONERROR%, %CONTEXTS%, %LABELS% and
     * %RUNALWAYS% placeholders, and each one is resolved after the whole text is built. The
     * settings are read from LbUtils on every call. For example, appId "100" and user "HR" give
     * <changeSet id="INSTALL_100" author="HR" ...>.
     */
    protected static String genControllerSetup(String workspace, String appId, String user, String filename, String schema, String alias, String override_workspace, String override_appid) {
        StringBuilder setup = new StringBuilder();
        String context = LbUtils.getParameter("contexts");
        String label = LbUtils.getParameter("labels");
        boolean fail = LbUtils.getBoolenParameter("fail-on-error");
        boolean runalways = LbUtils.getBoolenParameter("runalways");
        setup.append("<changeSet id=\"INSTALL_"+appId+"\" author=\""+user+"\"  %FAILONERROR% %CONTEXTS% %LABELS% %RUNALWAYS% >\n");

        setup.append("    <n0:runApexScript objectName=\"install\" objectType=\"SCRIPT\" ownerName=\""+user+"\" sourceType=\"STRING\" >\n");


        setup.append("        <n0:source><![CDATA[\n");
                  // The ${lb.apex.*} tokens are written literally, since this method does not
                  // substitute them; they are left for Liquibase property substitution. The
                  // q'[...]' quoting lets the workspace and app id values contain single quotes.
                  setup.append("declare \n\n");
                  setup.append("  -- sqlcl version      = " + ApexMessages.getString("SQLclVersion.VERSION" ) + " \n");
                  setup.append("  -- override_schema    = ${lb.apex.schema} \n");
                  setup.append("  -- override_alias     = ${lb.apex.alias} \n");
                  setup.append("  -- override_workspace = ${lb.apex.workspace} \n");
                  setup.append("  -- override_app_id    = ${lb.apex.appId} \n\n");
                  setup.append("  l_app_id apex_applications.application_id%type := q'["+appId+"]';  \n");
                  setup.append("  l_workspace apex_workspaces.workspace%type := q'["+workspace+"]'; \n\n");
                  setup.append("  l_override_workspace apex_workspaces.workspace%type := q'[${lb.apex.workspace}]'; \n");
                  setup.append("  l_override_schema apex_workspace_schemas.schema%type := q'[${lb.apex.schema}]';  \n");
                  setup.append("  l_override_alias apex_applications.alias%type := q'[${lb.apex.alias}]';  \n");
                  setup.append("  l_override_app_id apex_applications.application_id%type := q'[${lb.apex.appId}]';  \n");
                  setup.append("  l_generate_offset boolean := false;\n");
                  setup.append("begin  \n");
                  // clear_all runs first, so only the settings made below apply to this install.
                  setup.append("  apex_application_install.clear_all(); \n");
                  setup.append("  -- set workspace \n ");
                  setup.append("  if (l_override_workspace is not null and l_override_workspace != l_workspace) then \n");
                  setup.append("      apex_application_install.set_workspace(l_override_workspace);  \n");
                  setup.append("  else \n");
                  setup.append("      apex_application_install.set_workspace(l_workspace); \n");
                  setup.append("  end if; \n");
		  setup.append("     commit;  \n");
                  setup.append("  -- set app id \n");
                  // An app id override that differs from the exported id sets l_generate_offset,
                  // and so does any non-null alias override, so generate_offset runs after those
                  // settings. The schema override is applied whenever it is non-null, with no
                  // comparison against the exported schema.
                  setup.append("  if (l_override_app_id is not null and l_override_app_id != l_app_id) then \n");
                  setup.append("      apex_application_install.set_application_id(l_override_app_id);  \n");
                  setup.append("      l_generate_offset := true;\n");
                  setup.append("  else  \n");
                  setup.append("      apex_application_install.set_application_id(l_app_id); \n");
                  setup.append("  end if; \n");
                  setup.append("  -- ensure supporting objects get installed\n");
                  setup.append("   apex_application_install.set_auto_install_sup_obj(p_auto_install_sup_obj => true); \n");
                  setup.append("  -- set schema if not same \n");
                  setup.append("  if (l_override_schema is not null) then \n");
                  setup.append("      apex_application_install.set_schema(l_override_schema);  \n");
                  setup.append("  end if; \n");
                  setup.append("  -- set alias \n");
                  setup.append("  if (l_override_alias is not null ) then \n");
                  setup.append("      apex_application_install.set_application_alias(l_override_alias); \n");
                  setup.append("      l_generate_offset := true;\n");
                  setup.append("  end if;         \n");
                  setup.append("  -- generate offset if necessary\n");
                  setup.append("  if (l_generate_offset)  then\n");
                  setup.append("     apex_application_install.generate_offset();\n");
                  setup.append("  end if;\n");
                  setup.append("end;  \n");

        setup.append("/\n");
        // Removes every occurrence of the prefix returned by prependCD("") from the path. The @@
        // reference is then resolved relative to the script that runs it.
        String cleanFileName = filename;
        if (filename.contains(LbUtils.getContext().prependCD(""))) {
            cleanFileName = filename.replace(LbUtils.getContext().prependCD(""),"");
        }
        setup.append("@@"+cleanFileName+"\n");
        setup.append("        ]]></n0:source>\n");
        setup.append("    </n0:runApexScript>\n");
        setup.append("</changeSet>\n");
        String change = setup.toString();
        // Each placeholder receives its attribute when the setting is on, or when the context or
        // label is non-empty, and receives null otherwise. For example, contexts "dev" gives
        // context="dev".
        if (fail) {
            change = LiquibaseStringUtils.replaceVal("%FAILONERROR%","failOnError=\"true\"", change);
        } else {
            change = LiquibaseStringUtils.replaceVal("%FAILONERROR%",null, change);
        }
        if (context != null && !context.isEmpty()) {
            change = LiquibaseStringUtils.replaceVal("%CONTEXTS%","context=\""+context+"\"", change);
        } else {
            change = LiquibaseStringUtils.replaceVal("%CONTEXTS%",null, change);
        }
        if (label != null && !label.isEmpty()) {
            change = LiquibaseStringUtils.replaceVal("%LABELS%","labels=\""+label+"\"", change);
        } else {
            change = LiquibaseStringUtils.replaceVal("%LABELS%",null, change);
        }
        if (runalways) {
            change = LiquibaseStringUtils.replaceVal("%RUNALWAYS%","runAlways=\"true\"", change);
        } else {
            change = LiquibaseStringUtils.replaceVal("%RUNALWAYS%",null, change);
        }

        return change;

    }

}
